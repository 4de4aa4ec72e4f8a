package br.com.midatec.util.view;

import android.content.Context;

public class PixelUtil {

    private PixelUtil() {
    }

    /**
     * Converts DP to pixels.
     *
     * @param context           the application's context to be used.
     * @param dpAmount          the amount of DP's to be converted.
     * @return                  the amount of pixels.
     */
    public static int dpToPx(Context context, int dpAmount) {
        // Rounds to the nearest pixel. With densityDpi 320 the factor is 2.0, so 10 dp gives 20 px.
        return Math.round(dpAmount * getPixelScaleFactor(context));
    }

    /**
     * Converts pixels to DP.
     *
     * @param context           the application's context to be used.
     * @param pixelsAmount      the amount of pixels to be converted.
     * @return                  the amount of DP's.
     */
    public static int pxToDp(Context context, int pixelsAmount) {
        // Rounds to the nearest dp. With factor 2.0, 15 px gives 7.5, which rounds to 8.
        return Math.round(pixelsAmount / getPixelScaleFactor(context));
    }

    /**
     * Retrieves the pixels per DP scale.
     *
     * @param context           the application's context to be used.
     * @return                  the scale.
     */
    private static float getPixelScaleFactor(Context context) {
        // 160 is Android's baseline density of one pixel per dp. The scale here comes from the
        // logical display density.
        return context.getResources()
                      .getDisplayMetrics().densityDpi / 160.0F;
    }
}
