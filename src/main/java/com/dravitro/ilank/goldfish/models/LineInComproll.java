package com.dravitro.ilank.goldfish.models;

/**
 * A roll (heat) of an event; unionRoll is the union roll it belongs to, 0 for none.
 */
public class LineInComproll extends BaseLine {
    public int comp;
    public int Rolls;
    public String rollName;
    public int unionRoll;
    public int participants;

    public static LineInComproll getCompRollLine(LineInComproll[] lines, int rolls) {
        if (lines == null) {
            return null;
        }
        for (LineInComproll line : lines) {
            if (line.Rolls == rolls) {
                return line;
            }
        }
        return null;
    }

    public boolean belongToUnionRoll() {
        return unionRoll > 0;
    }
}
