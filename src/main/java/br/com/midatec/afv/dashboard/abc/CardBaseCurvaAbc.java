/*
 * Drives a dashboard card that loads an ABC curve for one type (clients, products or sales reps)
 * and draws it as a three-segment line chart. A subclass supplies the type through
 * getListCurvaAbc, which onBindView calls after it looks up the card's views. getCurvaAbcPorTipo
 * then starts a CurvaAbcTaskFragment whose listener toggles the spinner and passes the result list
 * through setList to mountGraph. mountGraph tags each item A, B or C by cumulative percentage and
 * plots the class counts. On Android KitKat and lower, the product type shows a static graphic and
 * an expand button instead of loading the chart.
 */
package br.com.midatec.afv.dashboard.abc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.dashboard.BaseViewHolder;
import br.com.midatec.afv.dashboard.CardItem;
import br.com.midatec.afv.dashboard.abc.model.ItemAbc;
import br.com.midatec.afv.metas.task.CurvaAbcTaskFragment;
import br.com.midatec.afv.produto.abc.AbcProdutoListActivity;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.ViewUtil;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CardBaseCurvaAbc extends BaseViewHolder {
    private ContentLoadingProgressBar progress;
    private LineChart mChart;
    /**
     * Type of the latest request; the chart tap handler reads it, and getCurvaAbcPorTipo compares
     * it with the new type to decide whether to finish the running task.
     */
    private ItemAbc.Tipo mTipo;
    private ImageView mOpenCurvaAbc;
    private ImageView graficoAbc;
    private TextView textViewX;
    private TextView textViewY;
    private TextView verGraficoTxtView;
    private boolean isDataLoaded;
    private boolean isDataRequested;

    public CardBaseCurvaAbc(View itemView, Context context) {
        super(itemView, context);
    }

    /**
     * Expects a non-empty list, since setList sends null and empty results elsewhere. Item order
     * decides the classes, because each item is judged by the percentage accumulated before it is
     * added.
     */
    private void mountGraph(ArrayList<ItemAbc> list) {
        int zCount = 0;
        int aCount = 0, bCount = 0, cCount = 0;
        // Cumulative-percentage limits that end class A and class B, and the top of the chart.
        int a = 80, b = 95, c = 100;
        double percentualAcumulado = 0;
        int listSize = list.size();
        setConfig();

        // Classifies items into A (up to 80%), B (up to 95%) and C (remaining or zero value)
        for (int i = 0; i < listSize; i++) {
            ItemAbc itemAbc = list.get(i);

            // Worked example: percentages 50, 30, 10, 6, 4 give accumulated values 0, 50, 80, 90,
            // 96 before each item, so the items become A, A, A, B, C, with 80 still counting as A.
            // An item with value 0 is C wherever it sits, though its percentage is still added.
            if (itemAbc.getValor() == 0 || percentualAcumulado >= b) {
                itemAbc.setRange("C");
                cCount++;
                percentualAcumulado += itemAbc.getPercentual();

            } else {
                if (percentualAcumulado <= a) {
                    aCount++;
                    percentualAcumulado += itemAbc.getPercentual();
                    itemAbc.setRange("A");
                } else if (percentualAcumulado > a && percentualAcumulado < b) {
                    bCount++;
                    percentualAcumulado += itemAbc.getPercentual();
                    itemAbc.setRange("B");
                }
            }
        }

        // Each class is one segment: A runs from (0,0) to (aCount,80), B continues to
        // (aCount+bCount,95) and C to the total count at 100. The x axis counts items and the y
        // axis is the cumulative percentage; only each end point carries a label string.
        List<Entry> listA = Arrays.asList(
            new Entry(0, 0),
            new Entry(aCount, a, formatString(aCount, getPercentual(listSize, aCount)))
        );

        List<Entry> listB = Arrays.asList(
            new Entry(aCount, a),
            new Entry(zCount = (aCount + bCount), b, formatString(bCount, getPercentual(listSize, bCount)))
        );

        List<Entry> listC = Arrays.asList(
            new Entry(zCount, b),
            new Entry(zCount + cCount, c, formatString(cCount, cCount == 0 ? 0 : (100 - (getPercentual(listSize, aCount) + getPercentual(listSize, bCount)))))
        );
        LineDataSet dataSet1 = new LineDataSet(listA, "");
        dataSet1.setColor(ContextCompat.getColor(getContext(), R.color.colorRedDash));
        setDataSet(dataSet1);

        LineDataSet dataSet2 = new LineDataSet(listB, "");
        dataSet2.setColor(ContextCompat.getColor(getContext(), R.color.colorOrangeDash));
        setDataSet(dataSet2);

        LineDataSet dataSet3 = new LineDataSet(listC, "");
        dataSet3.setColor(ContextCompat.getColor(getContext(), R.color.colorGreenDash));
        setDataSet(dataSet3);

        LineData chartData = new LineData(dataSet1, dataSet2, dataSet3);
        chartData.setDrawValues(true);
        mChart.setData(chartData);
        // Tapping any point opens the ABC list with the card's current type, unlike the expand
        // button, which always passes PRODUTO.
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                Intent intent = new Intent(itemView.getContext(), AbcProdutoListActivity.class);
                intent.putExtra("extra_title", mTipo);
                itemView.getContext().startActivity(intent);
            }

            @Override
            public void onNothingSelected() {

            }
        });
        mChart.invalidate();
    }

    private void setConfig() {
        mChart.setExtraRightOffset(35f);
        mChart.getDescription().setEnabled(false);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        mChart.setMaxHighlightDistance(300);
        mChart.getLegend().setEnabled(false);
        mChart.getXAxis().setEnabled(false);
        mChart.getAxisRight().setEnabled(false);
        // Loaded from the app's assets each time the chart is built.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Bold.ttf");

        YAxis yAxis = mChart.getAxisLeft();
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setDrawGridLines(false);
        yAxis.setAxisMinimum(0f);
        yAxis.setTextSize(10f);
        yAxis.setTypeface(typeface);
    }

    private String formatString(int qntd, int percent) {
        return qntd + " (" + FormatUtil.toPercent(percent) + ")";
    }

    /**
     * Truncates toward zero, so 1 of 3 gives 33. total is never zero here, because mountGraph only
     * runs on a non-empty list.
     */
    private int getPercentual(int total, double d) {
        return (int) ((d / total) * 100);
    }

    /**
     * Requires the card's context to be a GuaMainActivity, or the cast fails; its support fragment
     * manager hosts the task fragment.
     */
    private GuaMainActivity getFragmentManager() {
        return (GuaMainActivity) getContext();
    }

    private TaskFragment mTask;

    abstract void getListCurvaAbc();

    /**
     * Needs onBindView to have looked up the views, since hideXYItems uses the legend text views
     * without a null check. A still-running task of the same type is finished before anything
     * else.
     */
    public void getCurvaAbcPorTipo(ItemAbc.Tipo tipo) {
        if (mTask != null && mTask.isRunning() && mTipo == tipo) {
            mTask.finish(getFragmentManager().getSupportFragmentManager());
        }
        if (mTipo != tipo) {
            mTipo = tipo;
        }
        // On KitKat and lower, products skip loading: the legends are hidden, the static graphic,
        // its caption and the expand button are shown, the spinner is hidden and no task is
        // started.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && tipo.equals(ItemAbc.Tipo.PRODUTO)){
            hideXYItems(true);
            if (verGraficoTxtView != null) verGraficoTxtView.setVisibility(View.VISIBLE);
            if (graficoAbc != null) graficoAbc.setVisibility(View.VISIBLE);
            if (mOpenCurvaAbc != null) mOpenCurvaAbc.setVisibility(View.VISIBLE);
            if (progress != null) progress.hide();
            return;
        }
        hideXYItems(false);
        if (verGraficoTxtView != null) verGraficoTxtView.setVisibility(View.GONE);
        if (graficoAbc != null) graficoAbc.setVisibility(View.GONE);
        if (mOpenCurvaAbc != null) mOpenCurvaAbc.setVisibility(View.GONE);
        if (mTask != null && mTask.isRunning() && mTipo == tipo) {
            mTask.finish(getFragmentManager().getSupportFragmentManager());
        }
        if (mTipo != tipo) {
            mTipo = tipo;
        }

        // The result arrives in onSuccess as an ArrayList of ItemAbc.
        mTask = CurvaAbcTaskFragment.newInstance(tipo,null, -1);
        mTask.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public void onBegin(int taskId) {
                showLoad(true);
            }

            @Override
            public void onUpdate(Progress progressStage, Progress progressTotal) {

            }

            @Override
            public void onSuccess(int taskId, Object resultData) {
               // The result is cast without a check; a null or empty list shows the no-data text
               // instead of a chart.
               setList((ArrayList<ItemAbc>) resultData);
                showLoad(false);
            }

            @Override
            public Context getmContext() {
                return getContext();
            }

            @Override
            public void onError(int taskId, Exception e) {
                showLoad(false);
            }

            // Hides the spinner and calls finish on the ended task through the activity's fragment
            // manager.
            @Override
            public void onFinish(TaskFragment task) {
                showLoad(false);
               task.finish(getFragmentManager().getSupportFragmentManager());
            }
        });

        // The task fragment is added under the tag BUSCA_CURVA; commit schedules the transaction
        // rather than running it at once.
        getFragmentManager().getSupportFragmentManager().beginTransaction()
                .add(mTask, "BUSCA_CURVA")
                .commit();
    }

    private void hideXYItems(boolean hide) {
        if (hide) {
            textViewX.setVisibility(View.GONE);
            textViewY.setVisibility(View.GONE);
        }
        else {
            textViewX.setVisibility(View.VISIBLE);
            textViewY.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels only a task that is still running; a null or stopped task is left alone.
     */
    public void resetTask() {
        if (mTask != null && mTask.isRunning()) {
            mTask.cancel();
        }
    }

    /**
     * Writes the two axis captions into the same text views that hideXYItems shows and hides.
     */
    protected void setLegendas(String primeiroCampo, String segundoCampo) {
        ViewUtil.setValue(primeiroCampo, itemView.findViewById(R.id.tx_legenda_item_x));
        ViewUtil.setValue(segundoCampo, itemView.findViewById(R.id.tx_legenda_item_y));
    }

    /**
     * Swaps the spinner and the chart, so each call leaves exactly one of them visible.
     */
    private void showLoad(boolean show) {
        if (show) {
            progress.show();
            mChart.setVisibility(View.GONE);
        } else {
            progress.hide();
            mChart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view lookups must come before getListCurvaAbc, because the load request touches the
     * legend, image and chart views at once.
     */
    @Override
    protected void onBindView(CardItem item) {
        progress = itemView.findViewById(R.id.progress_bar);
        mChart = itemView.findViewById(R.id.chart1);
        mOpenCurvaAbc = itemView.findViewById(R.id.img_btn_expandir);
        graficoAbc = itemView.findViewById(R.id.grafico_curva_abc);
        textViewX = itemView.findViewById(R.id.tx_legenda_item_x);
        textViewY = itemView.findViewById(R.id.tx_legenda_item_y);
        verGraficoTxtView = itemView.findViewById(R.id.tx_ver_grafico);

        getListCurvaAbc();

        mOpenCurvaAbc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(itemView.getContext(), AbcProdutoListActivity.class);
                intent.putExtra("extra_title", ItemAbc.Tipo.PRODUTO);
                itemView.getContext().startActivity(intent);
            }
        });
    }

    private void setList(ArrayList<ItemAbc> resultData) {
        if (resultData == null || resultData.isEmpty()) {
            mChart.setNoDataText(getContext().getString(R.string.chart_no_data));
            mChart.setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            mChart.clear();
        } else {
            mountGraph(resultData);
        }
    }

    /**
     * Shared style for all three segments. The formatter prints the entry's attached label string,
     * so start points, which carry none, show no value.
     */
    private void setDataSet(LineDataSet dataSet) {
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setCircleRadius(150);
        dataSet.setValueTextColor(ContextCompat.getColor(this.getContext(), R.color.graPrimary));
        dataSet.setDrawFilled(true);
        dataSet.setDrawCircles(true);
        dataSet.setHighlightEnabled(true);
        dataSet.setValueTextSize(12f);
        dataSet.setLineWidth(4f);

        IValueFormatter entryFormatter = new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (entry.getData() == null) return "";
                return entry.getData().toString();
            }
        };

        dataSet.setValueFormatter(entryFormatter);
    }
}
