package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Stand-in for MPAndroidChart's ViewPortHandler (MPAndroidChart v3.0, which no registry here
 * serves): the area of the chart view that the data is drawn in, handed to value formatters.
 */
public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
