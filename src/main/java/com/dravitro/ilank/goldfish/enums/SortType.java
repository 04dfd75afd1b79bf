package com.dravitro.ilank.goldfish.enums;

import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

/**
 * Sort orders of the athletes list, in the order of the spinner's entries.
 */
public enum SortType {
    Pname, Fname, birth;

    public static String[] getDescriptions() {
        if (SharedPreferencesManager.isHebrew()) {
            return new String[]{"שם פרטי", "שם משפחה", "תאריך לידה"};
        }
        return new String[]{"First name", "Last name", "Birth date"};
    }
}
