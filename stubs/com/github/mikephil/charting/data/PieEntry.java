package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart v3.0's PieEntry (no registry here serves MPAndroidChart): one slice,
 * its value and label.
 */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        this(value, label, null);
    }

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }
}
