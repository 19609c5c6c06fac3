/*
 * Replaces a static Typeface field, found by name through reflection, with a font loaded from
 * assets.
 */
package com.google.guava.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces with a font of the app's assets.
 */
public class FontHelper {
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            // The fields are final, so access has to be forced; if the asset or the field is
            // missing, nothing changes and no error is raised.
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception ignored) {
        }
    }
}
