/*
 * Draws a bar chart with one bar per order status, using the counts returned by the order
 * repository in the order they arrive. Each bar gets a colour picked at random from a colour
 * helper, and the same colour is used for its legend entry. Tapping a bar opens the order list for
 * that bar's status label. With no statuses, only the no-records state is shown.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.PedidoListActivity1;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.view.DifferentColorsUtils;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * ViewHolder que exibe a quantidade de ordens por status
 */
public class CardOrdens extends BaseViewHolder {

    CardOrdens(View view, Context ctx) {
        super(view, ctx);

    }

    /**
     * Each pair is a status label and its count. The bar's x is the pair's position, and the label
     * is stored as the entry's data so a tap can read it back.
     */
    private void createCategoryInfoChart(ArrayList<Pair<String, Integer>> ordensMap) {
        BarChart chart = itemView.findViewById(R.id.complexBarChart);

        List<BarEntry> entries = new ArrayList<>();
        ArrayList<LegendEntry> legendList = new ArrayList<>();

        List<Integer> colors = new ArrayList<>();
        Random random = new Random();

        int count = 0;

        for (Pair<String, Integer> statusOrdem : ordensMap) {
            BarEntry entry = new BarEntry(count, statusOrdem.second, statusOrdem.first);
            entries.add(entry);

            // Colours are picked again at random on every bind, so the same status can change
            // colour, and two statuses can get the same colour.
            int color = Color.parseColor(DifferentColorsUtils.getInstance().getNextColor(random.nextInt(275)));
            colors.add(color);

            // The legend shows the trimmed label, but the untrimmed label stays in the entry data
            // and is what a tap passes on.
            LegendEntry legend = new LegendEntry(statusOrdem.first.trim(), Legend.LegendForm.CIRCLE, 10f, 20f, null, color);
            legendList.add(legend);
            count++;

        }

        BarDataSet barDataSet = new BarDataSet(entries, "");
        barDataSet.setColors(colors);
        barDataSet.setValueTextSize(12);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        Legend legend = chart.getLegend();
        legend.setCustom(legendList);
        legend.setTextSize(11);
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);

        chart.getXAxis().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        BarData data = new BarData(barDataSet);
        // Bar values are shown with zero decimal places, because the counts are whole numbers.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return FormatUtil.toDecimal(Double.valueOf(value), 0);
            }
        });

        chart.setData(data);

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Casts the entry data back to the status label stored when the bar was built.
                goToOrdens((String) e.getData());
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Sends the status under the key extra_param, unlike the other cards, which use extra_filter.
     */
    private void goToOrdens(String status) {
        Intent intent = new Intent(getContext(), PedidoListActivity1.class);
        intent.putExtra("extra_param", status);
        getContext().startActivity(intent);
    }

    @Override
    protected void onBindView(CardItem cardItem) {
        setTitle(cardItem.getTitle());
        ArrayList<Pair<String, Integer>> ordensMap = PedidoRep.getInstance(getContext()).getQuantidadeStatusOrdens();
        if (ordensMap.isEmpty()) {
            showSemRegistros();
        } else {
            // Hides the no-records view an earlier bind may have shown before drawing the chart.
            itemView.findViewById(R.id.include_sem_registro).setVisibility(View.GONE);
            createCategoryInfoChart(ordensMap);
        }

    }

}
