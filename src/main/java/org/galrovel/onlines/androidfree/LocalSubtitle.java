/*
 * Shows the subtitle files found in a local folder as a vertical list, with a banner ad and, when
 * Unity Ads is in use, an interstitial loaded ahead of time. onCreate reads the folder path once.
 * Only when that path is non-null does it show the path, fill the adapter from
 * SubtitleFiles.localFiles() and wire pull-to-refresh to refill the adapter. Leaving the screen
 * goes through adManager.showInterstitial, which gets whether a Unity interstitial was just shown
 * along with the steps that finish the activity.
 */
package org.galrovel.onlines.androidfree;

import android.os.Bundle;
import android.view.Menu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.main.ui.adapter.LocalSubtitleAdapter;

import com.google.guava.model.main.Init;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.LocalPaths;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.SubtitleFiles;
import com.unity3d.ads.UnityAds;

public class LocalSubtitle extends BaseActivity {

    private Init init;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_subtitle);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Init wraps this activity; the back-press exit transition later runs on init.activity.
        init = new Init(this);

        toolbar.setTitle(MessageStrings.localSubtitleTitle);

        RelativeLayout adLayout = findViewById(R.id.ad_view_container);

        TextView textPath = findViewById(R.id.local_path);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        swipeRefresh = findViewById(R.id.swipe_refresh);

        adManager.showBanner(adLayout);

        // Unity is initialized and the interstitial loaded here, so that showInterstitial can find
        // it ready when the user presses back.
        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        String path = LocalPaths.getPath();
        // With a null path no adapter is attached and no refresh listener is set, so the list
        // stays empty.
        if (path != null) {
            textPath.setText(path);

            // init adapter
            LocalSubtitleAdapter adapter = new LocalSubtitleAdapter();
            adapter.addItems(SubtitleFiles.localFiles());
            recyclerView.setAdapter(adapter);

            // init swipe refresh
            swipeRefresh.setOnRefreshListener(() -> {
                // The spinner is dismissed at once; the folder is read again.
                swipeRefresh.setRefreshing(false);

                // Clearing before adding keeps a refresh from listing each file twice.
                adapter.clear();
                adapter.addItems(SubtitleFiles.localFiles());
            });
        }

        // Tapping the toolbar jumps back to the first row.
        toolbar.setOnClickListener(v -> recyclerView.scrollToPosition(0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_local_subtitle, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returns true only when a Unity interstitial was ready and show was called. When none is
     * ready it asks for a new load so a later call may find one. Without Unity ads it returns
     * false at once.
     */
    private boolean showInterstitial() {

        if (adManager.usesUnityAds()) {
            if (UnityAds.isReady(adManager.getUnityConfig().interstitialId)) {
                UnityAds.show(this, adManager.getUnityConfig().interstitialId);
                return true;
            }
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // The exit steps are passed to adManager.showInterstitial together with whether an ad was
        // shown.
        adManager.showInterstitial(showInterstitial(), () -> {
            finish();
            AppUtils.applyTransitionExit(init.activity);
        });
    }
}
