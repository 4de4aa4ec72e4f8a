/*
 * Lays every bar out over a fixed 0.85 group width shared among the data sets. It always widens
 * the x range by half a unit on each side, where the library widens it only when fitBars is on.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart v3.0's BarChart (no registry here serves MPAndroidChart): one bar per
 * entry, from zero to its value, bars of several data sets at one x side by side, each in its
 * entry's colour, with the formatted value above (or inside) the bar.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private static final float GROUP_WIDTH = 0.85f;

    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    @Override
    protected float getXChartMin() {
        return mData.getXMin() - 0.5f;
    }

    @Override
    protected float getXChartMax() {
        return mData.getXMax() + 0.5f;
    }

    private RectF barRect(int dataSetIndex, Entry e) {
        float barWidth = GROUP_WIDTH / Math.max(1, mData.getDataSetCount());
        // Bars of several data sets at one x sit side by side here. The library draws them
        // overlapping unless groupBars is called.
        float left = e.getX() - GROUP_WIDTH / 2f + dataSetIndex * barWidth;
        float zero = pixelY(Math.max(getYChartMin(), 0f));
        float top = pixelY(e.getY());
        return new RectF(pixelX(left), Math.min(top, zero), pixelX(left + barWidth), Math.max(top, zero));
    }

    @Override
    protected float[] entryPosition(int dataSetIndex, Entry e) {
        RectF r = barRect(dataSetIndex, e);
        return new float[]{r.centerX(), e.getY() >= 0 ? r.top : r.bottom};
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            DataSet<?> set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                RectF r = barRect(s, e);
                if (drawBarShadow) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(r.left, plot.top, r.right, plot.bottom, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                boolean selected = highlighted != null && highlighted.getDataSetIndex() == s
                        && highlighted.getX() == e.getX() && highlighted.getY() == e.getY();
                paint.setColor(selected ? set.getHighLightColor() : set.getColor(i));
                canvas.drawRect(r, paint);
                if (set.isDrawValuesEnabled() && drawValuesAllowed()) {
                    textPaint.setTextSize(dp(set.getValueTextSize()));
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTypeface(null);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    float y = drawValueAboveBar ? r.top - dp(4) : r.top + textPaint.getTextSize() + dp(2);
                    canvas.drawText(formatValue(set, e, s), r.centerX(), y, textPaint);
                }
            }
        }
    }
}
