/*
 * Keeps the selection as two track positions between 0 and 1 and turns them into typed values only
 * when asked. toValue maps a position onto the absolute range, snaps it to the step and rounds it
 * to the scale, in the type of the absolute minimum. On ACTION_DOWN a touch goes to the nearer
 * thumb, and toNormalizedScreen turns the finger's x into a position. onDraw maps positions back
 * to pixels with toScreen. Touches are ignored until setRangeValues has set an absolute minimum.
 */
package br.com.midatec.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Seek bar with two thumbs that selects a range between an absolute minimum and maximum. Values
 * move in steps and are rounded to the scale (decimal places). The listener hears the selected
 * range when a thumb is released, or while dragging when notifyWhileDragging is on.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;

    /**
     * Its runtime type decides what toValue returns: Integer, Long or Float, and Double for any
     * other type.
     */
    private T mAbsoluteMin;
    private T mAbsoluteMax;
    /**
     * Double copies of the absolute bounds, used in all the arithmetic.
     */
    private double mMin;
    private double mMax;
    /**
     * A step of 0 (none given) turns snapping off in toValue.
     */
    private double mStep;
    private int mScale = 2;
    /**
     * 0 stands for the absolute minimum and 1 for the absolute maximum. Every setter and
     * trackTouch keeps mNormalizedMin at or below mNormalizedMax, so the thumbs never cross.
     */
    private double mNormalizedMin = 0d;
    private double mNormalizedMax = 1d;
    private boolean mNotifyWhileDragging;
    /**
     * 0 while no thumb is held, 1 for the minimum thumb, 2 for the maximum thumb.
     */
    private int mPressedThumb;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The track is inset by this radius at both ends, so a thumb at position 0 or 1 is drawn
        // fully inside the content area.
        mThumbRadius = 10 * density;
        mLinePaint.setColor(0xFFBDBDBD);
        mLinePaint.setStrokeWidth(3 * density);
        mRangePaint.setColor(0xFF1565C0);
        mRangePaint.setStrokeWidth(3 * density);
        mThumbPaint.setColor(0xFF1565C0);
        setFocusable(true);
    }

    /**
     * Sets the absolute range and the step; the selection goes back to the whole range.
     */
    public void setRangeValues(T minValue, T maxValue, T step) {
        mAbsoluteMin = minValue;
        mAbsoluteMax = maxValue;
        mMin = minValue.doubleValue();
        mMax = maxValue.doubleValue();
        mStep = step == null ? 0d : step.doubleValue();
        resetSelectedValues();
    }

    public void setScale(int scale) {
        mScale = scale;
    }

    public T getAbsoluteMinValue() {
        return mAbsoluteMin;
    }

    public T getAbsoluteMaxValue() {
        return mAbsoluteMax;
    }

    public void resetSelectedValues() {
        mNormalizedMin = 0d;
        mNormalizedMax = 1d;
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(mNormalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(mNormalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // toNormalized already clamps the value into [0, 1]. Taking the minimum with
        // mNormalizedMax then stops it passing the other thumb.
        mNormalizedMin = Math.min(toNormalized(value.doubleValue()), mNormalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        mNormalizedMax = Math.max(toNormalized(value.doubleValue()), mNormalizedMin);
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        mNotifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    private double toNormalized(double value) {
        // A zero-width range would divide by zero, so every value maps to the left end.
        if (mMax == mMin) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (value - mMin) / (mMax - mMin)));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double value = mMin + normalized * (mMax - mMin);
        // The ends skip snapping, so the exact bounds stay reachable. For example, with 0..100 and
        // step 5, position 0.437 gives 43.7, which snaps to round(8.74) = 9 steps, or 45.
        if (mStep > 0 && normalized > 0d && normalized < 1d) {
            value = mMin + Math.round((value - mMin) / mStep) * mStep;
        }
        // Snapping can overshoot the bound. For example, 97.6 in 0..98 with step 5 snaps to 100
        // and is clamped back to 98.
        value = Math.max(mMin, Math.min(mMax, value));
        // Only the Float and Double results use this scaled value. Integer and Long results are
        // rounded to whole numbers from the unscaled value.
        double rounded = new BigDecimal(value).setScale(mScale, RoundingMode.HALF_UP).doubleValue();
        if (mAbsoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (mAbsoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (mAbsoluteMin instanceof Float) {
            return (T) Float.valueOf((float) rounded);
        }
        return (T) Double.valueOf(rounded);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three thumb radii tall leaves room for the circle around the track. The width comes from
        // the parent's spec.
        int height = (int) (mThumbRadius * 3);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float toScreen(double normalized) {
        float left = getPaddingLeft() + mThumbRadius;
        float right = getWidth() - getPaddingRight() - mThumbRadius;
        return (float) (left + normalized * (right - left));
    }

    private double toNormalizedScreen(float x) {
        float left = getPaddingLeft() + mThumbRadius;
        float right = getWidth() - getPaddingRight() - mThumbRadius;
        // Before layout, or when padding and thumbs leave no track, the width is zero or negative.
        // Returning 0 avoids dividing by it.
        if (right <= left) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - left) / (right - left)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(toScreen(0d), y, toScreen(1d), y, mLinePaint);
        canvas.drawLine(toScreen(mNormalizedMin), y, toScreen(mNormalizedMax), y, mRangePaint);
        canvas.drawCircle(toScreen(mNormalizedMin), y, mThumbRadius, mThumbPaint);
        canvas.drawCircle(toScreen(mNormalizedMax), y, mThumbRadius, mThumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAbsoluteMin == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // On a tie, the minimum thumb is taken.
                mPressedThumb = Math.abs(x - toScreen(mNormalizedMin)) <= Math.abs(x - toScreen(mNormalizedMax)) ? 1 : 2;
                // Both thumbs at the right end: take the minimum, which can still move left.
                if (mNormalizedMin == mNormalizedMax && mNormalizedMax == 1d) {
                    mPressedThumb = 1;
                }
                // Both thumbs at the left end: take the maximum, which can still move right.
                if (mNormalizedMin == mNormalizedMax && mNormalizedMin == 0d) {
                    mPressedThumb = 2;
                }
                setPressed(true);
                // The touched position applies at once, so a tap jumps the chosen thumb to the
                // finger.
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != 0) {
                    trackTouch(event);
                    if (mNotifyWhileDragging) {
                        notifyListener();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release applies the last position, frees the thumb and notifies, whether or
                // not notifyWhileDragging is on.
                if (mPressedThumb != 0) {
                    trackTouch(event);
                    mPressedThumb = 0;
                    setPressed(false);
                    notifyListener();
                }
                return true;
            default:
                return true;
        }
    }

    private void trackTouch(MotionEvent event) {
        double normalized = toNormalizedScreen(event.getX());
        if (mPressedThumb == 1) {
            // A thumb dragged past the other stops where it meets it.
            mNormalizedMin = Math.min(normalized, mNormalizedMax);
        } else if (mPressedThumb == 2) {
            mNormalizedMax = Math.max(normalized, mNormalizedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
