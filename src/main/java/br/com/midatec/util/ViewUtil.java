/*
 * Static helpers for Android views: toggling editability and focus of inputs and switches,
 * expanding a parent app bar, building an initials avatar, reading and writing widget text,
 * finding a toolbar's navigation button, badging a layered icon and tinting drawables. No state is
 * kept between calls, and setValue relies on the generic get cast to route one value to a
 * TextView, TextInputLayout or MaterialSpinner.
 */
package br.com.midatec.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import br.com.midatec.guaranilib.R;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.view.BadgeDrawable;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import com.amulyakhare.textdrawable.TextDrawable;

public class ViewUtil {

    /**
     * Clearing focusable and focusableInTouchMode as well as enabled keeps the field from taking
     * focus; passing true restores all three.
     */
    public static void desabilitaHabilitaEditText(boolean issEditable, EditText edittext) {
        edittext.setEnabled(issEditable);
        edittext.setFocusable(issEditable);
        edittext.setFocusableInTouchMode(issEditable);
    }

    public static void desabilitaHabilitaSwitch(boolean setEnabled, SwitchCompat compat) {
        compat.setEnabled(setEnabled);
        compat.setFocusable(setEnabled);
        compat.setFocusableInTouchMode(setEnabled);
    }


    /**
     * Does nothing unless the direct parent is an AppBarLayout; the change is animated.
     */
    public static void expandToolbar(View view, boolean expanded) {
        if (view.getParent() instanceof AppBarLayout) {
            AppBarLayout ctl = (AppBarLayout) view.getParent();
            ctl.setExpanded(expanded, true);
        }
    }

    /**
     * Falls back to darkgreen when slot pos holds no resource; the TypedArray is recycled once it
     * has been read.
     */
    private static int getColorsByPosition(Context context, int pos) {
        TypedArray ta = context.getResources().obtainTypedArray(R.array.androidcolors);
        int id = ta.getResourceId(pos, R.color.darkgreen);
        ta.recycle();
        return id;
    }

    /**
     * Only the first two space-separated words count, and each adds its first letter only if it
     * has two or more characters: "ana maria silva" gives "AM", and "J silva" gives "S". A double
     * space yields an empty word that uses up one of the two slots.
     */
    public static TextDrawable getLetters(Context context, String descr, int pos) {
        String[] name = descr.split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length; i++) {
            if (name[i] != null) {
                if (name[i].length() >= 2 && i < 2) {
                    //Pega a primeira letra dos dois primeiros nomes, que devem ter mais de uma letra
                    sb.append(name[i].substring(0, 1));
                }
            }
        }
        String iniciais = sb.toString();
        return TextDrawable.builder()
                .build(iniciais.toUpperCase(), androidx.core.content.ContextCompat.getColor(context, getColorsByPosition(context, pos)));
    }

    /**
     * Also returns null for a TextInputLayout without an inner EditText, since the recursive call
     * then receives null.
     */
    public static String getText(View view) {
        if (view instanceof EditText) {
            return ((EditText) view).getText().toString();
        } else if (view instanceof TextInputLayout) {
            return getText(((TextInputLayout) view).getEditText());
        } else if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        } else {
            return null;
        }
    }

    /**
     * Matching works only by content description, so a known description is set: the current one,
     * or "navigationIcon" if it is empty. The first match is taken, and an empty description is
     * restored afterwards. Returns null when nothing matches.
     */
    public static View getToolbarNavigationIcon(Toolbar toolbar) {
        final boolean hadContentDescription = !TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        final String navigationIconDescription = hadContentDescription ? (String) toolbar.getNavigationContentDescription() : "navigationIcon";
        toolbar.setNavigationContentDescription(navigationIconDescription);
        final ArrayList<View> potentialViews = new ArrayList<>();
        toolbar.findViewsWithText(potentialViews, navigationIconDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        final View navIcon = potentialViews.size() > 0 ? potentialViews.get(0) : null;
        if (!hadContentDescription)
            toolbar.setNavigationContentDescription(null);
        return navIcon;
    }

    public static void setBadgeCount(Context context, LayerDrawable icon, int count, int LayerId) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(LayerId);
        // An existing BadgeDrawable in the layer is updated in place; any other drawable there is
        // replaced by a new badge.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        // Zero and negative counts are all passed as "-1", while 3 becomes "3".
        badge.setCount(String.valueOf(count <= 0 ? -1 : count));

        icon.mutate();

        icon.setDrawableByLayerId(LayerId, badge);
        icon.invalidateDrawable(badge);
    }

    /**
     * COLOR is a colour resource id resolved through the context; use the returned drawable, which
     * may be a wrapper around the one passed in.
     */
    public static Drawable setTint(Context context, Drawable drawable, int COLOR) {
        Drawable drawable1 = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable);
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable1, androidx.core.content.ContextCompat.getColor(context, COLOR));
        return drawable1;
    }

    /**
     * Strings pass through unchanged, and any Number goes through String.valueOf; other types give
     * null text. EditText falls into the TextView branch, and a MaterialSpinner receives the raw
     * value rather than the string.
     */
    public static void setValue(Object value, View view) {
        if (view == null) {
            return;
        }
        String str = null;
        if (value instanceof String) {
            str = get(value);
        } else if (value instanceof Integer) {
            str = String.valueOf(value);
        } else if (value instanceof Number) {
            str = String.valueOf(value);
        }
        if (view instanceof TextView) {
            TextView text = get(view);
            text.setText(str);
        } else if (view instanceof TextInputLayout) {
            TextInputLayout text = get(view);
            setValue(str, text.getEditText());
        } else if (view instanceof MaterialSpinner) {
            MaterialSpinner spinner = get(view);
            spinner.setSelection(value);
        }
    }

    public static void setViewState(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    /**
     * A wrong type shows up as ClassCastException where the caller assigns the result, not here.
     */
    @SuppressWarnings(value = "unchecked")
    public static <T> T get(Object obj) {
        return (T) obj;
    }
}
