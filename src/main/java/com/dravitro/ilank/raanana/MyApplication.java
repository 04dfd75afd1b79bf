/*
 * Holds the process-wide application object and shared static values, and sets up helper
 * singletons when the process starts. onCreate stores the instance first, so factory() already
 * returns this object while Utils, PushNotificationManager, SharedPreferencesManager and
 * NetworkManager are set up in that order. It then starts the background Aguda request and
 * installs a StrictMode VM policy. StaticDataSources.setup() runs last.
 */
package com.dravitro.ilank.raanana;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.dravitro.ilank.goldfish.helpers.StaticDataSources;
import com.dravitro.ilank.goldfish.models.Aguda;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.PushNotificationManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;

public class MyApplication extends Application {

    private static MyApplication instance;
    public static String restPassword = "REST_PASSWORD_PLACEHOLDER";
    public static final String organizer = "raanana";
    /**
     * Stays null until the Aguda request succeeds. A failed request leaves it unchanged.
     */
    public static Aguda[] agudaTti;

    public static MyApplication factory() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        Utils.instantiate();
        PushNotificationManager.factory();
        SharedPreferencesManager.readLan();
        NetworkManager.factory();

        getAgudaTri();

        // A builder with nothing enabled gives a VM policy with no checks, which replaces any
        // earlier VM policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        StaticDataSources.setup();
    }

    private void getAgudaTri() {
        // The request is asynchronous, so onCreate returns before agudaTti is set. The error
        // callback drops the failure.
        ApiManager.getAgudaTri(result -> {
            MyApplication.agudaTti = result;
            return null;
        }, error -> null);
    }

    public static final int ANDROID_11_API_LEVEL = 30;

    public Context getAppContext() {
        return getApplicationContext();
    }
}
