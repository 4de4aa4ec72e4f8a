package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart v3.0's PieData (no registry here serves MPAndroidChart): the one data
 * set of a pie chart.
 */
public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }

    public PieDataSet getDataSet() {
        return getDataSets().isEmpty() ? null : getDataSets().get(0);
    }
}
