/*
 * Combines the flags that lay content out behind both system bars and hide them; the sticky
 * immersive flag lets a swipe reveal them briefly without clearing the hidden state.
 */
package com.google.guava.utility;

import android.view.View;

/**
 * Flags for a full-screen view whose bars come back for a moment on a swipe.
 */
public class SystemUiFlags {
    public static int immersive() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
