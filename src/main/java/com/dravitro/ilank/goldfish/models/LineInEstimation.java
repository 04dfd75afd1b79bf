package com.dravitro.ilank.goldfish.models;

/**
 * The meters of one timing step for one roll of an event.
 */
public class LineInEstimation extends BaseLine {
    public int Rolls;
    public int Step;
    public int meters;

    public static int getMetersFor(int rolls, int step, LineInEstimation[] lines) {
        for (LineInEstimation line : lines) {
            if (line.Rolls == rolls && line.Step == step) {
                return line.meters;
            }
        }
        return 0;
    }
}
