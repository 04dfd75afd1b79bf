/*
 * Holds the signed-in account in the "user" SharedPreferences file and reads its values back as
 * strings. A single instance is kept and rebuilt whenever MyApplication.factory() returns a
 * different context.
 */
package com.dravitro.ilank.goldfish.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravitro.ilank.goldfish.MyApplication;

/**
 * The signed-in account, kept in SharedPreferences under the Keys names.
 */
public class User {
    public enum Keys {id, first_name, last_name, first_name2, last_name2, aguda}

    public static final String prefsName = "user";
    private static User instance;
    private final Context context;
    private final SharedPreferences prefs;

    private User(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static User factory() {
        // The contexts are compared by identity, so a new application context replaces the cached
        // instance rather than reusing one built on the old context.
        if (instance == null || instance.context != MyApplication.factory()) {
            instance = new User(MyApplication.factory());
        }
        return instance;
    }

    public String get(Keys key) {
        // A missing key reads as an empty string, never null.
        return prefs.getString(key.name(), "");
    }

    public int getAguda() {
        // The club number is stored as text. An absent key gives 0, but a stored non-number throws
        // NumberFormatException.
        return Integer.parseInt(prefs.getString(Keys.aguda.name(), "0"));
    }

    public String getFullName() {
        return get(Keys.first_name) + " " + get(Keys.last_name);
    }

    public String getSecondFullName() {
        return get(Keys.first_name2) + " " + get(Keys.last_name2);
    }

    /**
     * The name is English when it holds no Hebrew letter.
     */
    public boolean isEnglishName() {
        // True when neither name holds a Hebrew letter, which includes the case where both names
        // are empty.
        return !getFullName().matches(".*[\\u05D0-\\u05EA].*");
    }

    public void setFirst_name2(String name) {
        prefs.edit().putString(Keys.first_name2.name(), name).apply();
    }

    public void setLast_name2(String name) {
        prefs.edit().putString(Keys.last_name2.name(), name).apply();
    }
}
