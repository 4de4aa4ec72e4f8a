package br.com.midatec.util.view;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Widens the touch area of small views (the overflow buttons of list rows).
 */
public final class TouchView {

    private TouchView() {
    }

    /**
     * Makes the view react to touches up to dp density-independent pixels outside its bounds, by
     * giving its parent a TouchDelegate once the view is laid out.
     */
    public static void extend(final View view, final int dp) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                int extra = (int) (dp * view.getResources().getDisplayMetrics().density);
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= extra;
                rect.left -= extra;
                rect.bottom += extra;
                rect.right += extra;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
