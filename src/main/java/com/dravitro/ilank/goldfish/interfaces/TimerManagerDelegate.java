/*
 * Receives a timer's regular ticks and its separate sync ticks.
 */
package com.dravitro.ilank.goldfish.interfaces;

public interface TimerManagerDelegate {
    void tick();

    void syncTick();
}
