/*
 * Searches subtitles through a site described by the subtitle config read in onCreate. search()
 * builds a POST or GET from that config: URL, body, user agent, extra headers and optional stored
 * cookies. It then replaces the page's closing body tag with the config's script text and hands
 * the result to parseSearchList. That method renders the page in HtmlLoader and reads the JSON it
 * yields into the list. A failed request may refresh the stored cookies for the next attempt.
 * Tapping an entry opens the subtitle screen with its title and URL after the interstitial path,
 * and the first search from the intent starts in onCreateOptionsMenu because search() reads the
 * SearchView.
 */
package org.galrovel.onlines.androidfree;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.SubtitleAdapter;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.guava.model.config.SubsceneConfig;
import com.google.guava.model.main.Init;
import com.google.guava.model.subscene.SearchList;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.CookieHelper;
import com.google.guava.utility.HtmlLoader;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.unity3d.ads.UnityAds;

import org.apache.commons.lang3.RegExUtils;

public class SearchSubtitle extends BaseActivity {
    private Init initData;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private SubtitleAdapter subtitleAdapter;
    private LoadingView loader;
    private SearchView searchView;
    /**
     * Starts as the intent extra with parenthesized parts removed, then holds the text of the last
     * search.
     */
    private String query;
    private RelativeLayout rootLayout;
    /**
     * Subtitle config taken once in onCreate. search() reads the method, URLs, body format, user
     * agent, headers, cookie flags and script text from it.
     */
    private SubsceneConfig config;
    private Gson gson = new Gson();

    private void search() {
        swipeRefresh.setRefreshing(false);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        }

        // Offline it returns before the loader is shown, so nothing needs undoing, and the
        // previous results stay on screen.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }

        query = searchView.getQuery().toString();
        loader.show();
        // Old results are cleared before the request, so any failure leaves an empty list.
        subtitleAdapter.clear();

        // method 2 sends a POST to postUrl with postData. Any other value sends a GET to getUrl.
        // In both cases the format string receives the query, percent-encoded, in place of its %s.
        if (config.method == 2) {
            // Uri.encode percent-encodes the query, so spaces become %20: "the office" goes in as
            // "the%20office".
            String postData = String.format(config.postData, Uri.encode(query));
            ANRequest.PostRequestBuilder post = AndroidNetworking.post(config.postUrl);
            // An empty postCt leaves the library's default content type in place.
            if (!config.postCt.isEmpty()) {
                post.setContentType(config.postCt);
            }
            post.addStringBody(postData);

            // A configured user agent replaces the app default; the GET branch below applies the
            // same rule.
            if (!config.ua.isEmpty()) {
                post.setUserAgent(config.ua);
            } else {
                post.setUserAgent(AppUtils.defaultUserAgent(this));
            }

            if (config.header.size() > 0) {
                // each entry holds name and value separated by "0000"
                for (String item : config.header) {
                    String[] header = item.split("0000");
                    post.addHeaders(header[0], header[1]);
                }
            }

            // The Cookie header is sent only when the config lists cookies and also asks for them.
            // Its value is the stored string from getSubCookies(), not config.cookies itself.
            if (!config.cookies.isEmpty() && config.needCookies) {
                post.addHeaders("Cookie", initData.config.getSubCookies());
            }

            post.setOkHttpClient(AppUtils.buildOkHttpClient(this, initData.config));
            post.doNotCacheResponse();
            post.build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    loader.hide();
                    if (response != null) {
                        // Every closing body tag is replaced by the config's script text, so the
                        // page loaded by parseSearchList runs that script; a page without the tag
                        // gets no script.
                        String html = response.replace("</body>", config.jsSearch);
                        parseSearchList(html);
                    } else {
                        AppUtils.showToast(initData.context, MessageStrings.subtitleSearchFailed);
                    }
                }
                @Override
                public void onError(ANError anError) {
                    loader.hide();
                    // A 409 fails quietly with no toast; the loader is hidden either way.
                    if (anError.getErrorCode() != 409) {
                        AppUtils.showToast(initData.context, MessageStrings.subtitleSearchFailed);
                    }
                    // Fetches new cookies and stores them with setSubCookies. The current search
                    // is not retried, so the next search or pull-to-refresh uses them.
                    if (config.needCookies) {
                        CookieHelper.refreshCookies(initData.context, initData.config.getSubsceneConfig(), cookie -> initData.config.setSubCookies(cookie));
                    }
                }
            });
        } else {
            // Same encoding as the POST branch, placed into getUrl's format instead of a body.
            String url = String.format(config.getUrl, Uri.encode(query));
            ANRequest.GetRequestBuilder get = AndroidNetworking.get(url);
            if (!config.ua.isEmpty()) {
                get.setUserAgent(config.ua);
            } else {
                get.setUserAgent(AppUtils.defaultUserAgent(this));
            }

            if (config.header.size() > 0) {
                for (String item : config.header) {
                    String[] header = item.split("0000");
                    get.addHeaders(header[0], header[1]);
                }
            }

            if (!config.cookies.isEmpty() && config.needCookies) {
                get.addHeaders("Cookie", initData.config.getSubCookies());
            }
            get.setOkHttpClient(AppUtils.buildOkHttpClient(this, initData.config));
            get.doNotCacheResponse();
            get.build().getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    loader.hide();
                    if (response != null) {
                        // Only the GET branch checks the body for this exact text before parsing.
                        // A match shows the rate-limit toast and skips parseSearchList.
                        if (response.contains("To many requests")) {
                            AppUtils.showToast(initData.context, MessageStrings.tooManyRequests);
                        } else {
                            String html = response.replace("</body>", config.jsSearch);
                            parseSearchList(html);
                        }
                    } else {
                        AppUtils.showToast(initData.context, MessageStrings.subtitleSearchFailed);
                    }
                }
                @Override
                public void onError(ANError anError) {
                    loader.hide();
                    if (anError.getErrorCode() != 409) {
                        AppUtils.showToast(initData.context, MessageStrings.subtitleSearchFailed);
                    }
                    if (config.needCookies) {
                        CookieHelper.refreshCookies(initData.context, initData.config.getSubsceneConfig(), cookie -> initData.config.setSubCookies(cookie));
                    }
                }
            });
        }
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
        setContentView(R.layout.activity_search_subtitle);
        initData = new Init(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        config = initData.config.getSubsceneConfig();
        rootLayout = findViewById(R.id.rootLayout);
        recyclerView = findViewById(R.id.recyclerView);
        AppCompatImageView loaderImage = findViewById(R.id.loader);
        loader = new LoadingView(loaderImage);
        // A single vertical column, so no span lookup is set.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The click callback gets the entry's title and URL, which the subtitle screen receives as
        // the "title" and "subUrl" extras.
        subtitleAdapter = new SubtitleAdapter(initData.config.getAdsConfig().adSetting, adManager, (title, url) -> adManager.showInterstitial(showInterstitial(), () -> {
            Intent intent = new Intent(initData.context, ViewSubScene.class);
            intent.putExtra("title", title);
            intent.putExtra("subUrl", url);
            startActivity(intent);
            AppUtils.applyTransitionEnter(initData.activity);
        }));

        recyclerView.setAdapter(subtitleAdapter);
        RelativeLayout bannerContainer = findViewById(R.id.banner_container);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        adManager.showBanner(bannerContainer);
        adManager.loadInterstitial();

        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        query = getIntent().getStringExtra("query");

        // Removes every parenthesized part, shortest match first, then trims: "Heat (Director's
        // Cut)" becomes "Heat". Only the intent's query is cleaned; typed text is sent as it is.
        if (query != null && !query.isEmpty()) {
            query = RegExUtils.replaceAll(query, "\\((.*?)\\)", "");
            query = query.trim();
        }

        // Pull-to-refresh repeats the search with whatever text the SearchView holds, even when it
        // is empty.
        swipeRefresh.setOnRefreshListener(this::search);
        toolbar.setOnClickListener(view -> recyclerView.scrollToPosition(0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setIconifiedByDefault(true);
        searchView.onActionViewExpanded();
        searchView.clearFocus();

        // A non-null intent query, even an empty one, is put in the field and searched right away,
        // because search() needs searchView.
        if (query != null) {
            searchView.setQuery(query, false);
            search();
        }

        searchView.setQueryHint(MessageStrings.subtitleSearchHint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A query made only of spaces is ignored. search() then reads the text from the
                // SearchView, not from this argument.
                if (!query.replace(" ", "").isEmpty()) {
                    adManager.tryShowInterstitial(showInterstitial());
                    search();
                    searchView.clearFocus();
                }
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The loader is shown again while HtmlLoader renders the page against the given base URL. The
     * callback hides the loader and posts the adapter update with runOnUiThread.
     */
    private void parseSearchList(String html) {
        loader.show();
        HtmlLoader.loadHtml(this, html, "https://subscene.com", content -> {
            runOnUiThread(() -> loader.hide());
            try {
                if (content != null) {
                    // These checks run on the raw content before JSON parsing, in this order: text
                    // containing "not found" wins, then "error", then "unknow". Content that
                    // contains any of these words anywhere is therefore rejected, even if it holds
                    // a list.
                    if (content.contains("not found")) {
                        AppUtils.showToast(initData.context, MessageStrings.subtitleSearchFailed);
                        return;
                    }

                    if (content.contains("error")) {
                        AppUtils.showToast(initData.context, "Subscene Error");
                        return;
                    }

                    if (content.contains("unknow")) {
                        AppUtils.showToast(initData.context, "Subscene Error Unknow");
                        return;
                    }

                    // A null parse result and an empty or missing list each get their own toast.
                    // Malformed JSON throws and ends in the generic failure toast below.
                    SearchList subtitleList = gson.fromJson(content, SearchList.class);

                    if (subtitleList != null) {
                        if (subtitleList.list != null && subtitleList.list.size() != 0) {
                            runOnUiThread(() -> {
                                subtitleAdapter.addItems(subtitleList.list);
                            });
                        } else {
                            AppUtils.showToast(initData.context, "Subscene Error list zero");
                        }
                    } else {
                        AppUtils.showToast(initData.context, "Subscene Error Json");
                    }
                } else {
                    AppUtils.showToast(initData.context, MessageStrings.subtitleSearchFailed);
                }
            } catch (Exception e) {
                AppUtils.showToast(initData.context, MessageStrings.subtitleSearchFailed);
            }
        });
    }
}
