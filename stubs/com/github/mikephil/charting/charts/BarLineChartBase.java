/*
 * Maps values to pixels and draws axes, labels and grid itself before handing the plot area to
 * drawSeries. The drag, scale, pinch-zoom and double-tap flags are stored, but nothing reads them,
 * while the library's chart zooms and drags on gestures.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart v3.0's BarLineChartBase (no registry here serves MPAndroidChart): a
 * chart with an x axis and two value axes. It maps values to pixels over the data's range (from the
 * axis minimum when one is set, with the axis' room on top), draws the axes, labels and grid, and
 * leaves the data to the line and bar charts. Zoom and drag are not done; their settings are kept.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    private boolean drawGridBackground;
    protected RectF plot = new RectF();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Lowest x shown; bar charts widen it by half a bar. */
    protected float getXChartMin() {
        return mData.getXMin();
    }

    protected float getXChartMax() {
        return mData.getXMax();
    }

    @Override
    public float getYChartMin() {
        if (mData == null) {
            return 0f;
        }
        Float min = axisLeft.getAxisMinimum();
        // Without an axis minimum, the floor is min(0, data minimum), with no space below. The
        // library's YAxis starts at the data minimum less its spaceBottom share (10 % by default)
        // of the range, so an all-positive series does not start at zero there.
        return min != null ? min : Math.min(0f, mData.getYMin());
    }

    @Override
    public float getYChartMax() {
        if (mData == null) {
            return 0f;
        }
        float min = getYChartMin();
        float max = Math.max(mData.getYMax(), min);
        float range = max - min == 0 ? 1f : max - min;
        return max + range * axisLeft.getSpaceTop() / 100f;
    }

    protected float pixelX(float x) {
        float min = getXChartMin();
        float max = getXChartMax();
        float range = max - min == 0 ? 1f : max - min;
        return plot.left + (x - min) / range * plot.width();
    }

    protected float pixelY(float y) {
        float min = getYChartMin();
        float max = getYChartMax();
        float range = max - min == 0 ? 1f : max - min;
        return plot.bottom - (y - min) / range * plot.height();
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        textPaint.setTextSize(dp(axisLeft.getTextSize()));
        float leftLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()
                && axisLeft.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART
                ? widestLabel(axisLeft) + dp(4) : 0;
        float rightLabels = axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()
                && axisRight.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART
                ? widestLabel(axisRight) + dp(4) : 0;
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? textPaint.getTextSize() + dp(4) : 0;
        boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        plot = new RectF(content.left + leftLabels, content.top + (xOnTop ? xLabels : 0),
                content.right - rightLabels, content.bottom - (xOnTop ? 0 : xLabels));

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        drawYAxis(canvas, axisLeft, plot.left, leftLabels > 0);
        drawYAxis(canvas, axisRight, plot.right, rightLabels > 0);
        drawXAxis(canvas, xOnTop);
        drawSeries(canvas);
    }

    private float widestLabel(YAxis axis) {
        float widest = 0;
        for (float v : labelValues(axis)) {
            widest = Math.max(widest, textPaint.measureText(axis.getFormattedLabel(v)));
        }
        return widest;
    }

    private float[] labelValues(YAxis axis) {
        int count = axis.getLabelCount();
        float min = getYChartMin();
        float max = getYChartMax();
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            // Exactly labelCount labels, spread evenly from the minimum to the top. For example,
            // with a range of 0 to 110 and 6 labels they fall at 0, 22, 44 and so on. The library
            // rounds the interval to a readable step instead.
            values[i] = min + (max - min) * i / (count - 1);
        }
        return values;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, boolean outside) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(axis.getAxisLineColor());
        canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTypeface(axis.getTypeface());
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        textPaint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (float v : labelValues(axis)) {
            float y = pixelY(v);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                float tx = left == outside ? x - dp(4) : x + dp(4);
                if (!left) {
                    tx = outside ? x + dp(4) : x - dp(4);
                    textPaint.setTextAlign(outside ? Paint.Align.LEFT : Paint.Align.RIGHT);
                }
                canvas.drawText(axis.getFormattedLabel(v), tx, y + textPaint.getTextSize() / 3f, textPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas, boolean onTop) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float y = onTop ? plot.top : plot.bottom;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(plot.left, y, plot.right, y, paint);
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTypeface(xAxis.getTypeface());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        float min = (float) Math.ceil(mData.getXMin() / step) * step;
        int guard = 0;
        // One x label per granularity step from the first multiple of the step at or above the
        // data minimum, capped at 500. The library thins the labels down to roughly its label
        // count.
        for (float v = min; v <= mData.getXMax() && guard < 500; v += step, guard++) {
            float x = pixelX(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                float ty = onTop ? plot.top - dp(4) : plot.bottom + textPaint.getTextSize() + dp(2);
                canvas.drawText(xAxis.getFormattedLabel(v), x, ty, textPaint);
            }
        }
    }

    /** Draws the data sets inside {@link #plot}. */
    protected abstract void drawSeries(Canvas canvas);

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y, float maxDistancePx) {
        Highlight best = null;
        double bestDistance = maxDistancePx;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            DataSet<?> set = mData.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] pos = entryPosition(s, e);
                double d = Math.hypot(pos[0] - x, pos[1] - y);
                if (d <= bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    /** Pixel position of an entry of the given data set (for bars: the top of the bar). */
    protected float[] entryPosition(int dataSetIndex, Entry e) {
        return new float[]{pixelX(e.getX()), pixelY(e.getY())};
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        Entry e = entryFor(h);
        return e == null ? null : entryPosition(h.getDataSetIndex(), e);
    }
}
