/*
 * Keeps up to 17 typefaces loaded from app assets, keyed by asset file name, so repeated requests
 * reuse one instance.
 */
package br.com.midatec.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.LruCache;

public class FontCache {
    private static LruCache<String, Typeface> sFontCache = new LruCache<>(17);

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = sFontCache.get(fontName);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed load returns null and is not cached, so the next call tries the asset
                // again.
                return null;
            }

            // Cache the loaded font
            sFontCache.put(fontName, typeface);
        }

        return typeface;
    }
}
