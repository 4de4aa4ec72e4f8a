/*
 * Makes a window draw behind the system bars, then pads views so content stays clear of the status
 * and navigation bars, display cutouts and the keyboard. install registers one insets listener on
 * the decor child. On each pass it walks down the chain of first visible children to find a top
 * app bar or toolbar and a DrawerLayout, gives them the status-bar height, and pads the root with
 * the remaining insets. Every padding or height change is computed from a snapshot taken the first
 * time a view is touched, so repeated inset passes replace earlier offsets instead of adding to
 * them.
 */
package br.com.midatec.util;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Centralizes window inset handling.
 */
public final class WindowInsetsHelper {

    private static final int MAX_WRAPPER_DEPTH = 5;
    /**
     * Holds the original padding and height for each view; weak keys let views that are no longer
     * referenced be collected.
     */
    private static final Map<View, BaseState> BASE_STATE = new WeakHashMap<>();

    private WindowInsetsHelper() {
    }

    public static void install(Window window, View decorChild) {
        if (window == null || decorChild == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Lets content extend under the system bars, through both the compat call and the legacy
        // flags, while the window keeps drawing the bar backgrounds.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );

        // Zeroing the padding before the first snapshot makes the root's base padding zero, so its
        // later padding equals the insets alone.
        decorChild.setPadding(0, 0, 0, 0);
        rememberBaseState(decorChild);

        ViewCompat.setOnApplyWindowInsetsListener(decorChild, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            Insets keyboard = insets.getInsets(WindowInsetsCompat.Type.ime());
            // When an app bar or toolbar is found, it takes the top inset and the root gets none;
            // drawers are inset only in that case.
            View topOwner = topEdgeOwner(v);
            if (topOwner != null) {
                insetAppBar(topOwner, systemBars.top);
                applyDrawerInsets(v, systemBars.top);
            }

            BaseState base = rememberBaseState(v);
            // The bottom uses the larger of the navigation-bar and keyboard insets: with a 126 px
            // bar and an 800 px keyboard the padding is 800, and it drops back to 126 when the
            // keyboard closes.
            v.setPadding(
                    base.left + systemBars.left,
                    base.top + (topOwner == null ? systemBars.top : 0),
                    base.right + systemBars.right,
                    base.bottom + Math.max(systemBars.bottom, keyboard.bottom)
            );
            // Consuming the insets stops them from reaching child views, which are padded
            // explicitly here instead.
            return WindowInsetsCompat.CONSUMED;
        });
        ViewCompat.requestApplyInsets(decorChild);

        WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(decorChild);
        if (controller != null) {
            controller.setAppearanceLightNavigationBars(true);
        }
    }

    /**
     * Descends through first visible children, at most five levels, until it reaches a
     * DrawerLayout; every left or right drawer in it gets the status-bar top inset. A
     * non-ViewGroup along the way ends the search.
     */
    private static void applyDrawerInsets(View root, int statusBarHeight) {
        View current = firstVisibleChild(root);
        int depth = 0;
        while (current != null && depth < MAX_WRAPPER_DEPTH) {
            if (current instanceof DrawerLayout) {
                ViewGroup drawer = (ViewGroup) current;
                for (int i = 0; i < drawer.getChildCount(); i++) {
                    View child = drawer.getChildAt(i);
                    if (isDrawerSheet(child)) {
                        insetDrawerSheet(child, statusBarHeight);
                    }
                }
                return;
            }
            if (!(current instanceof ViewGroup)) {
                return;
            }
            current = firstVisibleChild(current);
            depth++;
        }
    }

    /**
     * Uses the same bounded descent; the first AppBarLayout or Toolbar met owns the top edge, and
     * null means the root keeps the top inset.
     */
    private static View topEdgeOwner(View root) {
        View current = firstVisibleChild(root);
        int depth = 0;
        while (current != null && depth < MAX_WRAPPER_DEPTH) {
            if (current instanceof AppBarLayout || current instanceof Toolbar) {
                return current;
            }
            if (!(current instanceof ViewGroup)) {
                return null;
            }
            current = firstVisibleChild(current);
            depth++;
        }
        return null;
    }

    /**
     * Children marked GONE are skipped, but INVISIBLE ones still count.
     */
    private static View firstVisibleChild(View root) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }

        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                return child;
            }
        }
        return null;
    }

    /**
     * For an AppBarLayout whose first visible child is not a CollapsingToolbarLayout, that child
     * is padded and the bar's fixed height grows too. A 147 px toolbar in a 147 px bar with a 63
     * px status bar becomes 210 px in both, with the toolbar content moved down 63. Otherwise the
     * view itself is padded.
     */
    private static void insetAppBar(View view, int statusBarHeight) {
        if (view instanceof AppBarLayout) {
            View toolbar = firstVisibleChild(view);
            if (toolbar != null && !(toolbar instanceof CollapsingToolbarLayout)) {
                setInsetPadding(toolbar, 0, statusBarHeight, 0, 0);
                growHeightBy(view, statusBarHeight);
                return;
            }
        }
        setInsetPadding(view, 0, statusBarHeight, 0, 0);
    }

    private static void insetDrawerSheet(View view, int statusBarHeight) {
        if (view instanceof NavigationView) {
            NavigationView navigationView = (NavigationView) view;
            if (navigationView.getHeaderCount() > 0) {
                // When a header exists, only the first header view is padded, leaving the menu
                // below it unshifted.
                setInsetPadding(navigationView.getHeaderView(0), 0, statusBarHeight, 0, 0);
                return;
            }
        }
        setInsetPadding(view, 0, statusBarHeight, 0, 0);
    }

    /**
     * Start and end gravities are resolved against the layout direction; a content child with no
     * horizontal gravity returns false.
     */
    private static boolean isDrawerSheet(View view) {
        if (!(view.getLayoutParams() instanceof DrawerLayout.LayoutParams)) {
            return false;
        }

        int absoluteGravity = Gravity.getAbsoluteGravity(
                ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity,
                ViewCompat.getLayoutDirection(view)
        );
        return (absoluteGravity & Gravity.LEFT) != 0
                || (absoluteGravity & Gravity.RIGHT) != 0;
    }

    /**
     * Padding is the remembered base plus the offset, so calling again with the same inset changes
     * nothing; a positive top offset also grows a fixed height.
     */
    private static void setInsetPadding(View view, int left, int top, int right, int bottom) {
        BaseState base = rememberBaseState(view);

        view.setPadding(
                base.left + left,
                base.top + top,
                base.right + right,
                base.bottom + bottom
        );
        if (top > 0) {
            growHeightBy(view, top);
        }
    }

    /**
     * Only fixed pixel heights grow: MATCH_PARENT and WRAP_CONTENT are negative and skipped, as is
     * a zero base. The new height is base plus delta, and layout is requested only when it
     * changes.
     */
    private static void growHeightBy(View view, int delta) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null || params.height <= 0) {
            return;
        }

        BaseState base = rememberBaseState(view);
        if (base.height <= 0) {
            return;
        }

        int nextHeight = base.height + delta;
        if (params.height != nextHeight) {
            params.height = nextHeight;
            view.requestLayout();
        }
    }

    /**
     * The first call records the view's state at that moment, and later calls return that same
     * snapshot.
     */
    private static BaseState rememberBaseState(View view) {
        BaseState base = BASE_STATE.get(view);
        if (base == null) {
            base = new BaseState(view);
            BASE_STATE.put(view, base);
        }
        return base;
    }

    private static final class BaseState {
        private final int left;
        private final int top;
        private final int right;
        private final int bottom;
        private final int height;

        private BaseState(View view) {
            left = view.getPaddingLeft();
            top = view.getPaddingTop();
            right = view.getPaddingRight();
            bottom = view.getPaddingBottom();

            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Zero when the view has no layout params, which growHeightBy treats as not resizable.
            height = params == null ? 0 : params.height;
        }
    }
}
