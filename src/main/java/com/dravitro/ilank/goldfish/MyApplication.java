/*
 * Sets up app-wide state when the process starts. It stores the instance for the static factory(),
 * starts the utility, push, language and network helpers, and asks the API for the Aguda list. It
 * then resets the VM policy and sets up the static data sources. agudaTti is null until the
 * request's success callback assigns it; no code here waits for it.
 */
package com.dravitro.ilank.goldfish;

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
    public static final String organizer = "goldfish";

    public static String restPassword = "REST_PASSWORD";

    public static MyApplication factory() {
        return instance;
    }
    public static final int ANDROID_11_API_LEVEL = 30;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any helper starts, so code reached from the calls below gets a non-null
        // factory().
        instance = this;
        Utils.instantiate();

        PushNotificationManager.factory(); //initialte instance
        SharedPreferencesManager.readLan();
        NetworkManager.factory();

        getAgudaTri();

        // A builder with nothing enabled, once built and set, replaces whatever VM policy was in
        // force with one that detects nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        StaticDataSources.setup();
    }

    private void getAgudaTri() {
        // The error callback returns null and does nothing else, so a failed request leaves
        // agudaTti as it was.
        ApiManager.getAgudaTri( agudaTti -> {
            MyApplication.agudaTti = agudaTti;
            return null;
        }, exc -> null);
    }

    public Context getAppContext() {
        return this.getApplicationContext();
    }

    public static Aguda[] agudaTti;

}
