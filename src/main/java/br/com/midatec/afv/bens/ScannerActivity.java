/*
 * Opens a camera scanner and returns the first decoded text to the calling activity under
 * SCAN_RESULT with RESULT_OK. Callers launch it through start with a MODE_SCANNER, passed by its
 * constant name. onCreate takes the mode from saved state, or from the intent with BARCODE as the
 * default, and then builds the scanner view, whose viewfinder depends on that mode. The camera
 * runs between onResume and onPause. In QRCODE mode the custom viewfinder computes its own square
 * frame and sweeps an animated laser line up and down it; in BARCODE mode it defers to the
 * library, and both modes draw a thin frame outline and a centred hint text below it.
 */
package br.com.midatec.afv.bens;

import br.com.midatec.afv.R;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import br.com.midatec.util.BaseAppCompactActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends BaseAppCompactActivity implements ZXingScannerView.ResultHandler {

    /**
     * Key for both the intent extra and the saved-state entry holding the mode's name(); it is
     * parsed back with valueOf, so it must hold an exact constant name.
     */
    public static final String EXTRA_MODE = "extra_mode";

    /**
     * Request code used by the two-argument start; the caller matches it in its onActivityResult.
     */
    public static final int REQUEST_CODE_SCANNER = 1001;

    public static final String SCAN_RESULT = "scan_result";

    private ZXingScannerView mScannerView;

    /**
     * Set in onCreate before the scanner view is built, because the viewfinder factory reads it;
     * kept across recreation by onSaveInstanceState.
     */
    private MODE_SCANNER mMode;

    private void bindScannerView() {
        // The anonymous subclass replaces the library's default viewfinder with
        // CustomCodeViewFinderView built for the current mode.
        mScannerView = new ZXingScannerView(this) {
            @Override
            protected IViewFinder createViewFinderView(Context context) {
                return new CustomCodeViewFinderView(context, mMode);
            }
        };

        // The same four formats are decoded in either mode, so a QR code is accepted in BARCODE
        // mode and a linear code in QRCODE mode; the mode changes only the viewfinder's look and
        // the labels.
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.CODE_128);

        mScannerView.setFormats(formats);
        mScannerView.setAutoFocus(true);

        // container_scanner comes from scanner_activity, so setContentView must run before this
        // method.
        FrameLayout frame = (FrameLayout) findViewById(R.id.container_scanner);
        frame.addView(mScannerView);
    }

    public static void start(final Activity act, final MODE_SCANNER mode) {
        start(act, mode, REQUEST_CODE_SCANNER);
    }

    /**
     * The mode travels as name() rather than as the enum object, and a null mode throws
     * NullPointerException here.
     */
    public static void start(final Activity act, final MODE_SCANNER mode, final int requestCode) {
        Intent intent = new Intent(act, ScannerActivity.class);
        intent.putExtra(EXTRA_MODE, mode.name());
        act.startActivityForResult(intent, requestCode);
    }

    @Override
    public void handleResult(Result result) {
        mScannerView.resumeCameraPreview(this);

        Log.v("TAG", result.getText());
        Log.v("TAG", result.getBarcodeFormat().toString());

        // The activity's own launch intent is reused as the result, so the caller receives
        // EXTRA_MODE as well as SCAN_RESULT.
        getIntent().putExtra(SCAN_RESULT, result.getText());
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_activity);

        bindToolbar();

        // A fresh launch reads the intent, and a recreated instance reads the bundle written in
        // onSaveInstanceState; valueOf throws IllegalArgumentException for a name that matches no
        // constant.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(EXTRA_MODE)) {
                mMode = MODE_SCANNER.valueOf(getIntent().getStringExtra(EXTRA_MODE));
            } else {
                mMode = MODE_SCANNER.BARCODE;
            }
        } else {
            mMode = MODE_SCANNER.valueOf(savedInstanceState.getString(EXTRA_MODE));
        }

        // toString on the mode gives the readable label that fills the title's placeholder.
        setTitle(getString(R.string.aviso_leitura_codigo, mMode.toString()));
        bindScannerView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is held only while the activity is in the foreground and is released on every
        // pause.
        mScannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered again on each resume, before the camera starts.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MODE, mMode.name());
    }

    /**
     * Enumeração dos modos possíveis do leitor de código de barras
     */
    public enum MODE_SCANNER {
        /**
         * toString gives the on-screen label while name() still returns the constant name used in
         * extras, so renaming a constant breaks valueOf for names already stored.
         */
        BARCODE {
            @Override
            public String toString() {
                return "código de barras";
            }
        },
        QRCODE {
            @Override
            public String toString() {
                return "código QR";
            }
        }
    }

    /**
     * View custom para dar o efeito diferenciado do QR Code
     */
    private static class CustomCodeViewFinderView extends ViewFinderView {
        /**
         * Frame used only in QRCODE mode; it stays null until updateFramingRect has run once.
         */
        private Rect mFramingRect;
        /**
         * Inset applied to every side of the QR frame; in other modes the offset goes to the
         * library instead.
         */
        private int mViewFinderOffset = 0;
        /**
         * Kept so that recomputing the frame can cancel the running sweep before starting a new
         * one.
         */
        private ValueAnimator mAnimator;
        /**
         * Current y of the laser line in pixels, written by the animator listener and read by
         * drawLaser.
         */
        private float mLinePosition;
        private static final String PROPERTY_TRANSLATE = "property_translate";
        private final MODE_SCANNER mMode;

        public CustomCodeViewFinderView(Context context, MODE_SCANNER mode) {
            super(context);
            this.mMode = mode;
            init();
        }

        public CustomCodeViewFinderView(Context context, AttributeSet attrs, MODE_SCANNER mode) {
            super(context, attrs);
            this.mMode = mode;
            init();
        }

        private void init() {
            // Laser drawing is enabled so the library calls drawLaser on each draw.
            setLaserEnabled(true);
        }

        @Override
        public void drawLaser(Canvas canvas) {
            // compareTo returning 0 is equality for enum constants, so this branch means QRCODE
            // mode; the same test is used in the methods below.
            if (mMode.compareTo(MODE_SCANNER.QRCODE) == 0) {
                // Draw the animated laser line across the framing rect at the current position
                mLaserPaint.setStrokeWidth(2);
                mLaserPaint.setAntiAlias(true);
                canvas.drawLine(mFramingRect.left + 2, mLinePosition, mFramingRect.right - 2,
                        mLinePosition, mLaserPaint);
            } else {
                // Barcode mode keeps the library's default laser.
                super.drawLaser(canvas);
            }
        }

        @Override
        public void drawViewFinderBorder(Canvas canvas) {
            super.drawViewFinderBorder(canvas);

            // Both paints are created again on every draw; the outline takes its colour from the
            // library's border paint.
            Paint paintRect = new Paint();
            paintRect.setStrokeWidth(1);
            paintRect.setAntiAlias(true);
            paintRect.setColor(mBorderPaint.getColor());
            paintRect.setStyle(Paint.Style.STROKE);

            Paint paintText = new Paint();
            paintText.setTextSize(16 * getResources().getDisplayMetrics().density);
            paintText.setStrokeWidth(1);
            paintText.setAntiAlias(true);
            paintText.setColor(getResources().getColor(R.color.white));
            paintText.setStyle(Paint.Style.FILL);

            // Resolves per mode, to this class's own rectangle in QRCODE mode or to the library's
            // otherwise.
            Rect framingRect = getFramingRect();

            // Each side's ends are pulled in by the library border's stroke width.
            Path path = new Path();

            // Draw top border line
            path.moveTo(framingRect.left + mBorderPaint.getStrokeWidth(), framingRect.top);
            path.lineTo(framingRect.right - mBorderPaint.getStrokeWidth(), framingRect.top);
            canvas.drawPath(path, paintRect);

            // Draw bottom border line
            path.moveTo(framingRect.left + mBorderPaint.getStrokeWidth(), framingRect.bottom);
            path.lineTo(framingRect.right - mBorderPaint.getStrokeWidth(), framingRect.bottom);
            canvas.drawPath(path, paintRect);

            // Draw left border line
            path.moveTo(framingRect.left, framingRect.top + mBorderPaint.getStrokeWidth());
            path.lineTo(framingRect.left, framingRect.bottom - mBorderPaint.getStrokeWidth());
            canvas.drawPath(path, paintRect);

            // Draw right border line
            path.moveTo(framingRect.right, framingRect.top + mBorderPaint.getStrokeWidth());
            path.lineTo(framingRect.right, framingRect.bottom - mBorderPaint.getStrokeWidth());
            canvas.drawPath(path, paintRect);

            // Draw text
            String text = getResources().getString(R.string.aviso_posicionar_codigo, mMode
                    .toString());
            // Text size is 16 × density and falls back to 12 × density when the text is wider than
            // the view; at density 2 that is 32 px, then 24 px.
            float widthText = paintText.measureText(text);
            if (widthText > getWidth()) {
                // Text too wide for the view: shrink it
                paintText.setTextSize(12 * getResources().getDisplayMetrics().density);
                widthText = paintText.measureText(text);
            }
            // x centres the text on the frame, and y is the baseline halfway between the frame's
            // bottom and the view's bottom; with frame left 100, right 500 and text width 200, x =
            // 200 + 100 − 100 = 200, and with view height 1000 and frame bottom 700, y = 850.
            canvas.drawText(text, (framingRect.right - framingRect.left) / 2 + framingRect.left
                    - (widthText / 2), (getHeight() - framingRect.bottom) / 2.0f
                    + framingRect.bottom, paintText);
        }

        @Override
        public Rect getFramingRect() {
            if (mMode.compareTo(MODE_SCANNER.QRCODE) == 0) {
                return mFramingRect;
            } else {
                return super.getFramingRect();
            }
        }

        @Override
        public void setViewFinderOffset(int offset) {
            // In QRCODE mode the offset is only stored and takes effect on the next
            // updateFramingRect.
            if (mMode.compareTo(MODE_SCANNER.QRCODE) == 0) {
                mViewFinderOffset = offset;
            } else {
                super.setViewFinderOffset(offset);
            }
        }

        @Override
        public synchronized void updateFramingRect() {
            // Example, portrait 1080×1920: width = 675 and height = 675, left = (1080 − 675) / 2 =
            // 202 and top = (1920 − 675) / 2 = 622, giving the rect (202, 622, 877, 1297) with
            // offset 0.
            if (mMode.compareTo(MODE_SCANNER.QRCODE) == 0) {
                Point viewResolution = new Point(getWidth(), getHeight());
                int width, height;
                int orientation = DisplayUtils.getScreenOrientation(getContext());

                // Both branches produce width equal to height, based on the view's width in
                // portrait and on its height otherwise.
                if (mSquareViewFinder) {
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                        width = (int) (getHeight() * 0.625f);
                    } else {
                        width = (int) (getWidth() * 0.625f);
                    }
                    height = width;
                } else {
                    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                        height = (int) (getHeight() * 0.625f);
                        width = (int) (height * 1f);
                    } else {
                        width = (int) (getWidth() * 0.625f);
                        height = (int) (width * 1f);
                    }
                }

                // The clamps reduce a side that exceeds the view to the view size minus 50 px.
                if (width > getWidth()) {
                    width = getWidth() - 50;
                }

                if (height > getHeight()) {
                    height = getHeight() - 50;
                }

                int leftOffset = (viewResolution.x - width) / 2;
                int topOffset = (viewResolution.y - height) / 2;
                mFramingRect = new Rect(leftOffset + mViewFinderOffset, topOffset
                        + mViewFinderOffset, leftOffset + width - mViewFinderOffset, topOffset
                        + height - mViewFinderOffset);
                // Animates an int from 2 px below the frame top to 2 px above its bottom, so the
                // line stays inside the outline.
                PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofInt(
                        PROPERTY_TRANSLATE,
                        mFramingRect.top + 2,
                        mFramingRect.bottom - 2);
                // Cancelling the previous animator keeps a single animator driving mLinePosition
                // after the frame is recomputed.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                mAnimator = new ValueAnimator();
                mAnimator.setValues(valuesHolder, valuesHolder);
                mAnimator.setDuration(2500);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // invalidate triggers a redraw on each animation frame, so drawLaser picks
                        // up the new position.
                        mLinePosition = (Integer) animation.getAnimatedValue(PROPERTY_TRANSLATE);
                        invalidate();
                    }
                });

                // The line moves down over 2500 ms, then back up, and repeats until it is
                // cancelled.
                mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mAnimator.setRepeatMode(ValueAnimator.REVERSE);
                mAnimator.start();
            } else {
                super.updateFramingRect();
            }

        }
    }

}
