package br.com.midatec.afv.dashboard;

import br.com.midatec.util.FormatUtil;

import com.github.mikephil.charting.data.Entry;

import chart.format.EntryFormatter;

import y1.ViewPortHandler;

public class PiePercentFormatter implements EntryFormatter {
    public PiePercentFormatter() {
    }

    /**
     * The cast truncates the fraction, so 42.9 is formatted as 42 percent.
     */
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return FormatUtil.toPercent((int)value);
    }
}
