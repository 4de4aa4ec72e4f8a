/*
 * A Picasso transformation that sets the image over a blurred black shadow shifted down and right.
 * transform extracts the image's alpha into a mutable ARGB bitmap and reports its offset. It then
 * has addShadow composite a shadow with a scaled copy of that bitmap. Finally it draws the
 * original image on top at the offset and recycles the input.
 */
package br.com.midatec.util.view;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class DropShadowTransformation implements Transformation {

    public DropShadowTransformation() {
    }

    /**
     * Returns a new dstWidth x dstHeight ARGB_8888 bitmap; bm is scaled to fit, centred, in the
     * area left after the shift, and it is neither modified nor recycled here.
     */
    public Bitmap addShadow(final Bitmap bm, final int dstHeight, final int dstWidth, int color,
        int size, float dx, float dy) {
        Bitmap mask = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ALPHA_8);

        Matrix scaleToFit = new Matrix();
        RectF src = new RectF(0, 0, bm.getWidth(), bm.getHeight());
        // Shrinking the target by dx and dy leaves room for the shifted copy, e.g. 100x100 with dx
        // 1 and dy 3 fits into 99x97.
        RectF dst = new RectF(0, 0, dstWidth - dx, dstHeight - dy);
        scaleToFit.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        Matrix drawMatrix = new Matrix(scaleToFit);
        drawMatrix.postTranslate(dx, dy);

        Canvas maskCanvas = new Canvas(mask);

        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskCanvas.drawBitmap(bm, scaleToFit, maskPaint);

        // SRC_OUT keeps the shifted draw only where the unshifted draw left the mask empty, so the
        // shadow covers just the part not under the image.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        maskCanvas.drawBitmap(bm, drawMatrix, maskPaint);

        // The blur radius is the size argument, and the blurred mask is painted in the given
        // color.
        BlurMaskFilter filter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
        maskPaint.reset();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(color);
        maskPaint.setMaskFilter(filter);
        maskPaint.setFilterBitmap(true);

        Bitmap ret = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas retCanvas = new Canvas(ret);

        retCanvas.drawBitmap(mask, 0, 0, maskPaint);
        retCanvas.drawBitmap(bm, scaleToFit, null);

        mask.recycle();

        return ret;
    }


    @Override
    public Bitmap transform(final Bitmap bm) {

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setShadowLayer(12, 0, 0, Color.YELLOW);

        // A Paint holds one shadow layer, so this call replaces the yellow one set just above.
        mPaint.setShadowLayer(4, bm.getWidth(), bm.getHeight(), 10);

        int[] offsetXY = new int[2];
        // offsetXY receives where the extracted alpha sits relative to bm; copying with mutable
        // true gives a bitmap that addShadow can read and later calls can draw on.
        Bitmap b = bm.extractAlpha(mPaint, offsetXY).copy(Bitmap.Config.ARGB_8888, true);

        final int dstHeight = b.getHeight();
        final int dstWidth = b.getWidth();

        Bitmap resultBitmap = addShadow(b,dstHeight,dstWidth,Color.BLACK,3,1,3);


        final Canvas canvas = new Canvas(resultBitmap);
        // Negating the offset aligns bm with the extracted bitmap, e.g. a reported offset of
        // (-4,-4) draws bm at (4,4).
        canvas.drawBitmap(bm, -offsetXY[0]
            , -offsetXY[1]
            , null);

        // Picasso expects the input to be recycled when a transformation returns a different
        // bitmap.
        bm.recycle();

        return resultBitmap;

    }


    @Override
    public String key() {
        return "dropshadow";
    }

}
