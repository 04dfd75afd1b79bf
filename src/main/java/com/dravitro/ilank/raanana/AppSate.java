/*
 * Lists three app lifecycle stages: creation, foreground and background.
 */
package com.dravitro.ilank.raanana;

public enum AppSate {
    creation,
    foreground,
    background,
    ;

}
