package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart v3.0's BarData (no registry here serves MPAndroidChart): the bar data
 * sets of a bar chart; bars of several sets at one x stand side by side.
 */
public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }
}
