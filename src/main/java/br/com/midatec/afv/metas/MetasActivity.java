/*
 * Dashboard screen for sales goals: three line charts, two pie charts and many text values, filled
 * by MetasPresenter through the MetasView callbacks below. onCreate binds the pie charts, attaches
 * the presenter and starts a search, either the initial one or one rebuilt from the saved
 * representative and period. The filter menu opens DialogFiltroMetas, whose onFilter callback
 * stores the chosen period and searches again. Tapping a point on any line chart opens
 * AbcProdutoListActivity with the presenter's current representative and month count. onStop calls
 * resetTask on the presenter.
 */
package br.com.midatec.afv.metas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.dashboard.PiePercentFormatter;
import br.com.midatec.afv.dashboard.abc.model.ItemAbc;
import br.com.midatec.afv.metas.filtro.DialogFiltroMetas;
import br.com.midatec.afv.produto.abc.AbcProdutoListActivity;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.ViewUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MetasActivity extends BaseAppCompactActivity implements MetasView, DialogFiltroMetas.OnFilterListener {

    /**
     * Bundle keys for the representative and period kept across recreation, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVE_REP = "save_rep";
    private static final String SAVE_PERIODO = "save_periodo";
    /**
     * Period value used on first launch, and on restore when no filter was saved.
     */
    private static final int INITAL_SEARCH = 0;
    
    //Pie Chart
    private PieChart mChartCliente, mChartFinanceiro;

    //Filtro
    private FiltroSpinner mFiltro;

    //Presenter
    private MetasPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metas);

        bindToolbar();
        bindElements();

        // The presenter is attached before any buscaDados call because it reports results back
        // through this view.
        if(mPresenter == null) mPresenter = new MetasPresenter();
        mPresenter.attachView(this);

        if (savedInstanceState != null) {
            // On recreation the saved filter is restored first so the search below can take its
            // period value, falling back to INITAL_SEARCH when none was saved.
            mFiltro = savedInstanceState.getParcelable(SAVE_PERIODO);
            mPresenter.buscaDados((Representante) savedInstanceState.getParcelable(SAVE_REP),
                    mFiltro == null ? INITAL_SEARCH : mFiltro.getValor());
        }else{
            // A fresh start uses the single-argument overload, so no representative is passed.
            mPresenter.buscaDados(INITAL_SEARCH);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filtro, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter's current representative is saved so a recreated screen searches the same
        // selection.
        outState.putParcelable(SAVE_REP, mPresenter.getRepresentante());
        outState.putParcelable(SAVE_PERIODO, mFiltro);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_filter){
            // The dialog opens preloaded with the current period and representative.
            DialogFiltroMetas dialog = DialogFiltroMetas.newInstance(mFiltro, mPresenter.getRepresentante());
            // Registers this activity so the dialog's choice arrives in onFilter.
            dialog.onAttachListener(this);
            dialog.showDialog(getSupportFragmentManager());
        }

        // The superclass result is returned even when the filter item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPresenter.resetTask();
    }

    @Override
    public void onFilter(Representante representante, FiltroSpinner filtro) {
        mFiltro = filtro;
        // A null filter is sent as period -1; otherwise the filter's own value is used.
        mPresenter.buscaDados(representante, filtro != null ? filtro.getValor() : -1);
    }

    /** MetasView implementation */
    @Override
    public void showLoad(@StringRes int message) {
        super.showLoad(message);
    }

    @Override
    public void hideLoad() {
        super.hideLoad();
    }

    @Override
    public void showToast(@StringRes int message) {
        GuaDialog.showToast(this, message);
    }

    @Override
    public Context getContext() {
        // Returns the activity itself; the chart listeners below use it to build and start
        // intents.
        return this;
    }

    @Override
    public void setDataClientes(LineData lineData) {
        LineChart lineChart = (LineChart)findViewById(R.id.chart_clientes);
        // Styling is applied again on every data delivery, and the selection listener is replaced
        // each time.
        setConfig(lineChart);

        lineChart.setData(lineData);
        lineChart.invalidate();
        // Any selected point opens the same list; the entry and highlight are ignored, so only the
        // tipo sent differs between the three charts.
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Intent it = new Intent(getContext(),AbcProdutoListActivity.class);
                // The tipo is passed under the key extra_title, here CLIENTE.
                it.putExtra("extra_title", ItemAbc.Tipo.CLIENTE);
                // Representative and month count are read from the presenter at tap time, so they
                // reflect the latest filter rather than the one active when the data arrived.
                it.putExtra("extra_representante", mPresenter.getRepresentante());
                it.putExtra("extra_quantidade_meses", mPresenter.getQuantidadeMeses());
                getContext().startActivity(it);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    @Override
    public void setDataProdutos(LineData lineData) {
        LineChart lineChart = (LineChart)findViewById(R.id.chart_produtos);
        setConfig(lineChart);

        lineChart.setData(lineData);
        lineChart.invalidate();
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Intent it = new Intent(getContext(), AbcProdutoListActivity.class);
                // Same as the clients chart, but with tipo PRODUTO.
                it.putExtra("extra_title", ItemAbc.Tipo.PRODUTO);
                it.putExtra("extra_representante", mPresenter.getRepresentante());
                it.putExtra("extra_quantidade_meses", mPresenter.getQuantidadeMeses());
                getContext().startActivity(it);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    @Override
    public void setDataRepresentantes(LineData lineData) {
        LineChart lineChart = (LineChart)findViewById(R.id.chart_representantes);
        setConfig(lineChart);

        lineChart.setData(lineData);
        lineChart.invalidate();
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Intent it = new Intent(getContext(), AbcProdutoListActivity.class);
                // Same as the clients chart, but with tipo REPRESENTANTE.
                it.putExtra("extra_title", ItemAbc.Tipo.REPRESENTANTE);
                it.putExtra("extra_representante", mPresenter.getRepresentante());
                it.putExtra("extra_quantidade_meses", mPresenter.getQuantidadeMeses());
                getContext().startActivity(it);
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    @Override
    public void setClientesAtivos(String clientesAtivos) {
        // Each of these setters writes an already formatted string into its TextView through
        // ViewUtil.
        ViewUtil.setValue(clientesAtivos, findViewById(R.id.text_clientes_ativos));
    }

    @Override
    public void setClientesInativos(String clientesAtivos) {
        // The parameter is named clientesAtivos, but the value goes to the inactive clients field.
        ViewUtil.setValue(clientesAtivos, findViewById(R.id.text_clientes_inativos));
    }

    @Override
    public void setClientesNovos(String clientesAtivos) {
        ViewUtil.setValue(clientesAtivos, findViewById(R.id.text_clientes_novos));
    }

    @Override
    public void setClientesSemiAtivos(String clientesAtivos) {
        ViewUtil.setValue(clientesAtivos, findViewById(R.id.text_clientes_semi_ativo));
    }

    @Override
    public void setClientesTotal(String clientesAtivos) {
        ViewUtil.setValue(clientesAtivos, findViewById(R.id.text_clientes_total));
    }

    @Override
    public void setPieChartClientes() {
        // Applies styling only; the slices come from setPieDataSetClientes.
        setPropertiesChart(mChartCliente);
    }

    @Override
    public void setPieChartFinanceiro() {
        setPropertiesChart(mChartFinanceiro);
    }

    @Override
    public void setPieDataSetFinanceiro(ArrayList<PieEntry> pieEntries, List<Integer> colors) {
        // The data set has an empty label, 3 of spacing between slices and a 5 shift for a
        // selected slice.
        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        // Colors come from the presenter, typically the lists returned by getOneColor or
        // getTwoColors.
        dataSet.setColors(colors);

        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new PiePercentFormatter());
        pieData.setValueTextSize(13f);
        pieData.setValueTextColor(Color.WHITE);
        // No invalidate is called here, so the redraw depends on the caller or a later chart
        // update.
        mChartFinanceiro.setData(pieData);
    }

    @Override
    public void setPieDataSetClientes(ArrayList<PieEntry> pieEntries) {
        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        // Colors are matched to entries by position: new, active, semi-active, inactive. The
        // presenter must add the entries in that order, and the library cycles the list if there
        // are more than four entries.
        dataSet.setColors(Arrays.asList(
                ContextCompat.getColor(this, R.color.indicadorNovo),
                ContextCompat.getColor(this, R.color.indicadorAtivo),
                ContextCompat.getColor(this, R.color.indicadorSemiAtivo),
                ContextCompat.getColor(this, R.color.incadorInativo))
        );

        // Only the client pie gets a styled legend: a horizontal row centered under the chart.
        Legend l = mChartCliente.getLegend();
        l.setTextSize(12f);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

        PieData pieData = new PieData(dataSet);
        pieData.setValueFormatter(new PiePercentFormatter());
        pieData.setValueTextSize(13f);
        pieData.setValueTextColor(Color.WHITE);
        mChartCliente.setData(pieData);
    }

    @Override
    public List<Integer> getOneColor() {
        // Single green color, for a financial pie with one slice.
        return Collections.singletonList(ContextCompat.getColor(this, R.color.green_dark));
    }

    @Override
    public List<Integer> getTwoColors() {
        // Red then green: the first entry is drawn red and the second green.
        return Arrays.asList(
                ContextCompat.getColor(this, R.color.red_dark),
                ContextCompat.getColor(this, R.color.green_dark)
        );
    }

    @Override
    public void setFinanceiraTitulosAtrasados(String titulosVencidos) {
        ViewUtil.setValue(titulosVencidos, findViewById(R.id.text_financeiro_vencidos));
    }

    @Override
    public void setFinanceiraTotalTitulos(String totalTitulos) {
        ViewUtil.setValue(totalTitulos, findViewById(R.id.text_financeiro_total));
    }

    @Override
    public void setItensQuantidade(String itensTotal) {
        ViewUtil.setValue(itensTotal, findViewById(R.id.text_itens_venda));
    }

    @Override
    public void setItensTotal(String itensTotalOrdem) {
        ViewUtil.setValue(itensTotalOrdem, findViewById(R.id.text_itens_total));
    }

    @Override
    public void setItensTotalOrdem(String itensTotalOrdem) {
        ViewUtil.setValue(itensTotalOrdem, findViewById(R.id.text_itens_ticket));
    }

    @Override
    public void setPositivados(String positivados) {
        ViewUtil.setValue(positivados, findViewById(R.id.text_itens_positivacao));
    }

    @Override
    public void setItensMixOrdens(String itensMixOrdens) {
        ViewUtil.setValue(itensMixOrdens, findViewById(R.id.text_itens_ordens));
    }

    @Override
    public void setItensMixCliente(String itensMixCliente) {
        ViewUtil.setValue(itensMixCliente, findViewById(R.id.text_itens_mixcliente));
    }

    @Override
    public void showEmptyClientes(boolean b) {
        // true shows the empty message; false uses GONE, so the view takes no space in the layout.
        findViewById(R.id.text_empty_clientes).setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showEmptyTitulos(boolean b) {
        findViewById(R.id.text_empty_titulos).setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(String title, String errorMessage) {
        GuaDialog.showAlertaOk(this, title, errorMessage);
    }

    @Override
    public void showError(@StringRes int title, String errorMessage) {
        GuaDialog.showAlertaOk(this, title, errorMessage);
    }

    @Override
    public void showError(@StringRes int title, @StringRes int errorMessage) {
        GuaDialog.showAlertaOk(this, title, errorMessage);
    }

    @Override
    public void showToast(String errorMensage) {
        GuaDialog.showToast(this, errorMensage);
    }

    /** Help Methods */
    private void bindElements(){
        // Must run after setContentView, and before the presenter calls setPieChart or
        // setPieDataSet, which use these fields.
        mChartCliente = (PieChart) findViewById(R.id.chart_cliente);
        mChartFinanceiro = (PieChart) findViewById(R.id.chart_financeiro);
    }

    private void setPropertiesChart(PieChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setEntryLabelTextSize(12f);
        chart.setDrawHoleEnabled(true);
        // Passing null clears any highlighted slice left from earlier data.
        chart.highlightValues(null);
        chart.setDrawEntryLabels(false);
        // Radii are percentages of the pie radius, so a 40 hole inside a 45 transparent circle
        // leaves a 5 percent translucent ring.
        chart.setHoleRadius(40f);
        chart.setTransparentCircleRadius(45f);
    }

    private void setConfig(LineChart chart) {
        // This text stays visible until setData supplies data.
        chart.setNoDataText(getContext().getString(R.string.load_data));
        chart.setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        // Reserves extra space to the right of the plot area.
        chart.setExtraRightOffset(35f);
        chart.getDescription().setEnabled(false);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        // A tap up to 300 away from the nearest point still highlights it, which fires the
        // listener that opens the list.
        chart.setMaxHighlightDistance(300);

        Legend l = chart.getLegend();
        // Legend, X axis and right axis are all hidden, leaving only the left Y axis labels.
        l.setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setEnabled(false);

        chart.getAxisRight().setEnabled(false);

        // The font is loaded from assets on every call, so Roboto-Bold.ttf must be present in the
        // app's assets.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Bold.ttf");
        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setLabelPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisLeft.setDrawGridLines(false);
        // The Y axis is pinned at zero so the lines rise from a zero baseline instead of an
        // auto-fitted minimum.
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setTextSize(10f);
        yAxisLeft.setTypeface(tf);
    }

}
