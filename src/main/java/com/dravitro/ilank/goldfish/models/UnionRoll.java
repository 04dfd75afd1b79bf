package com.dravitro.ilank.goldfish.models;

/**
 * A union roll and the heats (comp rolls) that make it up.
 */
public class UnionRoll extends BaseLine {
    public int unionRoll;
    public String name;
    public LineInComproll[] lineInComproll;
}
