package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart v3.0's Entry (no registry here serves MPAndroidChart): one value of a
 * data set, at x with value y, with an optional object of the caller's.
 */
public class Entry {

    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
