package br.com.midatec.util.tourguide;

import android.view.Gravity;
import android.view.ViewGroup;

/**
 * The balloon shown next to the highlighted view: a title, or a custom view, placed by gravity.
 */
public class ToolTip {

    String mTitle;
    ViewGroup mCustomView;
    int mGravity = Gravity.CENTER;

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setCustomView(ViewGroup view) {
        mCustomView = view;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }
}
