package chart.format;

import axis.Axis;

/**
 * Formats axis values for display.
 */
public interface ValueFormatter {

    /**
     * Returns the text for the given value.
     *
     * @param value The value to format
     * @param axis The axis that the value belongs to
     * @return The formatted value
     */
    String getFormattedValue(float value, Axis axis);
}
