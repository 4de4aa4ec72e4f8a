/*
 * Draws a bar chart of every goal, comparing each target with the amount achieved, under a legend
 * of goal descriptions. onBindView loads all goals, stores the chart view in mChart and only then
 * builds the chart, because createCategoryInfoChart uses that field. With no goals, the chart is
 * hidden and the no-records state is shown. Tapping the chart opens the goals screen.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Meta;
import br.com.midatec.afv.objetivos.ObjetivosActivity;
import br.com.midatec.afv.persistence.MetaRep;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class CardObjetivosViewHolder extends BaseViewHolder {

    /**
     * Assigned in onBindView; it is null until the first bind.
     */
    private BarChart mChart;

    CardObjetivosViewHolder(View view, Context ctx) {
        super(view, ctx);
    }

    /**
     * Builds two data sets, targets and achieved amounts, that share x positions 0..n-1, so each
     * goal's two bars sit at the same index.
     */
    private void createCategoryInfoChart(List<Meta> metaList) {
        mChart.setNoDataText(getContext().getString(R.string.text_chart_no_data));
        List<BarEntry> entriesListMeta = new ArrayList<>();
        List<BarEntry> entriesListRealizado = new ArrayList<>();

        ArrayList<LegendEntry> legendList = new ArrayList<>();
        int[] DARKGREEN = getContext().getResources().getIntArray(R.array.darkGreen);
        int[] BRIGHTGREEN = getContext().getResources().getIntArray(R.array.brightGreen);

        for (int i = 0; i < metaList.size(); i++) {

            Meta meta = metaList.get(i);

            BarEntry entryMeta = new BarEntry(i, (float) meta.getValorMeta());
            entriesListMeta.add(entryMeta);

            // The legend colour cycles through the dark-green array by index, so with a 3-colour
            // array the fourth goal reuses the first colour.
            LegendEntry legendEntry = new LegendEntry(meta.getDescricao(), Legend.LegendForm.CIRCLE, 10f, 20f, null, DARKGREEN[i % DARKGREEN.length]);
            legendList.add(legendEntry);

            BarEntry entryrealizado = new BarEntry(i, (float) meta.getValorRealizado());
            entriesListRealizado.add(entryrealizado);
        }

        // The label is empty because the custom legend below replaces the labels the library would
        // generate.
        BarDataSet barDataSetMeta = new BarDataSet(entriesListMeta, "");
        barDataSetMeta.setColors(DARKGREEN);
        barDataSetMeta.setValueTextSize(12);
        barDataSetMeta.setAxisDependency(YAxis.AxisDependency.LEFT);

        BarDataSet barDataSetRealizado = new BarDataSet(entriesListRealizado,"");
        barDataSetRealizado.setColors(BRIGHTGREEN);
        barDataSetRealizado.setValueTextColor(Color.WHITE);
        barDataSetRealizado.setHighLightColor(Color.BLUE);
        barDataSetRealizado.setValueTextSize(12);
        barDataSetRealizado.setAxisDependency(YAxis.AxisDependency.LEFT);


        Legend legend = mChart.getLegend();
        // Keeps one legend entry per goal instead of one per data set.
        legend.setCustom(legendList);
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);

        mChart.getXAxis().setEnabled(false);
        mChart.getAxisLeft().setEnabled(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.getDescription().setEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDoubleTapToZoomEnabled(false);

        BarData data = new BarData(barDataSetMeta, barDataSetRealizado);
        mChart.setData(data);

        // A click anywhere on the chart opens the goals screen; it does not depend on which bar is
        // tapped.
        mChart.setOnClickListener(goToMetas());

    }

    private View.OnClickListener goToMetas() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               getContext().startActivity(new Intent(getContext(), ObjetivosActivity.class));
            }
        };
    }
    @Override
    protected void onBindView(CardItem cardItem) {
        setTitle(cardItem.getTitle());

        List<Meta> metas = MetaRep.getInstance(getContext()).getAll();
        mChart = itemView.findViewById(R.id.complexBarChart);
        // An empty list hides the chart and shows the no-records state instead of drawing an empty
        // chart.
        if(metas.isEmpty()) {
            mChart.setVisibility(View.GONE);
            showSemRegistros();
        } else {
            createCategoryInfoChart(metas);
            // Makes the chart visible again in case an earlier bind of this holder hid it.
            mChart.setVisibility(View.VISIBLE);
        }

    }
}
