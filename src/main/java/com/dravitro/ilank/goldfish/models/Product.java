package com.dravitro.ilank.goldfish.models;

/**
 * An image in the cart, known by its code.
 */
public class Product extends SimpleSliderableItem {
    public String code;

    public Product(String code, String title, String url) {
        super(null, title, url);
        this.code = code;
    }
}
