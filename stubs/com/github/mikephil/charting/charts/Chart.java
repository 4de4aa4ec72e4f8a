/*
 * Keeps the chart's data and selection and draws them in onDraw. When the chart is empty it draws
 * only the no-data text. Otherwise the legend is drawn first and shrinks the content area. That
 * area is stored in the viewport handler before the subclass's drawData runs, and the marker is
 * drawn last. A tap that moves less than 10 dp asks the subclass for the nearest value, routes it
 * through highlightValue with the listener, then calls performClick.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.ChartInterface;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart v3.0's Chart (no registry here serves MPAndroidChart): a view that holds
 * its data and draws it plainly, with its legend, the no-data text while it has nothing to show, and
 * the marker over a selected value. A tap selects the nearest value (within the highlight distance)
 * and tells the {@link OnChartValueSelectedListener}; the view's click listener is called as well.
 */
public abstract class Chart<T extends ChartData<?>> extends View implements ChartInterface {

    protected T mData;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    /**
     * This description is never drawn; the library draws its text at the bottom right while it is
     * enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener selectionListener;
    private MarkerView marker;
    private float extraRightOffset;
    private float maxHighlightDistance = 500f;
    private int maxVisibleValueCount = 100;
    protected Highlight highlighted;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX;
    private float downY;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(T data) {
        mData = data;
        highlighted = null;
        invalidate();
    }

    /** Drops the data and the selection and redraws, so the no-data text shows. */
    public void clear() {
        setData(null);
    }

    public T getData() {
        return mData;
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setExtraRightOffset(float offset) {
        extraRightOffset = offset;
    }

    /** Taps farther than this (in dp) from every value select nothing. */
    public void setMaxHighlightDistance(float distanceDp) {
        maxHighlightDistance = distanceDp;
    }

    /** Value labels are left out while more entries than this are shown. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public Highlight getHighlighted() {
        return highlighted;
    }

    /**
     * Selects the given value (null clears the selection), redraws, and when asked tells the
     * selection listener.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null ? null : entryFor(h);
        highlighted = e == null ? null : h;
        invalidate();
        if (callListener && selectionListener != null) {
            if (highlighted == null) {
                selectionListener.onNothingSelected();
            } else {
                selectionListener.onValueSelected(e, highlighted);
            }
        }
    }

    /**
     * Selects the given values (the chart shows one selection, the first); null or an empty array
     * clears the selection. The selection listener is not told.
     */
    public void highlightValues(Highlight[] highs) {
        highlightValue(highs == null || highs.length == 0 ? null : highs[0], false);
    }

    /** The entry a highlight points at, or null. */
    protected Entry entryFor(Highlight h) {
        if (mData == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= mData.getDataSetCount()) {
            return null;
        }
        DataSet<?> set = mData.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX() && e.getY() == h.getY()) {
                return e;
            }
        }
        return null;
    }

    /** The value under a tap at (x, y) in view pixels, within the given distance, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y, float maxDistancePx);

    /** Draws the data inside the content area. */
    protected abstract void drawData(Canvas canvas, RectF content);

    /** Where the selected value is drawn, for the marker; null when unknown. */
    protected abstract float[] getMarkerPosition(Highlight h);

    /** Legend lines taken from the data, when no custom legend was given. */
    protected List<LegendEntry> computeLegendEntries() {
        List<LegendEntry> entries = new ArrayList<>();
        for (int i = 0; mData != null && i < mData.getDataSetCount(); i++) {
            DataSet<?> set = mData.getDataSetByIndex(i);
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                entries.add(new LegendEntry(set.getLabel(), Legend.LegendForm.SQUARE, 8f, 3f, null, set.getColor()));
            }
        }
        return entries;
    }

    /**
     * With no formatter set, one decimal is kept here; the library's default formatter picks its
     * decimal count from the data's range.
     */
    protected String formatValue(DataSet<?> set, Entry e, int dataSetIndex) {
        IValueFormatter formatter = set.getValueFormatter();
        if (formatter == null) {
            return new DecimalFormat("###,###,##0.#").format(e.getY());
        }
        String text = formatter.getFormattedValue(e.getY(), e, dataSetIndex, viewPortHandler);
        return text == null ? "" : text;
    }

    /**
     * Values are drawn here while the entry count is at most the limit; the library needs fewer
     * entries than the limit times the x scale.
     */
    protected boolean drawValuesAllowed() {
        return mData != null && mData.getEntryCount() <= maxVisibleValueCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            if (noDataText != null && !noDataText.isEmpty()) {
                textPaint.setColor(noDataTextColor);
                textPaint.setTextSize(dp(12));
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }

        RectF content = new RectF(getPaddingLeft() + dp(8), getPaddingTop() + dp(8),
                getWidth() - getPaddingRight() - dp(8) - dp(extraRightOffset), getHeight() - getPaddingBottom() - dp(8));
        if (legend.isEnabled()) {
            content = drawLegend(canvas, content);
        }
        viewPortHandler.getContentRect().set(content);
        drawData(canvas, content);

        if (marker != null && highlighted != null) {
            Entry e = entryFor(highlighted);
            float[] pos = getMarkerPosition(highlighted);
            if (e != null && pos != null) {
                marker.refreshContent(e, highlighted);
                canvas.save();
                canvas.translate(pos[0] - marker.getWidth() / 2f, pos[1] - marker.getHeight());
                marker.draw(canvas);
                canvas.restore();
            }
        }
    }

    /** Draws the legend at the bottom (or, for a vertical legend, on the right) and returns the area left. */
    private RectF drawLegend(Canvas canvas, RectF area) {
        List<LegendEntry> entries = legend.getCustom() != null ? legend.getCustom() : computeLegendEntries();
        if (entries.isEmpty()) {
            return area;
        }
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTypeface(legend.getTypeface());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float form = dp(legend.getFormSize());
        float gap = dp(6);
        float lineHeight = Math.max(form, textPaint.getTextSize()) + gap;

        if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
            float width = 0;
            for (LegendEntry le : entries) {
                width = Math.max(width, form + gap + textPaint.measureText(le.label == null ? "" : le.label));
            }
            float left = area.right - width;
            float top = area.centerY() - entries.size() * lineHeight / 2f;
            for (LegendEntry le : entries) {
                drawLegendEntry(canvas, le, left, top, form, gap, lineHeight);
                top += lineHeight;
            }
            return new RectF(area.left, area.top, Math.max(area.left, left - gap), area.bottom);
        }

        float left = area.left;
        float top = area.bottom - lineHeight;
        for (LegendEntry le : entries) {
            float w = form + gap + textPaint.measureText(le.label == null ? "" : le.label) + 2 * gap;
            if (left + w > area.right && left > area.left) {
                left = area.left;
                top -= lineHeight;
            }
            drawLegendEntry(canvas, le, left, top, form, gap, lineHeight);
            left += w;
        }
        return new RectF(area.left, area.top, area.right, Math.max(area.top, top - gap));
    }

    private void drawLegendEntry(Canvas canvas, LegendEntry le, float left, float top, float form, float gap, float lineHeight) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(le.formColor);
        float cy = top + lineHeight / 2f;
        if (le.form == Legend.LegendForm.CIRCLE) {
            canvas.drawCircle(left + form / 2f, cy, form / 2f, paint);
        } else if (le.form != Legend.LegendForm.NONE && le.form != Legend.LegendForm.EMPTY) {
            canvas.drawRect(left, cy - form / 2f, left + form, cy + form / 2f, paint);
        }
        if (le.label != null) {
            canvas.drawText(le.label, left + form + gap, cy + textPaint.getTextSize() / 3f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps are handled. Moves are ignored, so there is none of the library's dragging,
        // scaling or pie rotation. Tapping the already selected value selects it again here, where
        // the library clears the selection.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < dp(10) && Math.abs(event.getY() - downY) < dp(10)) {
                    if (!isEmpty()) {
                        highlightValue(getHighlightByTouchPoint(event.getX(), event.getY(), dp(maxHighlightDistance)), true);
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
