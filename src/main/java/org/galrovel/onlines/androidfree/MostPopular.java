/*
 * Shows popular titles in a three-column grid. It fetches them in a chain of three steps: the
 * config check succeeds, then a request returns a list of title ids, then a second request returns
 * their details. Each step starts from the previous step's success callback, and pull-to-refresh
 * restarts the chain from the top. The loader and the refresh indicator are reset at each step,
 * and network or parse failures end in a toast. Opening a title and leaving the screen both go
 * through adManager.showInterstitial, which runs the navigation as its callback.
 */
package org.galrovel.onlines.androidfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.SearchAdapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.guava.model.config.ImdbConfig;
import com.google.guava.model.imdb.Title;
import com.google.guava.model.imdb.TitleList;
import com.google.guava.model.main.Init;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.ApiEndpoints;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.RequestHelper;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class MostPopular extends BaseActivity {

    /**
     * Each load step shows this loader, and a response or error hides it; loadMovieDetails shows
     * it again after the id request hides it.
     */
    private LoadingView loader;
    private Init init;
    private Gson gson = new Gson();
    private RecyclerView recyclerView;
    /**
     * Emptied at the start of every id fetch and filled only by loadMovieDetails, so a failed
     * refresh leaves the grid empty.
     */
    private SearchAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movies_activity);
        init = new Init(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolbar.setTitle(MessageStrings.mostPopularTitle);

        recyclerView = findViewById(R.id.movieRecyclerView);
        AppCompatImageView lImage = findViewById(R.id.loaderImage);
        loader = new LoadingView(lImage);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        // A tap on a title opens ViewMovie only inside the interstitial callback, passing
        // RequestHelper.toImdbId(title.id) as the "imdb" extra.
        adapter = new SearchAdapter(init.config.getAdsConfig(), adManager,
                title -> adManager.showInterstitial(showAdIfReady(), () -> {
                    Intent intent = new Intent(init.context, ViewMovie.class);
                    intent.putExtra("imdb", RequestHelper.toImdbId(title.id));
                    startActivity(intent);
                    AppUtils.applyTransitionEnter(init.activity);
                }));

        // A normal cell takes one of the three columns, so three titles share a row; a position
        // the adapter flags as full-span takes all three, a row of its own.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = 1;
                if (adapter.isFullSpan(position)) {
                    span = 3;
                }
                return span;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swipeRefresh);

        RelativeLayout adView = findViewById(R.id.bannerView);
        adManager.showBanner(adView);
        adManager.loadInterstitial();
        // The interstitial placement is loaded here so showAdIfReady can find it ready on a later
        // tap or back press.
        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        // A pull re-runs the config check as well, not just the list request.
        swipeRefresh.setOnRefreshListener(this::checkConfigAndLoad);
        toolbar.setOnClickListener(v -> recyclerView.scrollToPosition(0));

        checkConfigAndLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * When offline, it returns without a toast and without showing the loader. The pull-to-refresh
     * indicator is cleared first, so neither that nor a failed config check leaves it spinning.
     */
    private void checkConfigAndLoad() {
        swipeRefresh.setRefreshing(false);
        if (!AppUtils.isNetworkAvailable(this))
            return;

        loader.show();
        RequestHelper.ConfigCallback cb = new RequestHelper.ConfigCallback() {
            @Override
            public void onFailure() {
                loader.hide();
                AppUtils.showToast(init.context, MessageStrings.configError);
            }

            @Override
            public void onSuccess() {
                loadPopularMovies();
            }
        };
        // The constant false goes through to configureImdb; only onSuccess moves on to the
        // popular-list request.
        RequestHelper.configureImdb(init.config, false, cb);
    }

    private void loadPopularMovies() {
        // Cleared again because this is also reached from the config callback, after the indicator
        // may have been set by a pull.
        swipeRefresh.setRefreshing(false);

        if (!AppUtils.isNetworkAvailable(this))
            return;

        loader.show();
        // The grid is emptied before the request so stale items are not shown beside the new ones.
        adapter.clear();
        ImdbConfig imdbConfig = init.config.getImdbConfig();
        // The endpoint template takes the API version from the current ImdbConfig, so a config
        // change alters the URL.
        String formattedUrl = String.format(ApiEndpoints.mostPopularUrl, imdbConfig.apiVersion);
        HashMap<String, String> headers = RequestHelper.buildHeaders(this, formattedUrl, imdbConfig);
        ANRequest.GetRequestBuilder request = AndroidNetworking.get(formattedUrl);
        request.setOkHttpClient(AppUtils.buildOkHttpClient(this, init.config));
        request.addHeaders(headers);
        request.setUserAgent(AppUtils.defaultUserAgent(this));
        // Uncached, so a pull-to-refresh always hits the network.
        request.doNotCacheResponse();

        request.build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loader.hide();
                        boolean error = true;
                        if (response != null) {
                            try {
                                // The body must be a JSON array of strings; any parse failure or
                                // null result throws into the empty catch, leaves error true and
                                // shows loadError.
                                List<String> ids = gson.fromJson(response, new TypeToken<List<String>>() {
                                }.getType());
                                // Copied before the sort, so idsArr keeps the server's order and
                                // loadMovieDetails can restore it.
                                List<String> idsArr = new ArrayList<>(ids);

                                if (ids.size() > 0) {
                                    // Only the query string is built from the sorted ids.
                                    Collections.sort(ids);
                                    // Example: ["/title/x2/", "/title/x1/"] sorts to
                                    // "/title/x1/&id=/title/x2/"; removing "/title/" gives
                                    // "x1/&id=x2/", and removing "/" gives "x1&id=x2".
                                    String idString = StringUtils.join(ids, "&id=");
                                    idString = idString.replace("/title/", "");
                                    idString = idString.replace("/", "");
                                    loadMovieDetails(idString, idsArr);
                                    error = false;
                                }
                            } catch (Exception e) {
                            }
                        }

                        // Also reached for an empty array, which is treated as a failed load.
                        if (error)
                            AppUtils.showToast(init.context, MessageStrings.loadError);
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.hide();
                        AppUtils.showToast(init.context, MessageStrings.loadError);
                    }
                });
    }

    private void loadMovieDetails(String idString, List<String> idList) {
        // Shown again because the id response handler hid it just before calling this.
        loader.show();
        ImdbConfig imdbConfig = init.config.getImdbConfig();
        String formattedUrl = String.format(ApiEndpoints.titlesUrl, imdbConfig.apiVersion, idString);
        HashMap<String, String> headers = RequestHelper.buildHeaders(this, formattedUrl, imdbConfig);
        ANRequest.GetRequestBuilder request = AndroidNetworking.get(formattedUrl);
        request.setOkHttpClient(AppUtils.buildOkHttpClient(this, init.config));
        request.addHeaders(headers);
        request.setUserAgent(AppUtils.defaultUserAgent(this));
        request.doNotCacheResponse();

        request.build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        loader.hide();
                        List<Title> returnList = new ArrayList<>();
                        if (response != null) {
                            try {
                                List<TitleList> titleList = gson.fromJson(response, new TypeToken<List<TitleList>>() {
                                }.getType());
                                // Keyed by title.id, so a title appearing twice in the response
                                // keeps only the last entry.
                                TreeMap<String, Title> listMapTitle = new TreeMap<>();

                                if (titleList.size() > 0) {
                                    for (TitleList item : titleList) {
                                        listMapTitle.put(item.title.id, item.title);
                                    }

                                    // The titles are added in the order of idList, the unsorted
                                    // list from the id request, not in the order of the response.
                                    for (String id : idList) {
                                        returnList.add(listMapTitle.get(id));
                                    }

                                    adapter.addItems(returnList);
                                }
                            } catch (Exception e) {
                            }
                        }

                        // The list is empty only when parsing failed or the response array was
                        // empty, so a partial result shows no toast.
                        if (returnList.size() == 0) {
                            AppUtils.showToast(init.context, MessageStrings.loadError);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        loader.hide();
                        AppUtils.showToast(init.context, MessageStrings.loadError);
                    }
                });
    }

    /**
     * Returns true only after starting a ready Unity interstitial; otherwise it asks Unity to load
     * one for next time and returns false. The flag is passed to adManager.showInterstitial.
     */
    private boolean showAdIfReady() {
        if (adManager.usesUnityAds()) {
            if (UnityAds.isReady(adManager.getUnityConfig().interstitialId)) {
                UnityAds.show(this, adManager.getUnityConfig().interstitialId);
                return true;
            } else
                UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // The activity finishes, with its exit transition, only from the interstitial callback.
        adManager.showInterstitial(showAdIfReady(), () -> {
            finish();
            AppUtils.applyTransitionExit(init.activity);
        });
    }
}
