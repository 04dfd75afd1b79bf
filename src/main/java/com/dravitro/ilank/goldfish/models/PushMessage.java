package com.dravitro.ilank.goldfish.models;

/**
 * A split pushed for a participant.
 */
public class PushMessage {
    public String stepName;
    public String stepRaceTime;
    public LineInEnrollment participant;
    public LineInMain compline;
}
