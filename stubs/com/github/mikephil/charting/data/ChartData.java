/*
 * Holds a chart's data sets, hands each value-text setter on to every set, and recomputes the
 * bounds from the sets on each call.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for MPAndroidChart v3.0's ChartData (no registry here serves MPAndroidChart): the data sets
 * a chart shows; value text settings given here go to every data set.
 */
public abstract class ChartData<T> {

    private final List<T> dataSets;

    @SafeVarargs
    protected ChartData(T... dataSets) {
        this(new ArrayList<>(Arrays.asList(dataSets)));
    }

    protected ChartData(List<T> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** Every data set held here is a {@link DataSet}. */
    public DataSet<?> getDataSetByIndex(int index) {
        return (DataSet<?>) dataSets.get(index);
    }

    public int getEntryCount() {
        int count = 0;
        for (int i = 0; i < dataSets.size(); i++) {
            count += getDataSetByIndex(i).getEntryCount();
        }
        return count;
    }

    /**
     * Gives 0 when no set has entries; MPAndroidChart instead returns bounds it cached at the last
     * data change, so entries added since then show up here without notifying the data.
     */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < dataSets.size(); i++) {
            if (getDataSetByIndex(i).getEntryCount() > 0) {
                min = Math.min(min, getDataSetByIndex(i).getYMin());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < dataSets.size(); i++) {
            if (getDataSetByIndex(i).getEntryCount() > 0) {
                max = Math.max(max, getDataSetByIndex(i).getYMax());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < dataSets.size(); i++) {
            if (getDataSetByIndex(i).getEntryCount() > 0) {
                min = Math.min(min, getDataSetByIndex(i).getXMin());
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < dataSets.size(); i++) {
            if (getDataSetByIndex(i).getEntryCount() > 0) {
                max = Math.max(max, getDataSetByIndex(i).getXMax());
            }
        }
        return max == -Float.MAX_VALUE ? 0f : max;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (int i = 0; i < dataSets.size(); i++) {
            getDataSetByIndex(i).setValueFormatter(formatter);
        }
    }

    public void setValueTextSize(float size) {
        for (int i = 0; i < dataSets.size(); i++) {
            getDataSetByIndex(i).setValueTextSize(size);
        }
    }

    public void setValueTextColor(int color) {
        for (int i = 0; i < dataSets.size(); i++) {
            getDataSetByIndex(i).setValueTextColor(color);
        }
    }

    public void setDrawValues(boolean enabled) {
        for (int i = 0; i < dataSets.size(); i++) {
            getDataSetByIndex(i).setDrawValues(enabled);
        }
    }
}
