/*
 * Shows a fixed-size popup with a push message's step name, race time and participant name,
 * offering to open the participant's personal page or close the popup. The message arrives as a
 * JSON extra decoded with Gson. The static instance field and the isStart flag tie the popup to
 * its lifecycle: it is published while resumed and finishes itself on any resume after the first.
 */
package com.dravitro.ilank.raanana.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.goldfish.models.PushMessage;
import com.dravitro.ilank.goldfish.utils.Utils;

public class PushPopActivity extends AppCompatActivity {
    TextView fullNameTextView;
    TextView splitLabel;
    TextView timeLabel;
    Button viewPagBtn;
    Button laterBtn;
    PushMessage pushMessage;

    /**
     * Non-null only between onResume and onPause, so it points to this popup only while it is in
     * the foreground.
     */
    public static PushPopActivity instance = null;
    Boolean isStart = true;
    @Override
    public void onResume() {
        super.onResume();
        // The popup is shown only once; close it when it comes back to the foreground
        if(!isStart) {
            finish();
        }
        instance = this;
        isStart = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        instance = null;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_pop);

        // The dp sizes are converted and applied as the window's width and height, so the popup
        // does not fill the screen.
        int width = Utils.convertDpToPixel(243.6f);
        int height = Utils.convertDpToPixel(297.5f);
        getWindow().setLayout(width, height);

        viewPagBtn = findViewById(R.id.viewPagBtn);
        laterBtn = findViewById(R.id.laterBtn);
        splitLabel = findViewById(R.id.splitLabel);
        timeLabel = findViewById(R.id.timeLabel);
        fullNameTextView = findViewById(R.id.fullNameTextView);

        Gson gson = new Gson();
        String pushMessageStr = getIntent().getStringExtra("pushMessage");
        pushMessage = gson.fromJson(pushMessageStr, PushMessage.class);

        splitLabel.setText(pushMessage.stepName);
        timeLabel.setText(pushMessage.stepRaceTime);
        fullNameTextView.setText(pushMessage.participant.getFullNAme());





        viewPagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open behind the personal page; when the user returns, the next
                // onResume sees isStart false and closes it.
                Utils.displayPersonalPage(pushMessage.compline, pushMessage.participant, PushPopActivity.this);
            }
        });

        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
