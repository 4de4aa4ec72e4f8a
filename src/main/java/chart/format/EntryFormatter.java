/*
 * Extends the chart library's value formatter with a per-entry method that receives the value, its
 * Entry, the data set index and the view-port handler.
 */
package chart.format;

import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface EntryFormatter extends IValueFormatter {
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
