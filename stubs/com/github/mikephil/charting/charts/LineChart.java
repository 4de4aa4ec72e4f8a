/*
 * Draws each data set in turn. The fill goes first so the line lies over it, then the stroke, then
 * each point's circle and value, and last the highlight lines for the selected set.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart v3.0's LineChart (no registry here serves MPAndroidChart): each data
 * set drawn as straight segments between its points, in its colour and line width, filled down to
 * the x axis when asked, with circles on the points and the formatted values above them.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawSeries(Canvas canvas) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            LineDataSet set = (LineDataSet) mData.getDataSetByIndex(s);
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    line.moveTo(pixelX(e.getX()), pixelY(e.getY()));
                } else {
                    line.lineTo(pixelX(e.getX()), pixelY(e.getY()));
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                float base = pixelY(Math.max(getYChartMin(), 0f));
                fill.lineTo(pixelX(set.getEntryForIndex(set.getEntryCount() - 1).getX()), base);
                fill.lineTo(pixelX(set.getEntryForIndex(0).getX()), base);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, paint);

            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = pixelX(e.getX());
                float y = pixelY(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    float r = Math.min(dp(set.getCircleRadius()), dp(12));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, r, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        // The hole is always white and half the circle's radius here; the library
                        // takes both from the set, which default to white and half.
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, r / 2f, paint);
                    }
                }
                if (set.isDrawValuesEnabled() && drawValuesAllowed()) {
                    textPaint.setTextSize(dp(set.getValueTextSize()));
                    textPaint.setColor(set.getValueTextColor());
                    textPaint.setTypeface(null);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(formatValue(set, e, s), x, y - dp(6), textPaint);
                }
            }
            if (highlighted != null && highlighted.getDataSetIndex() == s) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(1));
                paint.setColor(set.getHighLightColor());
                float hx = pixelX(highlighted.getX());
                canvas.drawLine(hx, plot.top, hx, plot.bottom, paint);
                if (set.isHorizontalHighlightIndicatorEnabled()) {
                    float hy = pixelY(highlighted.getY());
                    canvas.drawLine(plot.left, hy, plot.right, hy, paint);
                }
            }
        }
    }
}
