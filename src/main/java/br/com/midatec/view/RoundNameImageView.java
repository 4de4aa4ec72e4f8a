/*
 * Draws a filled circle sized to the view's shorter side, with up to two upper-case initials
 * centred on it. setText works out the initials once and stores them, so onDraw only measures and
 * draws that string. super.onDraw is not called, so an image set on the view is not shown.
 */
package br.com.midatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

/**
 * Round avatar with the initials of a name (first letters of the first two words), on a colour.
 */
public class RoundNameImageView extends AppCompatImageView {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    private String mInitials = "";

    public RoundNameImageView(Context context) {
        this(context, null);
    }

    public RoundNameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setColor(0xFF1565C0);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    /**
     * Shows the initials of the name.
     */
    public void setText(String name) {
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            // Splitting the trimmed name on runs of whitespace turns "  ana maria silva " into
            // ana, maria, silva, which gives "AM". A single word gives one letter, and a blank
            // name leaves only an empty word that is skipped.
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty() && sb.length() < 2) {
                    sb.append(Character.toUpperCase(word.charAt(0)));
                }
            }
        }
        mInitials = sb.toString();
        // The full name, not the initials, is what accessibility services read.
        setContentDescription(name);
        invalidate();
    }

    public String getText() {
        return mInitials;
    }

    /**
     * Colour of the circle, as a colour resource.
     */
    public void setColor(int colorResId) {
        mCirclePaint.setColor(ContextCompat.getColor(getContext(), colorResId));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shorter side keeps the circle inside the view. The text size is 40% of it, so 100
        // pixels give 40-pixel initials.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, size / 2f, mCirclePaint);
        mTextPaint.setTextSize(size * 0.4f);
        mTextPaint.getTextBounds(mInitials, 0, mInitials.length(), mBounds);
        // Moving the baseline down by half the measured text height centres the letters vertically
        // on cy.
        canvas.drawText(mInitials, cx, cy + mBounds.height() / 2f, mTextPaint);
    }
}
