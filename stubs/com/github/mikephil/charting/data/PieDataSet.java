package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart v3.0's PieDataSet (no registry here serves MPAndroidChart): the slices
 * of a pie, with the gap between slices and how far a selected slice moves out.
 */
public class PieDataSet extends DataSet<PieEntry> {

    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
