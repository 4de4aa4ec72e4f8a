package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Stand-in for MPAndroidChart v3.0's IAxisValueFormatter (no registry here serves MPAndroidChart):
 * the text drawn for a label of an axis.
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
