/*
 * Lists the movies stored in FavoriteDatabase in a three-column grid. Opening a movie and leaving
 * the screen both go through adManager.showInterstitial, given whether showAd already showed a
 * Unity interstitial, and the follow-up action runs as its callback. Unity Ads is initialized and
 * preloaded in onCreate only when adManager selects it.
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

import app.movies.core.adapter.FavoriteAdapter;
import app.database.FavoriteDatabase;

import com.google.guava.model.imdb.Title;
import com.google.guava.model.main.Init;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.RequestHelper;
import com.unity3d.ads.UnityAds;

public class Favorite extends BaseActivity
{
	private Init init;

	private FavoriteAdapter adapter;

	/**
	 * ViewMovie receives the title id converted by RequestHelper.toImdbId under the "imdb" extra.
	 */
	private void openMovie(Title title)
	{
		Intent intent = new Intent(this, ViewMovie.class);

		intent.putExtra("imdb", RequestHelper.toImdbId(title.id));

		startActivity(intent);

		AppUtils.applyTransitionEnter(this);
	}

	/**
	 * Returns true only when Unity is in use and its interstitial is ready and shown now; if it is
	 * not ready, a load is started so a later call can show it, and false is returned.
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
		// Leaving goes through showInterstitial with the result of showAd, the same path used for
		// opening a movie.
		adManager.showInterstitial(showAd(), () -> {
			finish();
			AppUtils.applyTransitionExit(init.activity);
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_favorite);

		Toolbar toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		ActionBar ab =getSupportActionBar();

		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);

			ab.setDisplayShowHomeEnabled(true);
		}

		toolbar.setTitle(MessageStrings.FAVORITE_TITLE);

		// Init is created here and read later by the back-press callback through init.activity.
		init = new Init(this);

		FavoriteDatabase dataSource = new FavoriteDatabase(this);

		RelativeLayout adContainer = findViewById(R.id.adView);

		SwipeRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);

		RecyclerView recycler = findViewById(R.id.recycler);

		recycler.setLayoutManager(new GridLayoutManager(this, 3));

		// The adapter is kept in a field so the refresh listener can reload it; each tap defers
		// openMovie until the interstitial flow calls back.
		recycler.setAdapter(adapter = new FavoriteAdapter(dataSource,
				adManager,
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
			// The spinner is hidden at once; the reload itself is left to adapter.refresh.
			refreshLayout.setRefreshing(false);

			adapter.refresh();
		});

		toolbar.setOnClickListener(view -> recycler.scrollToPosition(0));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);

		return super.onCreateOptionsMenu(menu);
	}
}
