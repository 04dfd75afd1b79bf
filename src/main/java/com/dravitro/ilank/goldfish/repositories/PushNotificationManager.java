package com.dravitro.ilank.goldfish.repositories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.activities.PushPopActivity;
import com.dravitro.ilank.goldfish.models.PushMessage;
import com.google.gson.Gson;

/**
 * Shows pushed splits. The receiver of the push service calls displayPushPopUp.
 */
public class PushNotificationManager {
    // the most recently resumed activity (set by BaseActivity.onResume)
    public static Activity currentActivity;

    private static PushNotificationManager instance;

    private PushNotificationManager() {
    }

    public static PushNotificationManager factory() {
        if (instance == null) {
            instance = new PushNotificationManager();
        }
        return instance;
    }

    /**
     * Opens PushPopActivity over currentActivity with the message as JSON under "pushMessage"
     * (from the application, in a new task, when no activity was resumed yet).
     */
    public static void displayPushPopUp(PushMessage pushMessage) {
        Context context = currentActivity != null ? currentActivity : MyApplication.factory();
        Intent intent = new Intent(context, PushPopActivity.class);
        intent.putExtra("pushMessage", new Gson().toJson(pushMessage));
        if (currentActivity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
