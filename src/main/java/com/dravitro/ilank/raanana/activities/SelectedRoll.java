/*
 * Holds a selected RollOrType value and a union flag; ziro resets both to defaults.
 */
package com.dravitro.ilank.raanana.activities;

class SelectedRoll {
    int RollOrType = 0;
    boolean isUnion = false;

    public void ziro() {
        RollOrType = 0;
        isUnion = false;
    }
}
