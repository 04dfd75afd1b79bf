/*
 * The two states that updateStartBtnUI redraws the start button for.
 */
package com.dravitro.ilank.goldfish.enums;

public enum RaceState {
    runing, stoping
}
