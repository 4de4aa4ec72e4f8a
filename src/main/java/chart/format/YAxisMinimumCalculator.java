/*
 * Returns 0 when the data set itself crosses zero. Otherwise it picks a chart Y bound by the data
 * set's sign, clamped to 0 when the chart's combined data crosses zero on that side.
 */
package chart.format;

import app.chart.LineChartDataProvider;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class YAxisMinimumCalculator implements MinimumCalculator {

    @Override
    public float  calculate(ILineDataSet dataSet, LineChartDataProvider chart) {
        float dataChartNewMax = chart.getYChartMax();
        float dataChartNewMin = chart.getYChartMin();

        LineData lineData = chart.getLineData();

        if ((dataSet.getYMax() > 0f) && (dataSet
                .getYMin() < 0f))   // se o minimo for menor q zero e o max maior q zer
        {

            return 0f;

        } else if (lineData.getYMax() > 0f) {
            dataChartNewMax = 0f;
        }

        if (lineData.getYMin() < 0f) {
            dataChartNewMin = 0f;
        }


        // For example, a set spanning 2..10 returns 0 when the chart data minimum is -5, and
        // returns the chart's Y minimum when that minimum is 1. A set spanning -8..-1 returns 0 if
        // any chart data lies above 0.
        if (dataSet.getYMin() >= 0f) {

            return  dataChartNewMin;

        }

        return dataChartNewMax;
    }
}
