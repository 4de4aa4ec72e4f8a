/*
 * Turns a drawable resource into a bitmap in one colour. The drawable is loaded, wrapped and
 * mutated, then tinted with SRC_IN so only its painted pixels take the colour. It is then drawn
 * onto an ARGB bitmap of its own intrinsic size.
 */
package br.com.midatec.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Bitmaps made from drawables (map markers).
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * The drawable tinted with the colour (a colour resource id), drawn into a bitmap of its own size.
     */
    public static Bitmap drawableToBitmapColored(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        drawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color));
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        // Drawables without an intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // getting a zero or negative size, which it rejects.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
