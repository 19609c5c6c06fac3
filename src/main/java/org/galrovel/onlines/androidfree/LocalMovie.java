/*
 * Scans public storage for video files and shows them in a two-column grid, newest first.
 * loadLocalFiles rebuilds the list from scratch on start and on every pull-to-refresh. A tapped
 * item is sent as JSON to MoviePlayer once the interstitial flow calls back. showAd and the Unity
 * setup follow the same pattern as the Favorite and History screens.
 */
package org.galrovel.onlines.androidfree;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.movies.core.adapter.LocalMovieAdapter;

import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.guava.model.main.Init;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.MessageStrings;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.lang3.ArrayUtils;

public class LocalMovie extends BaseActivity {
	private Init init;

	private RecyclerView recycler;

	private LocalMovieAdapter adapter;

	private SwipeRefreshLayout refreshLayout;

	private MaterialTextView pathText;

	private Gson gson = new Gson();

	/**
	 * Needs refreshLayout, adapter and pathText already set, which onCreate does before its first
	 * call. The adapter and label are emptied first so repeated refreshes do not add duplicates.
	 */
	private void loadLocalFiles() {

		refreshLayout.setRefreshing(false);

		adapter.clear();

		pathText.setText("");

		// Matching is on the text after the last dot and is case-sensitive: clip.mp4 and a.b.webm
		// pass, CLIP.MP4 and files with no extension do not.
		List<String> allowedFormats = Arrays.asList("mkv", "mp4",
				"3gp", "webm", "avi", "m4v");

		File baseFolder =
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

		File[] filteredFiles = new File[0];

		// Downloads is scanned only inside this branch, so when the Movies folder is absent
		// neither folder is listed and the label stays empty.
		if (baseFolder.exists() && baseFolder.isDirectory()) {
			String labelText = baseFolder.getAbsolutePath();

			filteredFiles = baseFolder.listFiles((file, fileName) -> allowedFormats.contains(FilenameUtils.getExtension(fileName)));

			File directory =
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

			if (directory.exists() && directory.isDirectory()) {
				// The label gets one line per folder that was scanned.
				labelText += ("\n" + directory.getAbsolutePath());

				File[] movieFiles = directory.listFiles((file, filename) -> allowedFormats.contains(FilenameUtils.getExtension(filename)));

				if (movieFiles != null) {
					if (movieFiles.length > 0) {
						filteredFiles = ArrayUtils.addAll(filteredFiles, movieFiles);
					}
				} else {
					// Downloads could not be listed: nothing is shown
					filteredFiles = new File[0];
				}
			}

			pathText.setText(labelText);
		}

		// filteredFiles is null when listing Movies returned null and Downloads added nothing;
		// null and empty both leave the grid empty.
		if (filteredFiles != null) {
			if (filteredFiles.length > 0) {
				// Sorted by last-modified time, newest first: a file changed today comes before
				// one from last week, whichever folder it came from.
				Comparator<File> comparator = LastModifiedFileComparator.LASTMODIFIED_REVERSE;
				Arrays.sort(filteredFiles, comparator);
				List<File> fileList = Arrays.asList(filteredFiles);
				adapter.addItems(fileList);
			}
		}
	}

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
		setContentView(R.layout.layout_localmovie);

		init = new Init(this);

		Toolbar toolbar = findViewById(R.id.toolbar);

		setSupportActionBar(toolbar);

		ActionBar ab =getSupportActionBar();

		if (ab != null)
		{
			ab.setDisplayHomeAsUpEnabled(true);

			ab.setDisplayShowHomeEnabled(true);
		}

		toolbar.setTitle(MessageStrings.LOCAL_MOVIE_TITLE);

		RelativeLayout adContainer = findViewById(R.id.adView);

		pathText = findViewById(R.id.pathText);

		recycler = findViewById(R.id.recycler);

		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);

		recycler.setLayoutManager(layoutManager);

		// Each tap waits for the interstitial callback, then passes the tapped item to MoviePlayer
		// as a Gson JSON string in the "stream" extra.
		adapter = new LocalMovieAdapter(stream -> adManager.showInterstitial(showAd(), () ->
		{
			Intent intent = new Intent(init.context, MoviePlayer.class);

			intent.putExtra("stream", gson.toJson(stream));

			startActivity(intent);
		}));

		recycler.setAdapter(adapter);

		// refreshLayout must be found before loadLocalFiles runs below, since that method calls
		// setRefreshing on it.
		refreshLayout = findViewById(R.id.refreshLayout);

		adManager.showBanner(adContainer);

		adManager.loadInterstitial();

		if (adManager.usesUnityAds())
		{
			UnityAds.initialize(this, adManager.getUnityConfig().appId,
					adManager.getUnityConfig().testMode);

			UnityAds.load(adManager.getUnityConfig().interstitialId);
		}

		loadLocalFiles();

		refreshLayout.setOnRefreshListener(this::loadLocalFiles);

		toolbar.setOnClickListener(view -> recycler.scrollToPosition(0));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);

		return super.onCreateOptionsMenu(menu);
	}
}
