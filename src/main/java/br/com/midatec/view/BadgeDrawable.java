/*
 * Draws a red circle with a white count in the top right of its bounds. setCount parses the text
 * once and stores whether it will show, so draw only reads that flag. Positions come from the
 * bounds' width and height alone.
 */
package br.com.midatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Count badge drawn in the top right corner of a menu icon layer: a red circle with the count in
 * white. A count of zero or below (or not a number) draws nothing.
 */
public class BadgeDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTxtRect = new Rect();
    /**
     * An empty count with mWillDraw false means nothing is drawn until setCount is called.
     */
    private String mCount = "";
    private boolean mWillDraw;

    public BadgeDrawable(Context context) {
        float textSize = 11 * context.getResources().getDisplayMetrics().scaledDensity;

        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(String count) {
        mCount = count;
        int value;
        try {
            value = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            value = 0;
        }
        // Text that is not an integer counts as 0, so "abc" or "" hides the badge. The text itself
        // is still stored as given.
        mWillDraw = value > 0;
        invalidateSelf();
    }

    public String getCount() {
        return mCount;
    }

    public boolean isShown() {
        return mWillDraw;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // For 48 by 48 bounds, radius = 24 / 2 = 12, centerX = 48 - 12 - 1 + 5 = 40 and centerY =
        // 7. The circle is then drawn with radius 17.
        float radius = ((Math.max(width, height) / 2)) / 2;
        float centerX = (width - radius - 1) + 5;
        float centerY = radius - 5;
        canvas.drawCircle(centerX, centerY, radius + 5, mBadgePaint);

        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        float textHeight = mTxtRect.bottom - mTxtRect.top;
        // The baseline sits half the text height below the centre, so the digits look centred in
        // the circle.
        float textY = centerY + (textHeight / 2f);
        canvas.drawText(mCount, centerX, textY, mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
