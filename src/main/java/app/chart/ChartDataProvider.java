/*
 * Extends the chart library's ChartInterface so a chart can also hand out its data, find the
 * highlight for an entry, say whether an entry is highlighted, and report the visible x range.
 */
package app.chart;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.ChartInterface;

public interface ChartDataProvider extends ChartInterface {

    ChartData getData();

    Highlight getHighlightResult(Entry entry);

    boolean isHighlighted(Entry entry);

    float getHighestVisibleX();

    float getLowestVisibleX();
}
