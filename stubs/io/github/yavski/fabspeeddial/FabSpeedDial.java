package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.internal.NavigationMenu;

/**
 * Stand-in for io.github.yavski.fabspeeddial.FabSpeedDial (fab-speed-dial 1.0.6), which no registry
 * here serves. A round main button; a tap opens the menu named by the layout attribute
 * {@code app:fabMenu} as a column of labelled round buttons above it (after
 * {@link MenuListener#onPrepareMenu} agrees), and a tap on one of them closes the menu and reports
 * that item to {@link MenuListener#onMenuItemSelected}. Each item's button carries the item's id.
 */
public class FabSpeedDial extends LinearLayout {

    public interface MenuListener {
        boolean onPrepareMenu(NavigationMenu navigationMenu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private final int menuRes;
    private final LinearLayout itemsLayout;
    private final ImageButton mainButton;
    private MenuListener menuListener;
    private boolean menuOpen;

    public FabSpeedDial(Context context) {
        this(context, null);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        menuRes = readMenuRes(context, attrs);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        itemsLayout.setGravity(Gravity.END);
        itemsLayout.setVisibility(GONE);
        addView(itemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The main button always shows the platform's add icon on the theme's accent color (or a
        // fixed teal), whereas the library lets the layout choose the icon and colors through its
        // own attributes.
        mainButton = roundButton(context, android.R.drawable.ic_input_add, 56);
        mainButton.setOnClickListener(v -> {
            if (menuOpen) {
                closeMenu();
            } else {
                openMenu();
            }
        });
        addView(mainButton);
    }

    private static int readMenuRes(Context context, AttributeSet attrs) {
        // The fabMenu attribute is looked up by name among the app's own resources, so an app that
        // declares no such attribute gets 0 and openMenu does nothing; the library declares the
        // attribute itself.
        int attr = context.getResources().getIdentifier("fabMenu", "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return 0;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    private ImageButton roundButton(Context context, int icon, int sizeDp) {
        ImageButton button = new ImageButton(context);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT;
        circle.getPaint().setColor(found ? accent.data : Color.rgb(0, 150, 136));
        button.setBackground(circle);
        if (icon != 0) {
            button.setImageResource(icon);
        }
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, getResources().getDisplayMetrics());
        LayoutParams lp = new LayoutParams(size, size);
        lp.setMargins(size / 4, size / 4, size / 4, size / 4);
        button.setLayoutParams(lp);
        return button;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public void openMenu() {
        if (menuOpen || menuRes == 0) {
            return;
        }
        NavigationMenu menu = new NavigationMenu(getContext());
        new MenuInflater(getContext()).inflate(menuRes, menu);
        if (menuListener != null && !menuListener.onPrepareMenu(menu)) {
            return;
        }
        itemsLayout.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            TextView label = new TextView(getContext());
            label.setText(item.getTitle());
            row.addView(label);
            ImageButton button = roundButton(getContext(), 0, 40);
            button.setImageDrawable(item.getIcon());
            button.setId(item.getItemId());
            button.setContentDescription(item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(v -> {
                closeMenu();
                if (menuListener != null) {
                    menuListener.onMenuItemSelected(item);
                }
            });
            row.addView(button);
            itemsLayout.addView(row);
        }
        // The items appear and vanish at once, where the library animates the menu open and
        // closed.
        itemsLayout.setVisibility(VISIBLE);
        menuOpen = true;
    }

    public void closeMenu() {
        if (!menuOpen) {
            return;
        }
        itemsLayout.setVisibility(GONE);
        itemsLayout.removeAllViews();
        menuOpen = false;
        if (menuListener != null) {
            menuListener.onMenuClosed();
        }
    }

    /** Hides the whole speed dial (closing its menu first). */
    public void hide() {
        closeMenu();
        setVisibility(GONE);
    }
}
