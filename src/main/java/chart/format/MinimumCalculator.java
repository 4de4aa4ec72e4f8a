package chart.format;

import dataset.LineChartDataSet;
import provider.LineChartProvider;

/**
 * Derives a Y-axis value for one data set from the chart's state.
 */
public interface MinimumCalculator {

    float  calculate(LineChartDataSet dataSet, LineChartProvider chart);
}
