/*
 * Draws an arc gauge: a background arc, a gradient pointer arc that follows the current value,
 * optional divider ticks, and three text labels (a percent string, the value as currency, and the
 * start and end values). The XML constructor applies attributes through the setters, derives
 * degrees-per-unit and the divider geometry, and then calls init to build the Paint objects.
 * setValue turns a value into an angle using mPointAngle and mStartAngle. onDraw reads that angle
 * and the other fields on every redraw. Set the range and angles before calling setValue, because
 * mPoint is computed only there.
 */
package br.com.midatec.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import br.com.midatec.guaranilib.R;
import br.com.midatec.util.FormatUtil;

import java.util.Locale;

public class CustomGauge extends View {

    /**
     * Arc length in degrees drawn for the pointer when no point size is set and the value equals
     * the start value, so the gauge still shows a mark.
     */
    private static final int DEFAULT_LONG_POINTER_SIZE = 1;
    private Paint mPaint;
    private RectF mRect;
    private float mStrokeWidth;
    private int mStrokeColor;
    private int mPointStartColor;
    private int mPointEndColor;
    private int mPointSize;
    private String mStrokeCap;
    private int mStartAngle;
    private int mSweepAngle;
    private int mStartValue;
    private int mEndValue;
    private int mValue;
    /**
     * Angle in degrees where the pointer ends. It is derived from mValue in setValue, and init
     * starts it at mStartAngle.
     */
    private int mPoint;
    private boolean mDividerDrawFirst;
    private boolean mDividerDrawLast;
    /**
     * Degrees per value unit; a 240 sweep over 0 to 1000 gives 0.24.
     */
    private double mPointAngle;
    private int mDividerColor;

    /**
     * Length in degrees of each divider tick. It stays 0, so no ticks are drawn, unless the XML
     * constructor computes it.
     */
    private int mDividerSize;

    private Paint mTextPecentPaint;
    private Paint mTextValuePaint;
    private Paint mTextPaintStartEnd;

    /**
     * Text for the large centre label; only setPercent assigns it.
     */
    private String mPercent;

    private int mDividersCount;
    /**
     * Degrees between consecutive ticks.
     */
    private int mDividerStepAngle;

    /**
     * Sets only the stroke color before init, so the stroke width stays 0 and the range, angles
     * and dividers keep their field defaults.
     */
    public CustomGauge(Context context) {
        super(context);
        mStrokeColor = ContextCompat.getColor(getContext(), R.color.md_grey_200);
        init();
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);

        int gaugeDividerStep;
        int gaugeDividerSize;

        // Recover all attributes
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomGauge, 0, 0);
        setStrokeWidth(styledAttributes.getDimension(R.styleable.CustomGauge_gaugeStrokeWidth, 10.0f));
        setStrokeColor(styledAttributes.getColor(R.styleable.CustomGauge_gaugeStrokeColor, ContextCompat.getColor(context, R.color.md_grey_200)));
        setStrokeCap(styledAttributes.getString(R.styleable.CustomGauge_gaugeStrokeCap));
        setStartAngle(styledAttributes.getInt(R.styleable.CustomGauge_gaugeStartAngle, 0));
        setSweepAngle(styledAttributes.getInt(R.styleable.CustomGauge_gaugeSweepAngle, 360));
        setStartValue(styledAttributes.getInt(R.styleable.CustomGauge_gaugeStartValue, 0));
        setEndValue(styledAttributes.getInt(R.styleable.CustomGauge_gaugeEndValue, 1000));
        setPointSize(styledAttributes.getInt(R.styleable.CustomGauge_gaugePointSize, 0));
        setPointStartColor(styledAttributes.getColor(R.styleable.CustomGauge_gaugePointStartColor, ContextCompat.getColor(context, android.R.color.white)));
        setPointEndColor(styledAttributes.getColor(R.styleable.CustomGauge_gaugePointEndColor, ContextCompat.getColor(context, android.R.color.white)));
        gaugeDividerSize = styledAttributes.getInt(R.styleable.CustomGauge_gaugeDividerSize, 0);
        setDividerColor(styledAttributes.getColor(R.styleable.CustomGauge_gaugeDividerColor, ContextCompat.getColor(context, android.R.color.white)));
        gaugeDividerStep = styledAttributes.getInt(R.styleable.CustomGauge_gaugeDividerStep, 0);
        setDividerDrawFirst(styledAttributes.getBoolean(R.styleable.CustomGauge_gaugeDividerDrawFirst, true));
        setDividerDrawLast(styledAttributes.getBoolean(R.styleable.CustomGauge_gaugeDividerDrawLast, true));

        // Needs both the start and end values set first. A sweep of 240 over 0 to 1000 gives 0.24
        // degrees per unit, and the absolute value keeps the step positive for a negative sweep.
        mPointAngle = (double) Math.abs(mSweepAngle) / (mEndValue - mStartValue);

        if (gaugeDividerSize > 0 && gaugeDividerStep > 0) {
            // Tick length is the sweep's share of one gaugeDividerSize span: sweep 240, range 1000
            // and size 10 give 240 / (1000 / 10) = 2 degrees, using integer division.
            mDividerSize = mSweepAngle / (Math.abs((mEndValue - mStartValue)) / gaugeDividerSize);
            // gaugeDividerStep is read as a percentage of the sweep: a step of 10 gives 100 / 10 =
            // 10 intervals and 240 / 10 = 24 degrees between ticks.
            mDividersCount = 100 / gaugeDividerStep;
            mDividerStepAngle = mSweepAngle / mDividersCount;
        }
        styledAttributes.recycle();

        // init reads the stroke width and cap set above, so it must come after the attribute
        // setters.
        init();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float strokeWidth = getStrokeWidth();
        float paddingTop = strokeWidth;
        float padding = strokeWidth;
        float width = (float) getWidth();
        if (getWidth() >= getHeight()) {
            width = (float) getHeight();
        }
        // Fits a square whose side is the smaller view dimension minus one stroke width on each
        // side, so the stroke is not clipped; a 400x300 view with a 10 stroke gives a side of 280.
        float height = width - 2 * paddingTop;

        float min = Math.min(height, height);
        min = min / 2.0f;
        // Centres that square in the view; in the 400x300 example the rect is (60, 10, 340, 290).
        float cx = ((float) this.getWidth() - 2 * padding) / 2.0f - min + padding;
        float cy = ((float) this.getHeight() - 2 * paddingTop) / 2.0f - min + paddingTop;
        float w = (((float) this.getWidth() - 2 * padding) / 2.0f - min) + padding + height;
        float h = (((float) this.getHeight() - 2 * paddingTop) / 2.0f - min) + paddingTop + height;
        this.mRect.set(cx, cy, w, h);


        // mPaint is shared by every pass, so each pass resets color and shader; otherwise the
        // previous frame's pointer gradient would stay on the paint for the background arc.
        mPaint.setColor(mStrokeColor);
        mPaint.setShader(null);

        canvas.drawArc(mRect, mStartAngle, mSweepAngle, false, mPaint);

        mPaint.setColor(mPointStartColor);

        // The gradient runs from the end color at the bottom-right corner to the start color at
        // the top-left, and it overrides the paint color for the pointer arc.
        mPaint.setShader(new LinearGradient(this.getWidth(), this.getHeight(), 0.0f, 0.0f, mPointEndColor, mPointStartColor, Shader.TileMode.CLAMP));

        // A positive point size draws a short segment centred on mPoint. When mPoint is within
        // half a segment of the start, the segment begins at mPoint so it does not reach back past
        // the start angle: size 20, start 150 and mPoint 155 draw 155 to 175. Otherwise the arc
        // fills from the start angle up to mPoint.
        if (mPointSize > 0) {
            if (mPoint > mStartAngle + mPointSize / 2) {
                canvas.drawArc(mRect, mPoint - mPointSize / 2, mPointSize, false, mPaint);
            } else {
                canvas.drawArc(mRect, mPoint, mPointSize, false, mPaint);
            }
        } else {
            // At the start value the sweep would be 0, so a one-degree mark is drawn instead.
            if (mValue == mStartValue) {
                canvas.drawArc(mRect, mStartAngle, DEFAULT_LONG_POINTER_SIZE, false, mPaint);
            } else {
                canvas.drawArc(mRect, mStartAngle, mPoint - mStartAngle, false, mPaint);
            }
        }

        if (mDividerSize > 0) {
            mPaint.setColor(mDividerColor);
            mPaint.setShader(null);

            // With 10 intervals and both flags true, i runs from 0 to 10 for 11 ticks at
            // mStartAngle + 24 * i. Clearing a flag drops the tick at the start or end angle.
            int startIndex = mDividerDrawFirst ? 0 : 1;
            int dividerCount = mDividerDrawLast ? mDividersCount + 1 : mDividersCount;
            for (int i = startIndex; i < dividerCount; i++) {
                canvas.drawArc(mRect, mStartAngle + mDividerStepAngle * i, mDividerSize, false, mPaint);
            }
        }

        // Text is drawn last so it is painted over the arcs.
        drawPecentText(canvas);
        drawValueText(canvas);
        drawTextStartEnd(canvas);
    }

    public int getDividerColor() {
        return mDividerColor;
    }

    public int getEndValue() {
        return mEndValue;
    }

    public int getPointEndColor() {
        return mPointEndColor;
    }

    public int getPointSize() {
        return mPointSize;
    }

    public int getPointStartColor() {
        return mPointStartColor;
    }

    public int getStartAngle() {
        return mStartAngle;
    }

    public int getStartValue() {
        return mStartValue;
    }

    public String getStrokeCap() {
        return mStrokeCap;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public int getSweepAngle() {
        return mSweepAngle;
    }

    public int getValue() {
        return mValue;
    }

    public boolean isDividerDrawFirst() {
        return mDividerDrawFirst;
    }

    public boolean isDividerDrawLast() {
        return mDividerDrawLast;
    }

    public void setDividerColor(int dividerColor) {
        this.mDividerColor = dividerColor;
    }

    public void setDividerDrawFirst(boolean dividerDrawFirst) {
        this.mDividerDrawFirst = dividerDrawFirst;
    }

    public void setDividerDrawLast(boolean dividerDrawLast) {
        this.mDividerDrawLast = dividerDrawLast;
    }

    public void setEndValue(int endValue) {
        this.mEndValue = endValue;
        mPointAngle = (double) Math.abs(mSweepAngle) / (mEndValue - mStartValue);
        invalidate();
    }

    /**
     * This does not invalidate, so the new text appears on the next redraw, such as one caused by
     * setValue.
     */
    public void setPercent(int percent) {
        mPercent = FormatUtil.toPercent(percent);
    }

    public void setPointEndColor(int pointEndColor) {
        this.mPointEndColor = pointEndColor;
    }

    public void setPointSize(int pointSize) {
        this.mPointSize = pointSize;
    }

    public void setPointStartColor(int pointStartColor) {
        this.mPointStartColor = pointStartColor;
    }

    public void setStartAngle(int startAngle) {
        this.mStartAngle = startAngle;
    }

    /**
     * Unlike setEndValue, this leaves mPointAngle unchanged; calling setEndValue afterwards
     * recomputes it.
     */
    public void setStartValue(int startValue) {
        this.mStartValue = startValue;
    }

    public void setStrokeCap(String strokeCap) {
        this.mStrokeCap = strokeCap;
    }

    public void setStrokeColor(int strokeColor) {
        this.mStrokeColor = strokeColor;
    }

    /**
     * mPaint takes its width from this only in init. Later calls change the padding used in onDraw
     * but not the drawn stroke width.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.mStrokeWidth = strokeWidth;
    }

    public void setSweepAngle(int sweepAngle) {
        this.mSweepAngle = sweepAngle;
    }

    public void setValue(int value) {
        this.mValue = value;
        // Maps the value to an angle: start angle 150, 0.24 degrees per unit and value 500 give
        // 150 + 500 * 0.24 = 270, truncated to int.
        mPoint = (int) (mStartAngle + (value - mStartValue) * mPointAngle);
        invalidate();
    }

    /**
     * Builds the arc paint and the three text paints, and resets the value to the start value. The
     * arc paint's width and cap are fixed here from the current fields.
     */
    private void init() {
        mPaint = new Paint();

        mPaint.setColor(mStrokeColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);

        //Set Cap type
        if (!TextUtils.isEmpty(mStrokeCap)) {
            // A non-empty cap string other than these two leaves the Paint's default cap.
            if (mStrokeCap.equals("BUTT")) {
                mPaint.setStrokeCap(Paint.Cap.BUTT);
            } else if (mStrokeCap.equals("ROUND")) {
                mPaint.setStrokeCap(Paint.Cap.ROUND);
            }
        } else {
            mPaint.setStrokeCap(Paint.Cap.BUTT);
        }

        //Set STYLE type
        mPaint.setStyle(android.graphics.Paint.Style.STROKE);

        mRect = new RectF();

        // The value and pointer start at the bottom of the range, so a gauge that never gets
        // setValue draws the one-degree start mark.
        mValue = mStartValue;
        mPoint = mStartAngle;

        mTextPecentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPecentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPecentPaint.setTextAlign(Paint.Align.CENTER);
        mTextPecentPaint.setColor(ContextCompat.getColor(getContext(), R.color.md_green_500));
        // The bold light typeface is loaded from the app assets on every init.
        Typeface textTypeFace = Typeface.create(Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf"), Typeface.BOLD);
        mTextPecentPaint.setTypeface(textTypeFace);
        mTextPecentPaint.setTextSize(Utils.convertDpToPixel(getResources(), 40));

        mTextValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextValuePaint.setTextAlign(Paint.Align.CENTER);
        mTextValuePaint.setColor(ContextCompat.getColor(getContext(), R.color.md_green_500));
        mTextValuePaint.setTextSize(Utils.convertDpToPixel(getResources(), 18));

        mTextPaintStartEnd = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaintStartEnd.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaintStartEnd.setTextAlign(Paint.Align.CENTER);
        mTextPaintStartEnd.setColor(Color.BLACK);
        mTextPaintStartEnd.setTextSize(Utils.convertDpToPixel(getResources(), 18));
    }

    /**
     * Transforms between dp units and pixel units
     */
    public static abstract class Utils {

        /**
         * Calculates the pixel value of the given dp value.
         */
        public static float convertDpToPixel(Resources mRes, float dp) {
            // Scales by density relative to 160 dpi: 40 dp at 480 dpi is 40 * 3 = 120 px.
            return dp * (mRes.getDisplayMetrics().densityDpi / 160f);
        }

    }

    private void drawPecentText(Canvas canvas) {
        int posX = getWidth() / 2;
        // The percent label sits above centre, at height / 2.3 shifted down by the paint's
        // descent.
        float posY = (float) ((getHeight() / 2.3) + mTextPecentPaint.descent());
        canvas.drawText(mPercent, posX, posY, mTextPecentPaint);
    }

    private void drawValueText(Canvas canvas) {
        // The value is formatted with zero decimal places and drawn lower, at height / 1.6.
        String m = FormatUtil.toDecimalCifrao(Double.valueOf(mValue), 0);
        int posX = getWidth() / 2;
        float posY = (float) ((getHeight() / 1.6) + mTextValuePaint.descent());
        canvas.drawText(m, posX, posY, mTextValuePaint);
    }

    private void drawTextStartEnd(Canvas canvas) {
        float posY = getHeight() - getPaddingTop();
        int posStartX = (getWidth() / 4) - getPaddingLeft();
        // Start and end values use Portuguese grouping, so 1000 prints as 1.000. Both labels take
        // their baseline offset from the percent paint's descent.
        canvas.drawText(String.format(new Locale("pt"), "%,d", this.mStartValue), posStartX, posY + mTextPecentPaint.descent(), mTextPaintStartEnd);

        String valueEnd = String.format(new Locale("pt"), "%,d", this.mEndValue);

        float posEndX = getWidth() - (getPaddingRight() * 3);
        // Keeps the centred end label inside the right padding: width 400, padding 10 and text
        // width 60 give min(370, 400 - 10 - 30 = 360) = 360.
        float largura = getWidth() - getPaddingRight() - mTextPaintStartEnd.measureText(valueEnd) / 2.0f;
        posEndX = Math.min(posEndX, largura);

        canvas.drawText(valueEnd, posEndX, posY + mTextPecentPaint.descent(), mTextPaintStartEnd);
    }
}
