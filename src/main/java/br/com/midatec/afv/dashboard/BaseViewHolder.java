/*
 * Base for the dashboard's card view holders. onBind fills the shared title view, then hands the
 * item to each subclass's onBindView. Pie chart cards call mountPieChart to style the chart and
 * setPieDataSet to load slices and colors. setText and showSemRegistros let subclasses fill
 * optional views and show the no-records view.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

import br.com.midatec.afv.R;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private final Context mContext;

    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Styling only, with no data: callers run it before setPieDataSet. The hole radius of 40 and
     * the transparent circle of 45 leave a thin translucent ring around the hole, and
     * highlightValues(null) clears any slice left selected when a holder is recycled.
     */
    void mountPieChart(PieChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setEntryLabelTextSize(12f);

        chart.setDrawHoleEnabled(true);

        Legend l = chart.getLegend();
        l.setFormSize(14f);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        chart.highlightValues(null);
        chart.setDrawEntryLabels(false);

        chart.setHoleRadius(40f);
        chart.setTransparentCircleRadius(45f);
    }

    /**
     * The title is set only when the layout has R.id.title and the item has a title, so cards
     * without a title view bind without failing.
     */
    protected void onBind(CardItem item){
        TextView tvTitle = itemView.findViewById(R.id.title);
        if (tvTitle != null && item.getTitle() != null) {
            tvTitle.setText(item.getTitle());
        }
        onBindView(item);
    }

    protected abstract void onBindView(CardItem item);

    /**
     * colors is applied by index to entries, so both lists must be the same length and in the same
     * order. The data set label is empty.
     */
    void setPieDataSet(PieChart chart, ArrayList<PieEntry> entries, List<Integer> colors) {
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PiePercentFormatter());
        data.setValueTextSize(13f);
        data.setValueTextColor(Color.WHITE);

        chart.setData(data);
    }

    /**
     * Silently skips views that are not TextViews and null values, leaving the old text in place;
     * numbers are shown through toString, e.g. 42 becomes "42".
     */
    protected void setText(View view, Object text) {
        if (view instanceof TextView) {
            if (text != null) {
                ((TextView) view).setText(text.toString());
            }
        }
    }

    /**
     * Unlike onBind, this does not check for a missing R.id.title view before setting the text.
     */
    public void setTitle(int idString) {
        TextView tvTitle = itemView.findViewById(R.id.title);
        tvTitle.setText(idString);
    }

    /**
     * Only makes the no-records include visible; layouts without it are left as they are.
     */
    public void showSemRegistros() {
        View txvSemRegistro = itemView.findViewById(R.id.include_sem_registro);
        if (txvSemRegistro != null) {
            txvSemRegistro.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        TextView tvTitle = itemView.findViewById(R.id.title);
        tvTitle.setText(title);
    }

}
