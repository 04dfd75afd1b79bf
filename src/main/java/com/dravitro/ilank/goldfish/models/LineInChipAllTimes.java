package com.dravitro.ilank.goldfish.models;

/**
 * One chip marking of a participant: Time is the time of day (hh:mm:ss.hh), the rest is computed.
 */
public class LineInChipAllTimes extends BaseLine {
    public int Step;
    public String pointName;
    public String Time;
    public String raceTime;
    public String legTime;
    public String israelTime;
    public int meters;
}
