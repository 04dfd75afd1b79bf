/*
 * Sets up a personal area screen in one of two modes, chosen by whether a "participantStr" extra
 * is present. With a participant, the title is that participant's name, the two account buttons
 * are hidden and search opens with the name filled in. Without one, the title is the signed-in
 * account's name, refreshed after a second name is saved.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MySportahimActivity;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.models.User;
import com.dravitro.ilank.raanana.R;

/**
 * The personal area. Without extras it is the signed-in account's area; with "participantStr"
 * (sent by MySportahimActivity) it is that participant's area, whose search looks for the
 * participant's name.
 */
public class ZoneAreaActivity extends BaseActivity {
    /**
     * Null in account mode; the search button checks it when clicked.
     */
    LineInEnrollment participant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_area);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        Button searchBtn = findViewById(R.id.searchBtn);
        Button mySportahimBtn = findViewById(R.id.mySportahimBtn);
        Button secondNameBtn = findViewById(R.id.secondNameBtn);

        String participantStr = getIntent().getStringExtra("participantStr");
        if (participantStr != null) {
            participant = new Gson().fromJson(participantStr, LineInEnrollment.class);
            topTitle.setText(participant.getFullNAme());
            mySportahimBtn.setVisibility(View.GONE);
            secondNameBtn.setVisibility(View.GONE);
        } else {
            setAccountTitle();
        }

        searchBtn.setOnClickListener(view -> {
            Intent intent = new Intent(this, BigSearchActivity.class);
            if (participant != null) {
                intent.putExtra("ToSearch", participant.getFullNAme());
            }
            startActivity(intent);
        });
        mySportahimBtn.setOnClickListener(view -> startActivity(new Intent(this, MySportahimActivity.class)));
        // The answer is read in onActivityResult by its result code alone.
        secondNameBtn.setOnClickListener(view -> startActivityForResult(new Intent(this, SecondNameActivity.class), 1));
    }

    private void setAccountTitle() {
        User user = User.factory();
        String title = user.getFullName();
        // The second name is added only when first_name2 is not empty, giving "first last / first2
        // last2".
        if (!user.get(User.Keys.first_name2).isEmpty()) {
            title += " / " + user.getSecondFullName();
        }
        topTitle.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SecondNameActivity answers 7 once the second name is saved.
        if (resultCode == 7) {
            setAccountTitle();
        }
    }
}
