/*
 * Declares one method that picks a float for a line data set from the chart's data and Y range.
 */
package chart.format;

import app.chart.LineChartDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public interface MinimumCalculator {

    float  calculate(ILineDataSet dataSet, LineChartDataProvider chart);
}
