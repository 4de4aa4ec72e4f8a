package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart v3.0's BarDataSet (no registry here serves MPAndroidChart): the bars of
 * one data set.
 */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
