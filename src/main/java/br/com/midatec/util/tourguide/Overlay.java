package br.com.midatec.util.tourguide;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;

/**
 * How the tour darkens the screen: colour, the shape of the hole around the shown view, the
 * enter and exit animations, and what a touch on the dark area does.
 */
public class Overlay {

    public enum Style {
        CIRCLE, RECTANGLE, NO_HOLE
    }

    int mBackgroundColor = Color.parseColor("#99000000");
    Style mStyle = Style.CIRCLE;
    Animation mEnterAnimation;
    Animation mExitAnimation;
    View.OnClickListener mOnClickListener;
    boolean mDisableClick;

    public Overlay setStyle(Style style) {
        mStyle = style;
        return this;
    }

    public Overlay setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public Overlay setEnterAnimation(Animation enterAnimation) {
        mEnterAnimation = enterAnimation;
        return this;
    }

    public Overlay setExitAnimation(Animation exitAnimation) {
        mExitAnimation = exitAnimation;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }

    /**
     * True: touches on the dark area are swallowed, so the screen under it cannot be used.
     */
    public Overlay disableClick(boolean disableClick) {
        mDisableClick = disableClick;
        return this;
    }
}
