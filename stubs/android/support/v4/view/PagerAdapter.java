package android.support.v4.view;

/**
 * Stand-in for the support library's PagerAdapter that material-calendarview 1.4.3 extends:
 * androidx's PagerAdapter under the old name.
 */
public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
