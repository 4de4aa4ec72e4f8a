package com.github.mikephil.charting.interfaces.dataprovider;

/**
 * Stand-in for MPAndroidChart v3.0's ChartInterface (no registry here serves MPAndroidChart): what a
 * chart tells about itself, here the bounds of its value axis.
 */
public interface ChartInterface {

    float getYChartMin();

    float getYChartMax();
}
