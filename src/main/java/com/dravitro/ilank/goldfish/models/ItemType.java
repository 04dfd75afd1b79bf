/*
 * Maps the drawer's menu item ids to enum values and gives each value a title in the current app
 * language. Titles are read on every call, so they follow a language switch.
 */
package com.dravitro.ilank.goldfish.models;

import android.view.MenuItem;

import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.raanana.R;

/**
 * The drawer's items, told by their menu ids, titled in the app language.
 */
public enum ItemType {
    eventDetailsItem("Event details", "פרטי האירוע"),
    findResultsItem("Search", "חיפוש"),
    berorimItem("Rules", "תקנון"),
    cartItem("Cart", "עגלה"),
    privacyPolicyItem("Privacy policy", "מדיניות פרטיות"),
    /**
     * This item's titles are crossed: in English mode getDescription returns the Hebrew word, and
     * in Hebrew mode it returns "English".
     */
    languageItem("עברית", "English");

    private final String english;
    private final String hebrew;

    ItemType(String english, String hebrew) {
        this.english = english;
        this.hebrew = hebrew;
    }

    public static ItemType getItemType(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.eventDetailsItem) return eventDetailsItem;
        if (id == R.id.findResultsItem) return findResultsItem;
        if (id == R.id.berorimItem) return berorimItem;
        if (id == R.id.cartItem) return cartItem;
        if (id == R.id.privacyPolicyItem) return privacyPolicyItem;
        if (id == R.id.languageItem) return languageItem;
        // An id that none of the six items has gives null, so callers must check.
        return null;
    }

    public String getDescription() {
        return SharedPreferencesManager.isHebrew() ? hebrew : english;
    }
}
