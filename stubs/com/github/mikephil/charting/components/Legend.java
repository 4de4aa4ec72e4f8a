package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart v3.0's Legend (no registry here serves MPAndroidChart): the labelled
 * colour keys drawn beside or below the chart, taken from the data or set by the caller.
 */
public class Legend extends ComponentBase {

    public enum LegendForm {
        NONE,
        EMPTY,
        DEFAULT,
        SQUARE,
        CIRCLE,
        LINE
    }

    public enum LegendOrientation {
        HORIZONTAL,
        VERTICAL
    }

    public enum LegendVerticalAlignment {
        TOP,
        CENTER,
        BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT,
        CENTER,
        RIGHT
    }

    public enum LegendPosition {
        RIGHT_OF_CHART_CENTER
    }

    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private List<LegendEntry> custom;
    private float formSize = 8f;

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /** The one position the project uses: a column right of the chart, centred vertically. */
    public void setPosition(LegendPosition position) {
        orientation = LegendOrientation.VERTICAL;
        verticalAlignment = LegendVerticalAlignment.CENTER;
        horizontalAlignment = LegendHorizontalAlignment.RIGHT;
    }

    /** Size (in dp) of the coloured form before each label. */
    public void setFormSize(float size) {
        formSize = size;
    }

    public float getFormSize() {
        return formSize;
    }

    /** Entries shown instead of the ones taken from the data. */
    public void setCustom(List<LegendEntry> entries) {
        custom = new ArrayList<>(entries);
    }

    public List<LegendEntry> getCustom() {
        return custom;
    }
}
