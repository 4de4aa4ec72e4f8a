/*
 * A process-wide singleton that runs a step-by-step TourGuide walkthrough over a list of views.
 * buildTourGuide stores the views and descriptions, resets the step index and plays the first
 * tooltip. Each tooltip's button clears the current step and advances to the matching description
 * and view; past the last view it calls the finish listener. The overlay and listener persist
 * across builds because every caller shares the one instance.
 */
package br.com.midatec.util.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import br.com.midatec.afv.R;
import br.com.midatec.util.ViewUtil;
import br.com.midatec.util.tourguide.Overlay;
import br.com.midatec.util.tourguide.ToolTip;
import br.com.midatec.util.tourguide.TourGuide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HelperGuide {

	private OnFinishListener onFinishListener;

	public interface OnFinishListener {
		void onFinish();
	}

	/**
	 * The default overlay fades in and out over 600 ms.
	 */
	private Overlay overlay = setAnimation(new Overlay());
	private TourGuide tourGuide;
	private List<GuideDescriptions> descriptions;
	private List<View> views;

	private int positionActualView;

	/**
	 * The holder class creates the instance on the first getInstance call, relying on the JVM's
	 * thread-safe class initialisation.
	 */
	private static class HelperGuideHolder {
		static final HelperGuide INSTANCE = new HelperGuide();
	}

	public void setOnFinishListener(OnFinishListener onFinishListener) {
		this.onFinishListener = onFinishListener;
	}

	private HelperGuide() {}

	public static HelperGuide getInstance() {
		return HelperGuideHolder.INSTANCE;
	}

	public HelperGuide addView(View view) {
		// views stays null until a buildTourGuide call, so earlier calls do nothing; later calls
		// extend the current tour.
		if (views != null && view != null) {
			views.add(view);
		}
		return this;
	}

	public HelperGuide personOverlay(Overlay overlay) {
		this.overlay = setAnimation(overlay);
		return this;
	}

	private ToolTip createToolTip(final Context context, String title, String description) {
		ToolTip toolTip = new ToolTip();
		ViewGroup customView = createCustomView(context);
		ViewUtil.setValue(title, customView.findViewById(R.id.tltText));
		ViewUtil.setValue(description, customView.findViewById(R.id.tltDescription));
		Button next = (Button) customView.findViewById(R.id.tltNext);
		// The step index is read when the tooltip is built, so only the tooltip for the last view
		// shows the finish label.
		if ((views.size() - 1) == positionActualView){
			next.setText(R.string.finish);
		}
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tourGuide.cleanUp();
				// With three views, a click at step 1 moves to step 2, and a click at step 2 takes
				// the else branch.
				if (views.size() > (positionActualView + 1)) {
					positionActualView = positionActualView + 1;
					// descriptions is indexed by the view position, so it must hold at least as
					// many entries as views, or get throws IndexOutOfBoundsException.
					GuideDescriptions guideDescriptions = descriptions.get(positionActualView);
					tourGuide.setToolTip(createToolTip(context, guideDescriptions.title, guideDescriptions.description).setGravity(guideDescriptions.getGravity()));
					// With no style the overlay keeps whatever settings it already has.
					if(guideDescriptions.getStyle() != null){
						tourGuide.setOverlay(overlay.setStyle(guideDescriptions.getStyle()));
					}
					View view = views.get(positionActualView);
					//noinspection ConstantConditions
					tourGuide.playOn(view);
				} else {
					if (onFinishListener != null) {
						onFinishListener.onFinish();
					}
				}
			}
		});

		return toolTip.setCustomView(customView);
	}

	private ToolTip createTextToolTip(final Context context, String text) {
		ToolTip toolTip = new ToolTip();
		return toolTip.setTitle(text);
	}

	private ViewGroup createCustomView(final Context context) {
		return (ViewGroup) LayoutInflater.from(context).inflate(R.layout.custom_guide, null);
	}

	private Animation getAnimation(boolean enterAnimation) {
		// Entering fades alpha from 0 to 1, and exiting fades it from 1 to 0.
		float fromAlpha = enterAnimation ? 0 : 1;
		float toAlpha = enterAnimation ? 1 : 0;
		Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(600);
		// fillAfter keeps the final alpha once the animation ends, so the overlay does not snap
		// back.
		animation.setFillAfter(true);
		return animation;
	}

	public HelperGuide buildTourGuide(Activity activity, List<GuideDescriptions> descriptions, List<View> v) {
		views = v;
		this.descriptions = descriptions;
		// The step index resets so a rebuilt tour starts at the first view; an empty list throws
		// at views.get(0).
		positionActualView = 0;
		View view        = views.get(0);
		//noinspection ConstantConditions
		tourGuide = TourGuide.init(activity).with(TourGuide.Technique.CLICK)
			.motionType(TourGuide.MotionType.CLICK_ONLY)
			.setToolTip(createToolTip(activity, descriptions.get(0).getTitle(), descriptions.get(0).getDescription()).setGravity(descriptions.get(0).getGravity()))
			.setOverlay(overlay)
			.playOn(view);
		return this;
	}

	public HelperGuide buildTourGuide(Activity activity, String text, View view) {
		// This variant sets a plain title tooltip with no next button, so no click handler here
		// ever calls onFinish for it.
		views = new ArrayList<>(Collections.singletonList(view));
		descriptions = new ArrayList<>();
		//noinspection ConstantConditions
		tourGuide = TourGuide.init(activity).with(TourGuide.Technique.CLICK)
			.motionType(TourGuide.MotionType.CLICK_ONLY)
			.setOverlay(overlay)
			.setToolTip(createTextToolTip(activity, text).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL))
			.playOn(view);
		return this;
	}

	public HelperGuide buildTourGuide(Activity activity, List<GuideDescriptions> descriptions, View... views) {
		// Arrays.asList is fixed-size, so copying into an ArrayList lets addView append.
		return buildTourGuide(activity, descriptions, new ArrayList<>(Arrays.asList(views)));
	}

	private Overlay setAnimation(Overlay o) {
		return o.setEnterAnimation(getAnimation(true)).setExitAnimation(getAnimation(false));
	}

	/**
	 * Holds one step's title, description, tooltip gravity and optional overlay style.
	 * buildTourGuide never reads the first description's style, so a style takes effect only from
	 * the second step on.
	 */
	public static class GuideDescriptions {
		private String title;
		private String description;
		private int gravity;
		private Overlay.Style style;

		public GuideDescriptions(String title, String description, int gravity) {
			this.title = title;
			this.description = description;
			this.gravity = gravity;
		}

		public String getDescription() {
			return description;
		}

		public int getGravity() {
			return gravity;
		}

		public Overlay.Style getStyle() {
			return style;
		}

		public GuideDescriptions setStyle(Overlay.Style style) {
			this.style = style;
			return this;
		}

		public String getTitle() {
			return title;
		}
	}

}
