package com.dravitro.ilank.goldfish.repositories;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravitro.ilank.goldfish.MyApplication;

/**
 * The app language: "H" (Hebrew, the default) or "E" (English). toggleLan saves it; a direct
 * write to appLanguage lasts until the next readLan.
 */
public class SharedPreferencesManager {
    public static String appLanguage = "H";

    private static final String prefsName = "settings";
    private static final String lanKey = "appLanguage";

    public static void readLan() {
        appLanguage = prefs().getString(lanKey, "H");
    }

    // flips between "H" and "E" and saves the new value
    public static void toggleLan() {
        appLanguage = isHebrew() ? "E" : "H";
        prefs().edit().putString(lanKey, appLanguage).apply();
    }

    public static boolean isHebrew() {
        return "H".equals(appLanguage);
    }

    private static SharedPreferences prefs() {
        return MyApplication.factory().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
