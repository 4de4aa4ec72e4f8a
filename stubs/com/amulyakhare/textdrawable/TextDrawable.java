/*
 * Paints the builder's shape in its colour and centres the upper-cased or plain text on it in
 * white, at half the shape's smaller side, as the library does by default.
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

/**
 * Stand-in for com.amulyakhare.textdrawable.TextDrawable (amulyakhare TextDrawable 1.0.1), which no
 * registry here serves. A solid round or square shape in the given colour with its letters drawn
 * centred on it, in white. Only the builder calls the project makes are here.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private TextDrawable(Builder builder) {
        super(builder.shape);
        getPaint().setColor(builder.color);
        text = builder.toUpperCase && builder.text != null ? builder.text.toUpperCase() : builder.text;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Bold picks Typeface.DEFAULT_BOLD here. The library instead fakes bold on its default
        // sans-serif-light font, so the letters look different.
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (text == null || text.isEmpty()) {
            return;
        }
        Rect r = getBounds();
        // Text height is half the smaller side, so one or two letters fit inside a circle.
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
    }

    public interface IBuilder {
        TextDrawable build(String text, int color);
    }

    public interface IConfigBuilder {
        IConfigBuilder bold();

        IConfigBuilder toUpperCase();

        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder extends IBuilder {
        IConfigBuilder beginConfig();

        TextDrawable buildRect(String text, int color);

        TextDrawable buildRound(String text, int color);
    }

    private static class Builder implements IConfigBuilder, IShapeBuilder {
        private Shape shape = new RectShape();
        private String text;
        private int color;
        private boolean bold;
        private boolean toUpperCase;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            bold = true;
            return this;
        }

        @Override
        public IConfigBuilder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable build(String text, int color) {
            this.text = text;
            this.color = color;
            return new TextDrawable(this);
        }

        @Override
        public TextDrawable buildRect(String text, int color) {
            shape = new RectShape();
            return build(text, color);
        }

        @Override
        public TextDrawable buildRound(String text, int color) {
            shape = new OvalShape();
            return build(text, color);
        }
    }
}
