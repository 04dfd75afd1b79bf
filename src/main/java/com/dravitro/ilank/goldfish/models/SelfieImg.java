package com.dravitro.ilank.goldfish.models;

import android.graphics.Bitmap;

/**
 * A selfie of a participant; name is the image name on the server.
 */
public class SelfieImg extends BaseLine {
    public int id;
    public int comp;
    public int number;
    public String description;
    public String name;
    public transient Bitmap bitmap;

    public SelfieImg(int id, int comp, int number, String description, String name, Bitmap bitmap) {
        this.id = id;
        this.comp = comp;
        this.number = number;
        this.description = description;
        this.name = name;
        this.bitmap = bitmap;
    }
}
