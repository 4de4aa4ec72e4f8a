/*
 * Narrows ChartDataProvider to charts whose data can be read as line data.
 */
package app.chart;

import com.github.mikephil.charting.data.LineData;

public interface LineChartDataProvider extends ChartDataProvider {

    LineData getLineData();
}
