/*
 * Ties an AdManager's banner calls to the activity lifecycle: made on create, resumed and paused
 * with the screen, destroyed with it.
 */
package com.google.guava.utility;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The activity every screen but the splash extends: it holds the screen's one AdManager, made
 * before the subclass's onCreate goes on, and keeps its banners in step with the screen.
 */
public class BaseActivity extends AppCompatActivity {
    protected AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made after super.onCreate, so a subclass must call super.onCreate before it touches
        // adManager.
        adManager = new AdManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resumeBanners();
    }

    @Override
    protected void onPause() {
        // Banners pause before the activity pauses and are destroyed before it is torn down, the
        // reverse of the order used on resume.
        adManager.pauseBanners();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adManager.destroyAds();
        super.onDestroy();
    }
}
