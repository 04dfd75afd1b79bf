/*
 * Builds a red, centred "no internet" banner in code and pins it to the top of the given
 * RelativeLayout. Its text is fixed in the app language current at construction. The bar is
 * created and attached once, in the constructor; show and hide only switch its visibility.
 */
package com.dravitro.ilank.goldfish.cusomviews;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

/**
 * A red bar across the top of an activity's superRelativeLayout telling that there is no
 * internet connection. Hidden until show().
 */
public class NoInternetView {
    private final TextView bar;

    public NoInternetView(RelativeLayout parent) {
        bar = new TextView(parent.getContext());
        bar.setText(SharedPreferencesManager.isHebrew() ? "אין חיבור לאינטרנט" : "No internet connection");
        bar.setBackgroundColor(Color.RED);
        bar.setTextColor(Color.WHITE);
        bar.setGravity(Gravity.CENTER);
        // This is 6 dp in pixels; at density 2.0 it gives 12 px on each side.
        int padding = Math.round(6 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        bar.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parent.addView(bar, params);
    }

    public void show() {
        bar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        bar.setVisibility(View.GONE);
    }
}
