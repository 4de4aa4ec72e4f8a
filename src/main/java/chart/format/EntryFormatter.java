package chart.format;

import com.github.mikephil.charting.data.Entry;

import viewport.ViewportHandler;

/**
 * Formats a value for an entry label; the entry, data set index and viewport give context.
 */
public interface EntryFormatter {
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewportHandler viewPortHandler);
}
