/*
 * Base class for the app's screens. In onCreate it installs a custom action bar with a title and a
 * back button. On each resume it registers itself with PushNotificationManager, shows any pending
 * push message, and shows or hides the no-internet banner. While resumed, it follows network
 * changes through a local broadcast. Subclasses must assign superRelativeLayout before onResume.
 * They must also assign progressBar before calling startAnimate or stopAnimate.
 */
package com.dravitro.ilank.goldfish.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravitro.ilank.goldfish.cusomviews.NoInternetView;
import com.dravitro.ilank.goldfish.models.PushMessage;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.PushNotificationManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.raanana.R;

public class BaseActivity extends AppCompatActivity {
    protected TextView topTitle;
    ImageButton backBtn;
    protected ProgressBar progressBar;
    protected RelativeLayout superRelativeLayout;
    protected NoInternetView noInternetView;
    protected PushMessage pushMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs inside super.onCreate, so subclasses can use topTitle right after calling super,
        // even before their own setContentView.
        setActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Not every subclass assigns progressBar, so the check is needed. When present, the bar is
        // shrunk to 40% on each resume.
        if (progressBar != null) {
            progressBar.setScaleY(0.4f);
            progressBar.setScaleX(0.4f);
        }


        // Kept in a static field, so whichever activity resumed last replaces the one before it.
        PushNotificationManager.currentActivity = this;

        // Cleared after showing, so the same message does not pop up again on the next resume.
        if (pushMessage != null) {
            PushNotificationManager.displayPushPopUp(pushMessage);
            pushMessage = null;
        }

        // Created once per activity instance, on the superRelativeLayout the subclass assigned.
        if (noInternetView == null) {
            noInternetView = new NoInternetView(superRelativeLayout);
        }
        if (NetworkManager.factory().isNetworkAvailable()) {
            noInternetView.hide();
        } else {
            noInternetView.show();
        }

        // Registered on every resume and unregistered in onPause, so registrations stay paired.
        // The filter action is the name of the networkStateChanged enum constant.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                networkManagerReceiver, new IntentFilter(Utils.BroadcastMessage.networkStateChanged.name()));
    }
    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkManagerReceiver);
    }

    protected void setActionBar() {
        // Needs a theme that supplies a support action bar, since getSupportActionBar() is used
        // without a check.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        topTitle = getActionBarView().findViewById(R.id.topTitle);

        backBtn = getActionBarView().findViewById(R.id.backBtn);
        backBtn.setOnClickListener(view -> onBackPressed());
    }

    protected View getActionBarView() {
        return getSupportActionBar().getCustomView();
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks all touches on the window until stopAnimate clears it, so every
     * call must be paired with one.
     */
    public void startAnimate() {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
    }

    public void stopAnimate() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Checks NetworkManager again rather than reading the intent. noInternetView is already
     * created here, because registration happens after it is built in onResume.
     */
    private final BroadcastReceiver networkManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkManager.factory().isNetworkAvailable()) {
                noInternetView.hide();
            } else {
                noInternetView.show();
            }
        }
    };
}
