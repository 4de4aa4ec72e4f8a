package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart v3.0's XAxis (no registry here serves MPAndroidChart): the horizontal
 * axis, labelled at every step of its granularity.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP,
        BOTTOM,
        BOTH_SIDED,
        TOP_INSIDE,
        BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
