package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.utils.Culculator;

/**
 * A self-timed run: start and end are times of day (hh:mm:ss.hh), endTime null while running.
 */
public class VirtualResult {
    public int comp;
    public int number;
    public String startTime;
    public String endTime;

    public VirtualResult(int comp, int number, String startTime, String endTime) {
        this.comp = comp;
        this.number = number;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * The run's time as hh:mm:ss, or null until it has both ends. A run past midnight wraps.
     */
    public String score() {
        if (startTime == null || endTime == null) {
            return null;
        }
        long mills = Culculator.StringToMills8(endTime) - Culculator.StringToMills8(startTime);
        if (mills < 0) {
            mills += Culculator.dayMills;
        }
        return Culculator.millsToString6(mills);
    }
}
