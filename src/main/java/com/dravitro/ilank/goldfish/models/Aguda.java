/*
 * A club row with a linear lookup by number in MyApplication.agudaTti, which gives null when that
 * list is unloaded or holds no such number.
 */
package com.dravitro.ilank.goldfish.models;

import com.dravitro.ilank.goldfish.MyApplication;

/**
 * A club.
 */
public class Aguda extends BaseLine {
    public int number;
    public String name;

    public static Aguda getAgudaByNumber(int number) {
        if (MyApplication.agudaTti == null) {
            return null;
        }
        for (Aguda aguda : MyApplication.agudaTti) {
            if (aguda.number == number) {
                return aguda;
            }
        }
        return null;
    }
}
