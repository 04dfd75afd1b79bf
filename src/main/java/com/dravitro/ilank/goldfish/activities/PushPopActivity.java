/*
 * Shows a small popup for a push message, with the step name, race time and participant name taken
 * from a JSON "pushMessage" extra. One button opens the participant's personal page and the other
 * dismisses the popup. The static instance points to the popup only between onResume and onPause,
 * so other code can tell whether one is in front. Because of isStart, the popup closes itself on
 * any resume after the first, so it does not survive the user leaving and returning.
 */
package com.dravitro.ilank.goldfish.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.models.PushMessage;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.raanana.R;

public class PushPopActivity extends AppCompatActivity {
    Button viewPagBtn;
    Button laterBtn;
    TextView splitLabel;
    TextView timeLabel;
    TextView fullNameTextView;
    PushMessage pushMessage;
    /**
     * True only until the first onResume; every later resume finishes the activity.
     */
    Boolean isStart = true;

    public static PushPopActivity instance = null;

    @Override
    public void onResume() {
        super.onResume();
        if (! isStart)
            finish();
        // Writes the static field through this; there is one shared instance slot for all popups.
        this.instance = this;
        isStart = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        this.instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_pop);

        // The window gets a fixed size of 243.6 by 297.5 dp, converted to pixels for setLayout.
        int width = Utils.convertDpToPixel(243.6f);
        int height = Utils.convertDpToPixel(297.5f);

        getWindow().setLayout(width, height);


        viewPagBtn =  findViewById(R.id.viewPagBtn);
        laterBtn =  findViewById(R.id.laterBtn);
        splitLabel =  findViewById(R.id.splitLabel);
        timeLabel =  findViewById(R.id.timeLabel);
        fullNameTextView =  findViewById(R.id.fullNameTextView);

        String pushMessageStr = this.getIntent().getStringExtra("pushMessage");
        Gson gson = new Gson();
        pushMessage = gson.fromJson(pushMessageStr, PushMessage.class);

        splitLabel.setText(pushMessage.stepName);
        timeLabel.setText(pushMessage.stepRaceTime);
        fullNameTextView.setText(pushMessage.participant.getFullNAme());

        viewPagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the personal page for the message's competition line and participant; the
                // popup itself is not finished here.
                Utils.displayPersonalPage(pushMessage.compline, pushMessage.participant, PushPopActivity.this);
            }
        });

        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
