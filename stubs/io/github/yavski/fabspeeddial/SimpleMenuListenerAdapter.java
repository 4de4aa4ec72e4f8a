package io.github.yavski.fabspeeddial;

import android.view.MenuItem;

import com.google.android.material.internal.NavigationMenu;

/**
 * Stand-in for io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter (fab-speed-dial 1.0.6), which
 * no registry here serves: a {@link FabSpeedDial.MenuListener} that lets the menu open and ignores
 * the rest until overridden.
 */
public class SimpleMenuListenerAdapter implements FabSpeedDial.MenuListener {

    @Override
    public boolean onPrepareMenu(NavigationMenu navigationMenu) {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onMenuClosed() {
    }
}
