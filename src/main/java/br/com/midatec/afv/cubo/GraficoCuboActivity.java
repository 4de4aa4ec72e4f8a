/*
 * Draws a bar chart of sale values from a list of ItemCubo parcelables passed in the launching
 * intent. onCreate turns the list into (description, sale value) pairs. createChart makes one bar
 * per pair at x equal to its position and stores the description under that position in map.
 * configGrafh then sets up the axes and a marker whose formatter reads descriptions back from the
 * same map. The x axis is switched off, so a bar's description is shown only through the marker.
 */
package br.com.midatec.afv.cubo;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemCubo;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.view.DifferentColorsUtils;
import br.com.midatec.util.view.XYMarkerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class GraficoCuboActivity extends BaseAppCompactActivity {

    /**
     * Intent extra key holding the ArrayList of ItemCubo parcelables to chart.
     */
    public static final String EXTRA_DADOS = "extra_dados";
    private BarChart chart;
    // bar index -> label shown by the marker
    private HashMap<Integer, String> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grafico_cubo);

        // chart must be assigned before createChart, because configGrafh and setData both use it.
        chart = findViewById(R.id.chart1);

        setTransparentStatusBar();
        changeColorBackArrow();

        // Pair order follows the intent list, and that order fixes the left-to-right bar order.
        List<Pair<String, Double>> dados = transformList();
        createChart(dados);
    }

    private void createChart(List<Pair<String, Double>> dados) {
        List<BarEntry> values = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        Random random = new Random();

        // index is both the bar's x value and its key in map: the first pair becomes bar 0 and map
        // key 0, the second bar 1 and key 1, and so on.
        int index=0;
        for (Pair<String,Double> dado : dados) {
            BarEntry entry = new BarEntry(index, dado.second.floatValue());
            values.add(entry);
            // random.nextInt(255 + 20) yields 0..274 and is handed to the shared color helper, so
            // bar colors can change between runs.
            colors.add(Color.parseColor(DifferentColorsUtils.getInstance().getNextColor(random.nextInt(255 + 20))));
            map.put(index, dado.first);
            index++;
        }

        // The empty label is never seen, because the legend is disabled in configGrafh.
        BarDataSet set1 = new BarDataSet(values, "");
        set1.setColors(colors);
        set1.setValueTextSize(12);
        // Bound to the left axis, the one that formats its labels as currency.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Runs only after the loop has filled map, so the marker's formatter, which holds this
        // same map instance, finds every bar's label.
        configGrafh();

        BarData data = new BarData(set1);
        chart.setData(data);
    }

    private void configGrafh() {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);
        // MPAndroidChart stops drawing per-bar value labels once more than 60 entries are visible.
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        // With the x axis disabled, no bar labels are drawn under the bars; the settings above it
        // do not bring them back.
        xAxis.setEnabled(false);

        final MyValueFormatter mvf = new MyValueFormatter();

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setLabelCount(8, false);
        // Only the left axis gets the currency formatter; the right axis keeps the library's
        // default number labels.
        leftAxis.setValueFormatter(mvf);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Both axes start at zero, and spaceTop 15 leaves 15% headroom above the tallest bar.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        // The marker shows a bar's description by mapping its x value through LegendAxisFormatter.
        MarkerView markerView = new XYMarkerView(this, new LegendAxisFormatter(map));
        markerView.setChartView(chart);
        chart.setMarker(markerView);
    }

    /**
     * Turns a bar's x value back into its description by truncating it to int and looking it up in
     * the shared map: 2.0f becomes key 2, the third item's description. A value with no key yields
     * null.
     */
    class LegendAxisFormatter implements IAxisValueFormatter {

        private final HashMap<Integer, String> mMap;

        public LegendAxisFormatter(HashMap<Integer, String> map) {
            mMap = map;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return mMap.get((int) value);
        }
    }

    /**
     * Formats axis values as money through FormatUtil.toDecimalCifrao.
     */
    private class MyValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return FormatUtil.toDecimalCifrao(value);
        }
    }

    /**
     * Returns null when the intent carries no list under EXTRA_DADOS; otherwise it returns one
     * (description, sale value) pair per item.
     */
    private List<Pair<String, Double>> transformList() {
        if (((ArrayList) getIntent().getExtras().getParcelableArrayList(EXTRA_DADOS)) == null) return null;
        ArrayList<ItemCubo> itens = getIntent().getExtras().getParcelableArrayList(EXTRA_DADOS);
        List<Pair<String, Double>> list = new ArrayList<>();
        for (ItemCubo item : itens) {
            list.add(new Pair<String, Double>(item.getDescricao(), item.getValorVenda()));
        }
        return list;
    }

    /**
     * Tints the back-arrow drawable with the header text color; SRC_ATOP keeps the arrow's shape
     * and replaces its color. This requires a support action bar to be present.
     */
    private void changeColorBackArrow() {
        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_24dp);
        backArrow.setColorFilter(ContextCompat.getColor(this, R.color.texto_cabecalhos), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
    }
}
