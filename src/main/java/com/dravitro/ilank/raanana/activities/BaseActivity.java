/*
 * Base for the app's screens. It sets up a custom action bar with a title and a back button. While
 * the screen is resumed, it keeps a no-internet banner in line with network state through a local
 * broadcast. It also shows a pending push popup on resume. A progress bar can block touches while
 * work is running. Subclasses assign superRelativeLayout, and progressBar where it is used, after
 * setContentView; both must be set before the first onResume.
 */
package com.dravitro.ilank.raanana.activities;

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

import com.dravitro.ilank.raanana.R;
import com.dravitro.ilank.goldfish.cusomviews.NoInternetView;
import com.dravitro.ilank.goldfish.models.PushMessage;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.PushNotificationManager;
import com.dravitro.ilank.goldfish.utils.Utils;

public class BaseActivity extends AppCompatActivity {

    protected TextView topTitle;
    /**
     * A message saved for later. onResume shows it once and then clears it.
     */
    protected PushMessage pushMessage;
    protected RelativeLayout superRelativeLayout;
    protected NoInternetView noInternetView;
    ImageButton backBtn;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is built before the subclass's onCreate goes on, so topTitle can be used
        // right after super.onCreate.
        setActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scale is set again on each resume, not multiplied, so repeated resumes leave it at
        // 0.4.
        if (progressBar != null) {
            progressBar.setScaleY(0.4F);
            progressBar.setScaleX(0.4F);
        }

        // The push manager targets whichever screen resumed most recently.
        PushNotificationManager.currentActivity = this;
        if (pushMessage != null) {
            PushNotificationManager.displayPushPopUp(pushMessage);
            pushMessage = null;
        }

        // The banner is created once, on the first resume, from superRelativeLayout.
        if (noInternetView == null) {
            noInternetView = new NoInternetView(superRelativeLayout);
        }
        if (NetworkManager.factory().isNetworkAvailable())
            noInternetView.hide();
        else
            noInternetView.show();

        // Registering on each resume and unregistering in onPause keeps the receiver active only
        // while the screen is in the foreground. The filter's action is the enum constant's name.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                networkManagerReceiver, new IntentFilter(Utils.BroadcastMessage.networkStateChanged.name()));
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkManagerReceiver);
    }

    /**
     * Checks the network state again instead of reading the intent. It only runs between onResume
     * and onPause, so the banner already exists.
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

    /**
     * set up the actionbar and setting the custom layout {@link R.layout.custom_actionbar}
     * to operate the actionbar layout
     */
    protected void setActionBar() {
        // The custom view replaces the standard title and home options.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        topTitle = getActionBarView().findViewById(R.id.topTitle);
        backBtn = getActionBarView().findViewById(R.id.backBtn);

        // The back button acts like the system back action.
        backBtn.setOnClickListener(view -> onBackPressed());
    }


    protected View getActionBarView() {
        return getSupportActionBar().getCustomView();
    }

    public void startAnimate() {
        progressBar.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches until stopAnimate clears it, so
        // every start needs a matching stop.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    public void stopAnimate() {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the given view's window token to close the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

}
