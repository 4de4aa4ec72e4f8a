package chart.format;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Formats axis values for display.
 */
public interface ValueFormatter extends IAxisValueFormatter {

    /**
     * Returns the text for the given value.
     *
     * @param value The value to format
     * @param axis The axis that the value belongs to
     * @return The formatted value
     */
    String getFormattedValue(float value, AxisBase axis);
}
