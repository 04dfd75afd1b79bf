package com.dravitro.ilank.goldfish.enums;

/**
 * Sign-up fields; the names match User.Keys.
 */
public enum FieldKind {
    first_name, last_name
}
