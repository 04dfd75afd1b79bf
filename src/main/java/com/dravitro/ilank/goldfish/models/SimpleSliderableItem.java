package com.dravitro.ilank.goldfish.models;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * An image the slider shows: a bitmap at hand, or else the image at url, under its title.
 */
public class SimpleSliderableItem implements Serializable {
    public transient Bitmap bitmap;
    public String title;
    public String url;

    public SimpleSliderableItem(Bitmap bitmap, String title, String url) {
        this.bitmap = bitmap;
        this.title = title;
        this.url = url;
    }
}
