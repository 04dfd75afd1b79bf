package com.dravitro.ilank.goldfish.models;

/**
 * A club member as the club list gives it; birth is "yyyy-MM-dd", so it sorts as text.
 */
public class NarrowParticipant {
    public int comp;
    public int number;
    public String Pname;
    public String Fname;
    public String birth;
}
