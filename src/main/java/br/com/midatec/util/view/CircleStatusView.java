/*
 * An image view that also paints a filled, anti-aliased circle in one color over its image
 * content. Every constructor calls init, which reads the color from the CircleStatusView styleable
 * attributes. setCircleColor can change the color later and requests a redraw.
 */
package br.com.midatec.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.midatec.afv.R;

public class CircleStatusView extends AppCompatImageView {

  private int circleColor;
  /**
   * The same Paint is reused on every draw, and onDraw sets its style, anti-aliasing and color
   * again each time.
   */
  Paint paint = new Paint();

     public CircleStatusView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void aplyCustomColor(CircleStatusView circleView, Context context,
        AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(
            attrs, R.styleable.CircleStatusView, 0, 0);
        try {
            // Index 0 is the first entry of the CircleStatusView styleable array; if the attribute
            // is absent the default 0 is a fully transparent color, so no circle shows.
            circleView.setCircleColor(ta.getColor(0, 0));
            invalidate();
        } finally {
            ta.recycle();
        }
    }

    private void init(Context context, AttributeSet attrs) {
         aplyCustomColor(this, context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(circleColor);

        // The radius uses only the width: a 100x60 view gets a circle of radius 50 centred at
        // (50,30), which reaches past the top and bottom edges.
        canvas.drawCircle(((viewWidth) / 2),
            ((viewHeight) / 2), (viewWidth / 2), paint);
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

}
