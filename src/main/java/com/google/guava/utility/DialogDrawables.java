/*
 * Builds a new rounded, solid-colour drawable for a dialog background on every call.
 */
package com.google.guava.utility;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The rounded dark background of the app's dialogs.
 */
public class DialogDrawables {
    public static Drawable background() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFF263238);
        // The radius is in pixels, so the rounding looks smaller on denser screens.
        drawable.setCornerRadius(24f);
        return drawable;
    }
}
