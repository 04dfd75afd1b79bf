package com.dravitro.ilank.goldfish.models;

import java.io.Serializable;

/**
 * Common type of the rows that ApiManager parses; each RequestType gives an array of one
 * subclass.
 */
public abstract class BaseLine implements Serializable {
}
