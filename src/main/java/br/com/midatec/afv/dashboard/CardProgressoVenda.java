/*
 * Draws a line chart of order totals over time, one point per result from the order repository,
 * reversed in place before plotting. Each point's y is the order value, its hidden data is the
 * item count, and its x label is a month name kept in an index-to-month map. The map is read by
 * the x-axis formatter. With fewer than two results, the chart is hidden and the no-records state
 * is shown. Tapping the chart opens the order list.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.PedidoListActivity1;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CardProgressoVenda extends BaseViewHolder {

    /**
     * Assigned in onBindView before setData runs, because setData configures this chart.
     */
    private LineChart mChart;
    /**
     * Opaque blue used for axis text, axis lines, the line and the point circles.
     */
    private int darblue = Color.argb(255, 0, 153, 204);
    /**
     * Maps each x index to its month label. It is filled in setData and never cleared, so a later
     * bind overwrites keys by index, and keys beyond the new list's size keep old labels.
     */
    private HashMap<Integer, String> map = new HashMap<Integer, String>();

    public CardProgressoVenda(View view, Context ctx) {
        super(view, ctx);
    }

    /**
     * Passes the text filter under extra_filter, while other cards pass a repository constant
     * there.
     */
    private void goToOrdens() {
        Intent intent = new Intent(getContext(), PedidoListActivity1.class);
        intent.putExtra("extra_filter", "filter");
        getContext().startActivity(intent);
    }

    private void setData(List<Pedido> listPedido) {

        List<Entry> values = new ArrayList<>();
        // This reverses the caller's list in place, so x index 0 is the last element the
        // repository returned.
        Collections.reverse(listPedido);
        for (int i = 0; i < listPedido.size(); i++) {
            Pedido pedido = listPedido.get(i);
            // The order date is converted with the pattern yyyy/MM before the month label is taken
            // from it.
            String month = Utils.getMonth(Utils.convertDate(pedido.getDataDigitacao(), "yyyy/MM"));
            map.put(i, month);
            // The item count rides along as entry data; MyValueFormatter reads it back as a
            // Double.
            values.add(new Entry(i, (float) pedido.getValorPedido(), pedido.getQuantidadeItens()));
        }

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextColor(darblue);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(darblue);
        xAxis.setTextSize(10);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Bold.ttf");
        xAxis.setTypeface(tf);
        // Granularity 1 puts x labels only at whole indices, which are the keys stored in map.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new DayAxisValueFormatter(map));

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(darblue);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisLineColor(darblue);
        leftAxis.setTextSize(10);
        leftAxis.setTypeface(tf);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(true);
        // The right axis is disabled, so the labels enabled on it above are not drawn.
        rightAxis.setEnabled(false);

        LineDataSet set1;
        set1 = new LineDataSet(values, "");
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setDrawValues(true);
        set1.setDrawFilled(true);
        set1.setDrawCircleHole(true);
        set1.setLineWidth(1.8f);
        set1.setCircleRadius(4f);
        set1.setCircleColor(darblue);
        set1.setColor(darblue);
        set1.setFillColor(ContextCompat.getColor(getContext(), R.color.customGreen));
        // Fill alpha is out of 255, so 30 gives a faint fill under the curve.
        set1.setFillAlpha(30);
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setValueFormatter(new MyValueFormatter());

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        LineData data = new LineData(dataSets);

        data.setValueTextColor(ContextCompat.getColor(getContext(), R.color.white));
        data.setValueTextSize(12f);

        mChart.setData(data);

    }

    @Override
    protected void onBindView(CardItem cardItem) {

        setTitle(cardItem.getTitle());

        List<Pedido> listPedido = PedidoRep.getInstance(getContext()).getSomaValorDataPedido();
        mChart = itemView.findViewById(R.id.chart_progress_venda);

        // A line needs at least two points, so zero or one result shows the no-records state and
        // hides the chart; more results undo both.
        if (listPedido.isEmpty() || listPedido.size() <= 1) {
            showSemRegistros();
            mChart.setVisibility(View.GONE);
            return;
        }
        // Undoes the hidden chart and no-records state an earlier bind with too few results may
        // have left.
        mChart.setVisibility(View.VISIBLE);
        itemView.findViewById(R.id.include_sem_registro).setVisibility(View.GONE);
        mChart.setExtraRightOffset(35f);
        mChart.getDescription().setEnabled(false);
        mChart.setOnClickListener(goToOrdensListener());

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawGridBackground(false);
        mChart.setMaxHighlightDistance(300);

        // Called after the chart-wide settings above and before the legend is turned off.
        setData(listPedido);


        Legend l = mChart.getLegend();
        l.setEnabled(false);

        // Redraws the chart so the new data and settings take effect.
        mChart.invalidate();
    }

    private View.OnClickListener goToOrdensListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToOrdens();
            }
        };
    }

    private class MyValueFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry data, int set, ViewPortHandler viewPortHandler) {
            // Prints the value as currency with no decimals, then the item count in parentheses;
            // an item count of 3.0 shows as (3).
            return FormatUtil.toDecimalCifrao(Double.valueOf(value), 0) + " (" + ((Double)data.getData()).intValue() + ") ";
        }

    }
}
