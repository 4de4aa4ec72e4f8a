package br.com.midatec.util.view;

import android.content.Context;
import android.widget.TextView;

import br.com.midatec.afv.R;
import br.com.midatec.util.FormatUtil;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Chart marker that shows the selected entry as "x label: y value", the x label given by the
 * formatter of the x axis.
 */
public class XYMarkerView extends MarkerView {

    private final TextView mContent;
    private final IAxisValueFormatter mXAxisValueFormatter;

    public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.custom_marker_view);
        mXAxisValueFormatter = xAxisValueFormatter;
        mContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        mContent.setText(mXAxisValueFormatter.getFormattedValue(e.getX(), null) + ": "
                + FormatUtil.toDecimalCifrao(e.getY()));
        super.refreshContent(e, highlight);
    }
}
