/*
 * A sign-up name field whose validity check and error text depend on the current app language.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.enums.FieldKind;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

/**
 * A name field: valid when it holds letters of the app language (spaces, hyphens and apostrophes
 * between them).
 */
public class SignUpField {
    public FieldKind fieldKind;
    public String fieldValue;

    public SignUpField(FieldKind fieldKind, String fieldValue) {
        this.fieldKind = fieldKind;
        this.fieldValue = fieldValue;
    }

    public boolean isValid() {
        if (fieldValue == null) {
            return false;
        }
        String letters = SharedPreferencesManager.isHebrew() ? "\\u05D0-\\u05EA" : "a-zA-Z";
        // The trimmed value must be letter runs joined by single spaces, apostrophes or hyphens.
        // "Anne-Marie" and "O'Neil" pass; a double space, a digit or empty text fails.
        return fieldValue.trim().matches("[" + letters + "]+([ '\\-][" + letters + "]+)*");
    }

    public String errorMessage() {
        // The message is always in English; only the word Hebrew or English follows the app
        // language.
        return (SharedPreferencesManager.isHebrew() ? "Enter a Hebrew " : "Enter an English ") + getTitle();
    }

    public String getTitle() {
        return fieldKind == FieldKind.first_name ? "first name" : "last name";
    }
}
