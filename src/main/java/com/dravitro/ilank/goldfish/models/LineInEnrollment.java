/*
 * A participant's row in an event; it can also be built from a club member.
 */
package com.dravitro.ilank.goldfish.models;

/**
 * A participant's row in an event. Field names are the JSON keys.
 */
public class LineInEnrollment extends BaseLine {
    public int comp;
    public int number;
    public String Pname;
    public String Fname;
    public String sex;
    public int section;
    public String sectionName;
    public int SectionPlace;
    public int Rolls;
    public int RollPlaceSex;
    public int MainPlaceSex;
    public String score;
    public String startTime;
    public String BstartTime;
    public String unfit;
    public int haveSelfie;

    /**
     * Copies only the event, number and names. Every other field keeps its default, for example
     * score and sectionName stay null and section stays 0.
     */
    public LineInEnrollment(NarrowParticipant narrowParticipant) {
        this.comp = narrowParticipant.comp;
        this.number = narrowParticipant.number;
        this.Pname = narrowParticipant.Pname;
        this.Fname = narrowParticipant.Fname;
    }

    /**
     * Pname comes first, then Fname; a null part prints as "null".
     */
    public String getFullNAme() {
        return Pname + " " + Fname;
    }
}
