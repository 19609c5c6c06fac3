/*
 * Spins the given image as a busy indicator and takes it out of the layout again. show builds a
 * fresh animation on every call and hide clears whatever is running, so ViewMovie pairs them
 * around each request, on success and on error alike.
 */
package com.google.guava.utility;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Turns an image into a spinning loading indicator that is shown and hidden on demand.
 */
public class LoadingView {
    private final ImageView image;

    public LoadingView(ImageView image) {
        this.image = image;
    }

    public void show() {
        RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000L);
        spin.setRepeatCount(Animation.INFINITE);
        image.setVisibility(View.VISIBLE);
        image.startAnimation(spin);
    }

    public void hide() {
        image.clearAnimation();
        image.setVisibility(View.GONE);
    }
}
