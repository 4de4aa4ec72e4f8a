package com.github.mikephil.charting.interfaces.datasets;

/**
 * Stand-in for MPAndroidChart v3.0's ILineDataSet (no registry here serves MPAndroidChart): a data
 * set of a line chart; its only implementation is LineDataSet.
 */
public interface ILineDataSet {

    float getYMin();

    float getYMax();
}
