package br.com.midatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of filter balloons (the views declared inside it): one at a time is selected, and a tap
 * selects it and tells the listener.
 */
public class BallonHolder extends LinearLayout implements View.OnClickListener {

    public interface OnBallonSelectedListener {
        void onBallonSelected(View view);
    }

    private OnBallonSelectedListener mListener;
    private View mLastSelection;

    public BallonHolder(Context context) {
        super(context);
    }

    public BallonHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindChildren(this);
    }

    private void bindChildren(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.isClickable() || child.getId() != View.NO_ID) {
                child.setOnClickListener(this);
            } else if (child instanceof ViewGroup) {
                bindChildren((ViewGroup) child);
            }
        }
    }

    public void setOnBallonSelectedListener(OnBallonSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        selectView(v);
    }

    /**
     * Selects the balloon (and only it) and tells the listener; null does nothing.
     */
    public void selectView(View view) {
        if (view == null) {
            return;
        }
        if (mLastSelection != null) {
            mLastSelection.setSelected(false);
        }
        view.setSelected(true);
        mLastSelection = view;
        if (mListener != null) {
            mListener.onBallonSelected(view);
        }
    }

    /**
     * Selects nothing, without telling the listener.
     */
    public void resetSelection() {
        if (mLastSelection != null) {
            mLastSelection.setSelected(false);
        }
        mLastSelection = null;
    }

    public View getLastSelection() {
        return mLastSelection;
    }
}
