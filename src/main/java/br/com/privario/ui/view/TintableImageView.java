/*
 * Image view that tints its drawable with one color, read from the TintableImageView styled
 * attribute in XML or set later as a color or a color resource; every path ends in a SRC_IN color
 * filter.
 */
package br.com.privario.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import br.com.midatec.afv.R;

public class TintableImageView extends AppCompatImageView {

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyledAttributes(context, attrs, 0);
    }

    private void applyStyledAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0);
        // Index 0 is the first attribute of the styleable; black is used when it is not set.
        int color = typedArray.getColor(0, Color.BLACK);
        typedArray.recycle();

        setTintColor(color);
    }

    public void setTintColor(int color) {
        // SRC_IN keeps the drawable's shape and alpha and replaces its color with the given one.
        super.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setTintColorResource(int color) {
        // Takes a color resource id, resolved through the context's resources.
        super.setColorFilter(getContext().getResources().getColor(color), PorterDuff.Mode.SRC_IN);
    }
}
