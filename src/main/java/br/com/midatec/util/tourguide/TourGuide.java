/*
 * Builds one tour step on demand: the setters configure it, and playOn waits for the target's
 * layout before show runs. show computes the target's rectangle in decor-view coordinates and
 * builds a FrameLayout holding an OverlayView with the hole and the tooltip, then adds it over the
 * whole window. cleanUp removes that layer. OverlayView decides per touch whether it consumes the
 * touch or lets it reach the views below.
 */
package br.com.midatec.util.tourguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Step of a guided tour: darkens the activity, cuts a hole around one view and shows a tooltip
 * next to it. cleanUp removes it again.
 */
public class TourGuide {

    /**
     * Only stored and returned by getTechnique; nothing in this class acts on it.
     */
    public enum Technique {
        CLICK, HORIZONTAL_LEFT, HORIZONTAL_RIGHT, VERTICAL_UPWARD, VERTICAL_DOWNWARD
    }

    /**
     * Only stored and returned by getMotionType; touch handling here depends on the Overlay
     * settings instead.
     */
    public enum MotionType {
        ALLOW_ALL, CLICK_ONLY, SWIPE_ONLY
    }

    private final Activity mActivity;
    private Technique mTechnique = Technique.CLICK;
    private MotionType mMotionType = MotionType.ALLOW_ALL;
    private ToolTip mToolTip;
    private Overlay mOverlay;
    /**
     * The layer added to the decor view by show; null when nothing is on screen.
     */
    private FrameLayout mLayer;

    private TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        mTechnique = technique;
        return this;
    }

    public TourGuide motionType(MotionType motionType) {
        mMotionType = motionType;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    /**
     * Shows the step over the given view once it has been laid out.
     */
    public TourGuide playOn(final View target) {
        if (target == null) {
            return this;
        }
        // A view that has not been laid out yet reports 0 x 0, so show is posted to run after the
        // next layout pass, once the size and position are known.
        if (target.getWidth() == 0 && target.getHeight() == 0) {
            target.post(new Runnable() {
                @Override
                public void run() {
                    show(target);
                }
            });
        } else {
            show(target);
        }
        return this;
    }

    private void show(View target) {
        // Removes any layer already shown, so calling playOn again replaces the step instead of
        // stacking overlays.
        cleanUp();
        ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
        int[] rootPos = new int[2];
        root.getLocationOnScreen(rootPos);
        int[] pos = new int[2];
        target.getLocationOnScreen(pos);
        // The screen position is made relative to the decor view. Example: root at (0, 50), target
        // at (40, 250), size 200 x 80, give the hole (40, 200, 240, 280).
        RectF hole = new RectF(pos[0] - rootPos[0], pos[1] - rootPos[1],
                pos[0] - rootPos[0] + target.getWidth(), pos[1] - rootPos[1] + target.getHeight());

        mLayer = new FrameLayout(mActivity);
        if (mOverlay != null) {
            mLayer.addView(new OverlayView(mActivity, mOverlay, hole), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mToolTip != null) {
            View toolTipView = mToolTip.mCustomView;
            if (toolTipView == null) {
                TextView text = new TextView(mActivity);
                text.setText(mToolTip.mTitle);
                text.setTextColor(Color.BLACK);
                text.setBackgroundColor(Color.WHITE);
                // 12 dp converted to pixels; at density 3 this is 36 px.
                int padding = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
                text.setPadding(padding, padding, padding, padding);
                toolTipView = text;
            }
            // A view can have only one parent, and addView would throw for a custom view still
            // attached from an earlier show.
            if (toolTipView.getParent() instanceof ViewGroup) {
                ((ViewGroup) toolTipView.getParent()).removeView(toolTipView);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only TOP puts the tooltip above the hole; any other vertical gravity, including the
            // default CENTER, puts it below.
            int vertical = mToolTip.mGravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (vertical == Gravity.TOP) {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // Anchored to the bottom with this margin, the tooltip ends at the hole's top.
                // Example: root height 1920 and hole top 600 give a margin of 1320.
                params.bottomMargin = (int) (root.getHeight() - hole.top);
            } else {
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                params.topMargin = (int) hole.bottom;
            }
            mLayer.addView(toolTipView, params);
        }
        // The layer is added to the decor view, so it covers the whole window, including the
        // action bar.
        root.addView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mOverlay != null && mOverlay.mEnterAnimation != null) {
            mLayer.startAnimation(mOverlay.mEnterAnimation);
        }
    }

    /**
     * Removes the step from the screen.
     */
    public void cleanUp() {
        if (mLayer != null && mLayer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
        // Cleared even when the layer had no parent, so a later cleanUp does nothing.
        mLayer = null;
    }

    public MotionType getMotionType() {
        return mMotionType;
    }

    public Technique getTechnique() {
        return mTechnique;
    }

    /**
     * The dark layer with a transparent hole around the target.
     */
    @SuppressLint("ViewConstructor")
    private static class OverlayView extends View {

        private final Overlay mOverlay;
        private final RectF mHole;
        private final Paint mClear = new Paint(Paint.ANTI_ALIAS_FLAG);

        OverlayView(Context context, Overlay overlay, RectF hole) {
            super(context);
            mOverlay = overlay;
            mHole = hole;
            mClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // The CLEAR paint needs its own software layer so that it erases this view's dark fill
            // to transparent and does not punch through the window.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            if (overlay.mOnClickListener != null) {
                setOnClickListener(overlay.mOnClickListener);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(mOverlay.mBackgroundColor);
            if (mOverlay.mStyle == Overlay.Style.CIRCLE) {
                // The radius is half the larger side. Example: a 200 x 100 target gives radius
                // 100, so the rectangle's corners, about 112 away from the centre, fall just
                // outside the circle.
                float radius = Math.max(mHole.width(), mHole.height()) / 2f;
                canvas.drawCircle(mHole.centerX(), mHole.centerY(), radius, mClear);
            } else if (mOverlay.mStyle == Overlay.Style.RECTANGLE) {
                canvas.drawRect(mHole, mClear);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch is consumed, including touches inside the hole, so nothing below can be
            // used.
            if (mOverlay.mDisableClick) {
                return true;
            }
            // With a listener set, the view is clickable, and the base View handling consumes
            // every touch, including touches in the hole, while firing the listener on a click.
            if (mOverlay.mOnClickListener != null) {
                return super.onTouchEvent(event);
            }
            // Touches inside the hole reach the highlighted view.
            return !mHole.contains(event.getX(), event.getY());
        }
    }
}
