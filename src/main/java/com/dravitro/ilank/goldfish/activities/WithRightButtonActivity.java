/*
 * Base activity whose action bar is a custom layout with a fixed "Diploma" title and a right-hand
 * button. Button taps are forwarded to rightBtnClicked, which does nothing here and is meant to be
 * overridden.
 */
package com.dravitro.ilank.goldfish.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;

import com.dravitro.ilank.raanana.R;

public class WithRightButtonActivity extends BaseActivity
{
    ImageButton rightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setActionBar()
    {
        // Shows only the custom view, replacing the standard action bar content with the
        // with_right_button_bar layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.with_right_button_bar);

        topTitle = getActionBarView().findViewById(R.id.topTitle);
        topTitle.setText("Diploma");

        rightBtn = getActionBarView().findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                // Delegating to an overridable method lets subclasses handle the tap without
                // rebuilding the action bar.
                rightBtnClicked();
            }
        });
    }

    protected void rightBtnClicked()
    {
    }
}
