package app.chart;

import app.chart.component.ChartComponent;

import app.chart.data.ChartData;

import app.chart.highlight.Highlight;

/**
 * Chart view that exposes its data, highlight lookup and visible X range.
 */
public interface ChartDataProvider extends ChartInterface {

    ChartData getData();

    Highlight getHighlightResult(ChartComponent.Entry entry);

    boolean isHighlighted(ChartComponent.Entry entry);

    float getHighestVisibleX();

    float getLowestVisibleX();
}
