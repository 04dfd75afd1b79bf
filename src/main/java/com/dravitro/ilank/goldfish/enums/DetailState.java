package com.dravitro.ilank.goldfish.enums;

/**
 * What a sign-up form is filled for.
 */
public enum DetailState {
    registration
}
