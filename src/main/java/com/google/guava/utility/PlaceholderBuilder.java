/*
 * Gives each missing picture a Drawable that fills its bounds with one colour and centres the
 * first letter of a name in white. One shared builder hands out a new Drawable, with its own
 * Paint, on every call.
 */
package com.google.guava.utility;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Builds the placeholder of a missing picture: a plain colour with the first letter of the name.
 */
public class PlaceholderBuilder {
    private static final PlaceholderBuilder instance = new PlaceholderBuilder();

    public static PlaceholderBuilder getInstance() {
        return instance;
    }

    public Drawable build(String text, int color) {
        // Null or empty text leaves the letter empty, so only the colour is drawn; "heat (1995)"
        // gives "H".
        String letter = text == null || text.isEmpty() ? "" : text.substring(0, 1).toUpperCase();
        return new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                paint.setColor(color);
                canvas.drawRect(bounds, paint);
                paint.setColor(0xFFFFFFFF);
                // Sizes come from the current bounds on every draw: 300 px high gives 100 px text,
                // with the baseline 33 px below the centre so the letter sits about halfway down.
                paint.setTextSize(bounds.height() / 3f);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() + paint.getTextSize() / 3, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.OPAQUE;
            }
        };
    }
}
