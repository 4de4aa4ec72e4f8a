/*
 * Formats chart values as percentages by truncating to int before FormatUtil.toPercent, so 42.9 is
 * passed as 42 and fractions are dropped.
 */
package br.com.midatec.afv.dashboard;

import br.com.midatec.util.FormatUtil;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PiePercentFormatter implements IValueFormatter {
    public PiePercentFormatter() {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return FormatUtil.toPercent((int)value);
    }
}
