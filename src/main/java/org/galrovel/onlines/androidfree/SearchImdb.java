/*
 * Searches titles from a query typed into the toolbar SearchView or passed in the intent. Each
 * search first runs verifyAccess, which asks RequestHelper to configure access from the app config
 * and, on success, calls search(). search sends a GET built from the URL-encoded query, with
 * headers from the same config, and fills the grid with results that carry both an image and a
 * type. Tapping a result opens the movie screen when it has no episodes and the TV show screen
 * otherwise, after the interstitial path. The SearchView exists only after onCreateOptionsMenu, so
 * the first search from the intent starts there.
 */
package org.galrovel.onlines.androidfree;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.SearchAdapter;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.guava.model.imdb.Search;
import com.google.guava.model.imdb.Title;
import com.google.guava.model.main.Init;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.ApiEndpoints;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.RequestHelper;
import com.unity3d.ads.UnityAds;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchImdb extends BaseActivity {

    private Init initData;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private SearchAdapter searchAdapter;
    private LoadingView loader;
    private SearchView searchView;
    /**
     * Starts as the intent's query extra and is overwritten with the SearchView text by each
     * search(). A non-null value enables pull-to-refresh.
     */
    private String query;
    private RelativeLayout rootLayout;
    private Gson gson = new Gson();

    /**
     * On failure the loader is hidden and a toast is shown. On success search() takes over the
     * loader, which is already showing. When offline nothing happens and no message is shown. The
     * pull-to-refresh indicator is cleared first in every case.
     */
    private void verifyAccess() {
        swipeRefresh.setRefreshing(false);
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        loader.show();
        RequestHelper.configureImdb(initData.config, false, new RequestHelper.ConfigCallback() {
            @Override
            public void onFailure() {
                loader.hide();
                AppUtils.showToast(initData.context, MessageStrings.verifyFailed);
            }
            @Override
            public void onSuccess() {
                search();
            }
        });
    }

    /**
     * Reads the query from the SearchView rather than a parameter, so searchView must already
     * exist. Old results are cleared before the request, so a failed search leaves an empty list.
     */
    private void search() {
        swipeRefresh.setRefreshing(false);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        }
        if (!AppUtils.isNetworkAvailable(this)) {
            // hides the loader that verifyAccess showed
            loader.hide();
            return;
        }
        query = searchView.getQuery().toString();
        loader.show();
        searchAdapter.clear();
        String encodedQuery = "";
        try {
            // URLEncoder turns spaces into "+", and each one is replaced by %20: "star wars"
            // becomes "star%20wars". UTF-8 is always supported by Java, so the catch is not
            // reached in practice.
            encodedQuery = java.net.URLEncoder.encode(query, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ignored) {}
        // The encoded query is put into the search URL format. The headers are then built for that
        // exact URL from getImdbConfig().
        String url = String.format(ApiEndpoints.searchUrl, encodedQuery);
        HashMap<String, String> header = RequestHelper.buildHeaders(this, url, initData.config.getImdbConfig());
        ANRequest.GetRequestBuilder getRequest = AndroidNetworking.get(url);
        getRequest.setOkHttpClient(AppUtils.buildOkHttpClient(this, initData.config));
        getRequest.addHeaders(header);
        getRequest.setUserAgent(AppUtils.defaultUserAgent(this));
        getRequest.doNotCacheResponse();
        getRequest.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                loader.hide();
                // Stays true unless at least one usable title is added. A null body, a parse
                // exception, no results or every result filtered out all end in the same toast.
                boolean error = true;
                if (response != null) {
                    try {
                        Search search = gson.fromJson(response, Search.class);
                        if (search != null && search.results != null && search.results.size() > 0) {
                            List<Title> titles = new ArrayList<>();
                            for (Title title : search.results) {
                                // Results lacking an image or a type are dropped. Example: five
                                // results, two of them without an image, show three tiles.
                                if (title.image != null && title.titleType != null) {
                                    titles.add(title);
                                }
                            }
                            if (titles.size() > 0) {
                                error = false;
                                searchAdapter.addItems(titles);
                            }
                        }
                    } catch (Exception ignored) {}
                }
                if (error) {
                    AppUtils.showToast(initData.context, MessageStrings.searchFailed);
                }
            }

            @Override
            public void onError(ANError anError) {
                // Network or HTTP failure gives the same toast as an unusable answer; the list
                // stays cleared.
                loader.hide();
                AppUtils.showToast(initData.context, MessageStrings.searchFailed);
            }
        });
    }

    /**
     * Returns true only when a Unity interstitial was ready and has been shown. Otherwise it asks
     * Unity to load one for a later call and returns false, leaving the decision to adManager.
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
        setContentView(R.layout.activity_search_imdb);
        initData = new Init(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        rootLayout = findViewById(R.id.rootLayout);
        recyclerView = findViewById(R.id.recyclerView);
        AppCompatImageView loaderImage = findViewById(R.id.loader);
        loader = new LoadingView(loaderImage);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        searchAdapter = new SearchAdapter(initData.config.getAdsConfig(), adManager, title -> adManager.showInterstitial(showInterstitial(), () -> {
            // Zero episodes is treated as a movie; any other count opens the TV show screen. Both
            // screens receive the id passed through RequestHelper.toImdbId.
            if (title.numberOfEpisodes == 0) {
                Intent intent = new Intent(initData.context, ViewMovie.class);
                intent.putExtra("imdb", RequestHelper.toImdbId(title.id));
                startActivity(intent);
                AppUtils.applyTransitionEnter(initData.activity);
            } else {
                Intent intent = new Intent(initData.context, ViewTVShow.class);
                intent.putExtra("imdb", RequestHelper.toImdbId(title.id));
                startActivity(intent);
                AppUtils.applyTransitionEnter(initData.activity);
            }
        }));

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                return searchAdapter.isFullSpan(pos) ? 3 : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(searchAdapter);

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        RelativeLayout bannerContainer = findViewById(R.id.banner_container);
        adManager.showBanner(bannerContainer);
        adManager.loadInterstitial();
        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        query = getIntent().getStringExtra("query");

        // Re-runs the search only once a query exists. Because search() stores the typed text in
        // query, this works after any search, not just one from the intent. Otherwise it only
        // stops the spinner.
        swipeRefresh.setOnRefreshListener(() -> {
            if (query != null) {
                verifyAccess();
            } else {
                swipeRefresh.setRefreshing(false);
            }
        });

        toolbar.setOnClickListener(view -> recyclerView.scrollToPosition(0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        // The view is expanded at once but without focus, so the keyboard does not open when the
        // screen appears.
        searchView.setIconifiedByDefault(true);
        searchView.onActionViewExpanded();
        searchView.clearFocus();

        // The intent's query is shown in the field and searched now, because search() needs
        // searchView, which exists only from here on.
        if (query != null) {
            searchView.setQuery(query, false);
            verifyAccess();
        }

        searchView.setQueryHint(MessageStrings.imdbSearchHint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A query made only of spaces is ignored. verifyAccess then reads the text from
                // the SearchView, not from this argument. Returning true marks the submit as
                // handled.
                if (!query.replace(" ", "").isEmpty()) {
                    adManager.tryShowInterstitial(showInterstitial());
                    verifyAccess();
                    searchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves text changes to the SearchView's default handling;
                // nothing searches while typing.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
}
