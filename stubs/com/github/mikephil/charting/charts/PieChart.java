/*
 * Lays the pie out in drawData, which also sets the circle that getHighlightByTouchPoint measures
 * taps against, so taps use the last drawn layout. Slices, the hole, values and labels, and the
 * centre text are drawn in that order. Each slice's sweep is its absolute value over the sum of
 * absolute values.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart v3.0's PieChart (no registry here serves MPAndroidChart): one slice per
 * entry, sized by its share of the total and starting at the top, clockwise, each in its colour, with
 * the hole and the translucent ring in the middle, the formatted values on the slices, the entry
 * labels when asked, and the centre text. The legend lists the slices' labels.
 */
public class PieChart extends Chart<PieData> {

    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawEntryLabels = true;
    private float entryLabelTextSize = 13f;
    private CharSequence centerText;
    private final RectF circle = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    @Override
    public float getYChartMin() {
        return mData == null ? 0f : mData.getYMin();
    }

    @Override
    public float getYChartMax() {
        return mData == null ? 0f : mData.getYMax();
    }

    private float total(PieDataSet set) {
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        return total;
    }

    @Override
    protected List<LegendEntry> computeLegendEntries() {
        List<LegendEntry> entries = new ArrayList<>();
        PieDataSet set = mData.getDataSet();
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            entries.add(new LegendEntry(set.getEntryForIndex(i).getLabel(), Legend.LegendForm.SQUARE, 8f, 3f, null, set.getColor(i)));
        }
        return entries;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSet();
        float radius = Math.min(content.width(), content.height()) / 2f;
        circle.set(content.centerX() - radius, content.centerY() - radius, content.centerX() + radius, content.centerY() + radius);
        float total = total(set);
        if (total <= 0) {
            return;
        }
        float angle = -90f;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getY()) / total * 360f;
            float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0f;
            RectF r = circle;
            if (highlighted != null && highlighted.getX() == i) {
                float shift = dp(set.getSelectionShift());
                r = new RectF(circle.left - shift, circle.top - shift, circle.right + shift, circle.bottom + shift);
            }
            paint.setColor(set.getColor(i));
            canvas.drawArc(r, angle + space / 2f, sweep - space, true, paint);
            angle += sweep;
        }

        if (drawHole) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(100);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * transparentCircleRadius / 100f, paint);
            paint.setAlpha(255);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * holeRadius / 100f, paint);
        }

        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float labelRadius = (inner + radius) / 2f;
        angle = -90f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getY()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = circle.centerX() + (float) Math.cos(mid) * labelRadius;
            float y = circle.centerY() + (float) Math.sin(mid) * labelRadius;
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(null);
            if (set.isDrawValuesEnabled()) {
                textPaint.setTextSize(dp(set.getValueTextSize()));
                textPaint.setColor(set.getValueTextColor());
                canvas.drawText(formatValue(set, e, 0), x, y, textPaint);
            }
            if (drawEntryLabels && e.getLabel() != null) {
                textPaint.setTextSize(dp(entryLabelTextSize));
                textPaint.setColor(Color.WHITE);
                canvas.drawText(e.getLabel(), x, y + textPaint.getTextSize(), textPaint);
            }
            angle += sweep;
        }

        if (centerText != null && centerText.length() > 0) {
            textPaint.setTextSize(dp(12));
            textPaint.setColor(Color.BLACK);
            // Only the plain text is drawn here, on one line; the library lays the centre text out
            // with its styling and line breaks.
            canvas.drawText(centerText.toString(), circle.centerX(), circle.centerY(), textPaint);
        }
    }

    /** Slices are highlighted by their index, kept as the highlight's x. */
    @Override
    protected Entry entryFor(Highlight h) {
        PieDataSet set = mData == null ? null : mData.getDataSet();
        int index = (int) h.getX();
        if (set == null || h.getDataSetIndex() != 0 || index < 0 || index >= set.getEntryCount() || index != h.getX()) {
            return null;
        }
        return set.getEntryForIndex(index);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y, float maxDistancePx) {
        PieDataSet set = mData.getDataSet();
        float dx = x - circle.centerX();
        float dy = y - circle.centerY();
        double distance = Math.hypot(dx, dy);
        float radius = circle.width() / 2f;
        if (distance > radius || (drawHole && distance < radius * holeRadius / 100f)) {
            return null;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx)) + 90;
        if (angle < 0) {
            angle += 360;
        }
        float total = total(set);
        float start = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (angle >= start && angle < start + sweep) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight h) {
        // The marker sits at the pie's centre here; the library places it on the selected slice,
        // at its middle angle.
        return new float[]{circle.centerX(), circle.centerY()};
    }
}
