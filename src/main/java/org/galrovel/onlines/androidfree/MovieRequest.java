/*
 * Shows a paged grid of movies fetched by signed JSON POST requests. loadMovies sends the current
 * page number. Once CookieDecryptor has passed back the response and Gson has parsed it, the list
 * is appended and page moves to the server's next value. Scrolling near the end calls loadMovies
 * again while hasNextPage is set and loading is clear. refresh bumps refreshes, resets page and
 * list and starts over, so answers that still carry an older counter are dropped. Opening a movie
 * or leaving the screen first goes through the interstitial ad path.
 */
package org.galrovel.onlines.androidfree;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.MovieAdapter;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.gson.Gson;
import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.main.Init;
import com.google.guava.model.main.Post;
import com.google.guava.model.movie.Movies;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.ApiEndpoints;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.Core;
import com.google.guava.utility.CookieDecryptor;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.unity3d.ads.UnityAds;

import okhttp3.Response;

public class MovieRequest extends BaseActivity {

    private Gson gson = new Gson();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private MovieAdapter movieAdapter;
    private LoadingView loader;
    /**
     * Page number sent in the next request; it starts at 1 and is replaced by the server's next
     * value after each non-empty answer.
     */
    private int page = 1;
    /**
     * Set only after a parsed page reports a next value above zero. It is cleared as each answer
     * arrives, so no further page is asked for while that answer is still being decrypted.
     */
    private boolean hasNextPage = false;
    /**
     * True from sending a request until its answer or error arrives, which keeps the scroll
     * listener from sending a second request for the same page.
     */
    private boolean loading = false;
    /** Counts refreshes; an answer to a page asked for before the latest one is dropped. */
    private int refreshes = 0;
    private AdsConfig adsConfig;
    private Init initData;

    /**
     * When offline it returns before anything changes: loading keeps its value and the loader is
     * not shown.
     */
    private void loadMovies() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        loading = true;
        loader.show();
        // Snapshot of the refresh counter, compared in each callback to tell whether refresh() ran
        // after this request was sent.
        int refresh = refreshes;
        Post post = new Post();
        post.action = 4;
        post.page = page;
        // The signature is computed over the JSON of the post before its signature field is set.
        // The post is then serialized again, with the signature, for the body.
        post.signature = Core.signature(this, gson.toJson(post));
        String postData = gson.toJson(post);
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(ApiEndpoints.buildUrl(this, initData.config, 0));
        request.setOkHttpClient(AppUtils.buildOkHttpClient(this, initData.config));
        request.addHeaders("X-Client-Name", getPackageName());
        request.addHeaders("X-Client-Version", "136");
        request.setUserAgent(AppUtils.defaultUserAgent(this));
        request.setContentType("application/json");
        request.addStringBody(postData);
        request.doNotCacheResponse();
        request.build().getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                // A stale answer returns here without touching loader or loading; the request
                // started by the refresh owns them.
                if (refresh != refreshes) return;
                loader.hide();
                loading = false;
                // Cleared before decryption, so the scroll listener cannot load more until this
                // page is known to have a successor.
                hasNextPage = false;
                CookieDecryptor.decryptAsync(initData.context, response, jsonResponse -> {
                    // Checked again because a refresh may happen while decryption runs. A null
                    // result or a parse exception leaves the list and page as they were.
                    if (jsonResponse != null && refresh == refreshes) {
                        try {
                            Movies movies = gson.fromJson(jsonResponse, Movies.class);
                            if (movies != null && movies.movieList != null && movies.movieList.size() > 0) {
                                movieAdapter.addItems(movies.movieList);
                                // A next value of 0 or less means the last page: hasNextPage stays
                                // false and page keeps its value. For example, next 3 sets page to
                                // 3 for the following call.
                                if (movies.next > 0) {
                                    hasNextPage = true;
                                    page = movies.next;
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                });
            }
            @Override
            public void onError(ANError anError) {
                // hasNextPage keeps its previous value, so if it was set, a later scroll retries
                // the same page.
                if (refresh != refreshes) return;
                loader.hide();
                loading = false;
            }
        });
    }

    /**
     * The spinner is stopped at once; the list loader shows progress instead. page and the adapter
     * are reset before loading so the first page replaces the old list instead of following it,
     * and a page asked for before the refresh is dropped when it comes.
     */
    private void refresh() {
        swipeRefresh.setRefreshing(false);
        refreshes++;
        page = 1;
        movieAdapter.clear();
        loadMovies();
    }

    /**
     * Returns true only when a Unity interstitial was ready and has been shown. Otherwise it asks
     * Unity to load one for a later call and returns false. The result goes to
     * adManager.showInterstitial together with the action to run.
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
        adManager.showInterstitial(showInterstitial(), () -> {
            finish();
            AppUtils.applyTransitionExit(initData.activity);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_request);
        initData = new Init(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        RelativeLayout bannerContainer = findViewById(R.id.banner_container);
        adManager.showBanner(bannerContainer);
        adManager.loadInterstitial();
        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        toolbar.setTitle(MessageStrings.movieRequestTitle);
        recyclerView = findViewById(R.id.recyclerView);

        AppCompatImageView loaderImage = findViewById(R.id.loader);
        loader = new LoadingView(loaderImage);

        adsConfig = initData.config.getAdsConfig();
        // Three columns. Positions the adapter reports as full span take all three (see the lookup
        // below); all others take one cell.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);

        movieAdapter = new MovieAdapter(adsConfig, adManager, movie -> adManager.showInterstitial(showInterstitial(), () -> {
            Intent intent = new Intent(initData.context, ViewMovie.class);
            intent.putExtra("imdb", movie.imdb);
            startActivity(intent);
            AppUtils.applyTransitionEnter(initData.activity);
        }));

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                return movieAdapter.isFullSpan(pos) ? 3 : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(movieAdapter);

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(this::refresh);

        toolbar.setOnClickListener(view -> recyclerView.scrollToPosition(0));

        // The first page is requested here, before the scroll listener is attached.
        loadMovies();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            // Runs only when the scroll state changes, not on every scrolled pixel.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                final int visibleItemCount = layoutManager.getChildCount();
                final int totalItemCount = layoutManager.getItemCount();
                // Index just past the last visible item. Example: first visible position 10 with 6
                // children gives 16; with 20 items, 16 + 4 >= 20, so the next page is requested.
                int currentPosition = visibleItemCount + layoutManager.findFirstVisibleItemPosition();
                if (currentPosition + 4 >= totalItemCount) { // preload
                    if (hasNextPage && !loading) {
                        loadMovies();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
