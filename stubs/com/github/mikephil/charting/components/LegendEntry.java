package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/**
 * Stand-in for MPAndroidChart v3.0's LegendEntry (no registry here serves MPAndroidChart): one line of
 * a legend, a coloured form and its label.
 */
public class LegendEntry {

    public String label;
    public Legend.LegendForm form;
    public float formSize;
    public float formLineWidth;
    public DashPathEffect formLineDashEffect;
    public int formColor;

    public LegendEntry(String label, Legend.LegendForm form, float formSize, float formLineWidth,
                       DashPathEffect formLineDashEffect, int formColor) {
        this.label = label;
        this.form = form;
        this.formSize = formSize;
        this.formLineWidth = formLineWidth;
        this.formLineDashEffect = formLineDashEffect;
        this.formColor = formColor;
    }
}
