/*
 * Shows entries from HistoryDatabase in a three-column grid and lets the user wipe them. Opening a
 * movie and leaving both pass through adManager.showInterstitial with the result of showAd,
 * running the action as its callback. The clear button only tries an interstitial and clears
 * without waiting. Unity Ads is initialized and preloaded in onCreate only when adManager selects
 * it; Init, the database and the adapter are fields so the lambdas can reach them.
 */
package org.galrovel.onlines.androidfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.movies.core.adapter.HistoryAdapter;
import app.database.HistoryDatabase;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.guava.model.imdb.Title;
import com.google.guava.model.main.Init;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.RequestHelper;
import com.unity3d.ads.UnityAds;

public class History extends BaseActivity
{
    private Init init;

    private HistoryDatabase dataSource;

    private HistoryAdapter adapter;

    /**
     * Uses init.context and init.activity, so it depends on onCreate having built Init; the id
     * sent as the "imdb" extra comes from RequestHelper.toImdbId.
     */
    private void openMovie(Title title)
    {
        Intent intent = new Intent(init.context, ViewMovie.class);

        intent.putExtra("imdb", RequestHelper.toImdbId
                (title.id));

        startActivity(intent);
        AppUtils.applyTransitionEnter(init.activity);
    }

    /**
     * True only when Unity is in use and its interstitial was ready and is shown now; otherwise a
     * not-ready Unity interstitial is reloaded for the next call and false is returned.
     */
    private boolean showAd()
    {
        if (adManager.usesUnityAds())
        {
            if (UnityAds.isReady(adManager.getUnityConfig().interstitialId))
            {
                UnityAds.show(this, adManager.getUnityConfig().interstitialId);

                return true;
            }
            else
                UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        return false;
    }

    @Override
    public void onBackPressed()
    {
        adManager.showInterstitial(showAd(), () -> {
            finish();
            AppUtils.applyTransitionExit(init.activity);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_history);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar ab =getSupportActionBar();

        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);

            ab.setDisplayShowHomeEnabled(true);
        }

        toolbar.setTitle(MessageStrings.HISTORY_TITLE);

        init = new Init(this);

        dataSource = new HistoryDatabase(this);

        RelativeLayout adContainer = findViewById(R.id.adView);

        SwipeRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);

        FloatingActionButton clearButton = findViewById
                (R.id.clearButton);

        RecyclerView recycler = findViewById(R.id.recycler);

        recycler.setLayoutManager(new GridLayoutManager(this, 3));

        recycler.setAdapter(adapter = new HistoryAdapter(dataSource,
                title -> adManager.showInterstitial(showAd(), () -> openMovie(title))));

        adManager.showBanner(adContainer);

        adManager.loadInterstitial();

        if (adManager.usesUnityAds())
        {
            UnityAds.initialize(this, adManager.getUnityConfig().appId,
                    adManager.getUnityConfig().testMode);

            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        refreshLayout.setOnRefreshListener(() ->
        {
            // The spinner is hidden at once; reloading is left to adapter.refresh.
            refreshLayout.setRefreshing(false);

            adapter.refresh();
        });

        clearButton.setOnClickListener(view ->
        {
            // Unlike item taps and back, no callback is passed here: the history is cleared and
            // the grid refreshed right away, whatever happens with the ad.
            adManager.tryShowInterstitial(showAd());

            dataSource.clear();

            adapter.refresh();
        });

        // Tapping the toolbar scrolls the grid back to the first item.
        toolbar.setOnClickListener(view -> recycler.scrollToPosition(0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the same menu_main resource as the Favorite and LocalMovie screens.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }
}
