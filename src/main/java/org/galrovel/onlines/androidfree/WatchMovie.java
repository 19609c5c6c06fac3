/*
 * Shows the watch screen for one title, named by the IMDb id in the launching intent, and lets the
 * user play, cast, download, open elsewhere or copy each source found for it. onCreate reads the
 * extras, builds the shared title prefix in titleBuilder and wires five lists, then loadStreams
 * posts a signed request whose decrypted reply fills the direct, drive, dash and m3u8 lists and,
 * when an hd id and token come back, calls loadHdDetails for the chapter list. After a successful
 * first load, loadStreamAccess walks the configured extra endpoints one after another, each reply
 * calling tryNextStream before the next starts. Picking a chapter runs loadChapterLinks, whose
 * resolveLink probes every candidate link and adds the playable ones to that chapter's SourceList.
 * Every item tap opens an ActionDialog and then, behind an interstitial ad, reaches dispatchAction
 * or dispatchMovieAction.
 */
package org.galrovel.onlines.androidfree;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.ui.adapter.ChaptersAdapter;
import app.core.ui.adapter.DirectAdapter;
import app.adapter.DriveListAdapter;
import app.core.ui.adapter.SourceList;

import app.core.ui.dialog.ActionDialog;
import app.core.ui.dialog.SubtitleDialog;

import com.androidnetworking.error.ANError;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.guava.model.drive.DriveData;
import com.google.guava.model.imdb.ParentTitle;
import com.google.guava.model.main.DataContentDL;
import com.google.guava.model.main.DataDL;
import com.google.guava.model.main.Init;
import com.google.guava.model.main.Post;
import com.google.guava.model.main.StreamData;
import com.google.guava.model.moviehd.ChapterHD;
import com.google.guava.model.moviehd.ChapterInfoHD;
import com.google.guava.model.moviehd.DataMovieHD;
import com.google.guava.model.moviehd.DataStreamHD;
import com.google.guava.model.moviehd.DetailHD;
import com.google.guava.model.moviehd.PostHD;
import com.google.guava.model.player.Stream;
import com.google.guava.utility.ApiEndpoints;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.Core;
import com.google.guava.utility.CookieDecryptor;
import com.google.guava.utility.DriveResolver;
import com.google.guava.utility.HashUtil;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.UrlProbe;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

public class WatchMovie extends BaseActivity {

    /**
     * One Gson instance parses every decrypted reply and also serializes the Stream object handed
     * to the player screens.
     */
    private Gson gson = new Gson();
    /**
     * Set from each stream reply; a value above zero together with a non-empty googleToken is what
     * starts loadHdDetails, which posts it as the detail id.
     */
    private Integer hdId = 0;
    private String imdbId;
    private String title;
    private String displayTitle;
    /**
     * Built once in onCreate as the display title plus a space, with "S<season>E<episode> " added
     * for episodes, so season 1 episode 2 of "Film (2020)" gives "Film (2020) S1E2 "; every item
     * title starts with this text.
     */
    private StringBuilder titleBuilder;
    /**
     * Filled only when the "parentTitle" extra parses; when present, its title is the subtitle
     * search query instead of the plain title.
     */
    private ParentTitle parentTitle;
    /**
     * Zero, the default for a missing extra, means a movie; only when both season and episode are
     * above zero does the title get an episode tag.
     */
    private int season;
    private int episode;
    /**
     * Token from the stream reply, sent with both the detail request and every chapter link
     * request.
     */
    private String googleToken;
    /**
     * Holds the config, context, activity and resources that almost every method reads, so it is
     * created before anything else in onCreate.
     */
    private Init initData;

    private RecyclerView chaptersView;
    private RecyclerView dashView;
    private RecyclerView m3u8View;
    private RecyclerView directView;
    private RecyclerView dataView;

    /**
     * The three DirectAdapter lists pass -1 as the index when tapped, while the drive list passes
     * the embed index it was tapped on; onStreamClicked branches on that sign.
     */
    private ChaptersAdapter chaptersAdapter;
    private DirectAdapter dashAdapter;
    private DirectAdapter m3u8Adapter;
    private DirectAdapter directAdapter;
    private DriveListAdapter dataAdapter;

    /**
     * One indicator shared by every request method; each shows it before its call and hides it in
     * the callback.
     */
    private LoadingView loadingIndicator;

    private MaterialButton actionButton;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;


    /**
     * Resets all source views and reloads stream data from the server.
     * Called when the user pulls to refresh.
     */
    private void resetViews() {
        // Items are only ever added by the reply handlers, so clearing first keeps a refresh from
        // listing each source twice.
        chaptersAdapter.clear();
        dashAdapter.clear();
        m3u8Adapter.clear();
        directAdapter.clear();
        dataAdapter.clear();
        // Lists are made visible only when an item arrives, so hiding them here keeps sources that
        // are gone after the reload out of sight.
        chaptersView.setVisibility(View.GONE);
        dashView.setVisibility(View.GONE);
        m3u8View.setVisibility(View.GONE);
        directView.setVisibility(View.GONE);
        dataView.setVisibility(View.GONE);
        loadStreams();
    }

    private void showReportDialog() {
        // The report text is the display title and IMDb id put into REPORT_FORMAT; the trailing 1
        // below is passed to SubtitleDialog as it stands.
        String title = String.format(MessageStrings.REPORT_FORMAT,
            displayTitle, imdbId);
        SubtitleDialog dialog = new SubtitleDialog(this,
            initData.config,
            MessageStrings.REPORT_TITLE,
            title,
            1);
        dialog.show();
    }

    /**
     * Shows interstitial ad if enabled and ready.
     *
     * @return true if an ad was shown
     */
    private boolean showInterstitialAd() {
        // Unity ads are tried only when the ad manager is set to use them; otherwise this returns
        // false at once.
        if (adManager.usesUnityAds()) {
            if (UnityAds.isReady(adManager.getUnityConfig().interstitialId)) {
                UnityAds.show(this, adManager.getUnityConfig().interstitialId);
                return true;
            }
            // When the ad is not ready yet, a load is requested so that a later call can show it,
            // and false lets the ad manager show its own ad instead.
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // finish runs inside the callback given to the ad manager, so the screen closes only once
        // that callback is invoked, after any ad.
        boolean adShown = showInterstitialAd();
        adManager.showInterstitial(adShown, () -> {
            finish();
            AppUtils.applyTransitionExit(initData.activity);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_movie);
        // Created before any view work because the config it holds is read by ad, network and
        // download code below.
        initData = new Init(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        AppCompatTextView titleView = findViewById(R.id.tvTop);
        titleView.setText(MessageStrings.WATCH_TITLE);

        actionButton = findViewById(R.id.action);
        actionButton.setText(MessageStrings.PLAY_LABEL);
        AppCompatImageView progressBar = findViewById(R.id.movie_progress_bar);

        loadingIndicator = new LoadingView(progressBar);

        RelativeLayout adContainer = findViewById(R.id.ad_container);
        refreshLayout = findViewById(R.id.refresh_layout);
        scrollView = findViewById(R.id.scroll);


        // The banner and interstitial are set up before the extras are checked, so they load even
        // when the screen then bails out.
        adManager.showBanner(adContainer);

        adManager.loadInterstitial();
        if (adManager.usesUnityAds()) {
            // Unity is initialized with the app id and test flag from the ad config, and its
            // interstitial is loaded early so it can be ready by the first tap.
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        Intent intent = getIntent();
        imdbId = intent.getStringExtra("imdb");
        // Without an IMDb id the screen shows an error toast and returns, leaving the lists
        // unwired and sending no request.
        if (imdbId == null || imdbId.isEmpty()) {
            AppUtils.showToast(this,
                String.format(MessageStrings.ERROR_FORMAT, "imdb id null or empty"));
            return;
        } else {
            title = intent.getStringExtra("title");
            // A missing year stays 0 and the display title reads "Title (0)".
            int year = intent.getIntExtra("year", 0);
            displayTitle = title + " (" + year + ")";
            season = intent.getIntExtra("season", 0);
            episode = intent.getIntExtra("episode", 0);
            String parentJson = intent.getStringExtra("parentTitle");
            if (parentJson != null) {
                // Malformed parent JSON is ignored and parentTitle stays null, which makes the
                // subtitle search fall back to the plain title.
                try {
                    parentTitle = gson.fromJson(parentJson, ParentTitle.class);
                } catch (Exception ignored) {
                }
            }

            toolbar.setTitle(displayTitle);
            // Bundles the ad manager, context, drive config and loading view for the drive list
            // adapter, which needs them for its own work.
            DataContentDL dl = new DataContentDL();
            dl.ads = adManager;
            dl.context = this;
            dl.driveConfig = initData.config.getDriveConfig();
            dl.loading = loadingIndicator;
            titleBuilder = new StringBuilder();
            titleBuilder.append(displayTitle).append(" ");
            // Both parts must be positive; a season with episode 0 adds nothing.
            if (season > 0 && episode > 0) {
                titleBuilder.append("S")
                    .append(season).append("E").append(episode).append(" ");
            }
            chaptersView = findViewById(R.id.movies);
            // Nested scrolling is turned off on each list so the enclosing NestedScrollView does
            // the scrolling for the whole page.
            chaptersView.setNestedScrollingEnabled(false);
            LinearLayoutManager chaptersLayout = new LinearLayoutManager(this);
            chaptersLayout.setOrientation(LinearLayoutManager.VERTICAL);
            chaptersLayout.setReverseLayout(false);
            chaptersView.setLayoutManager(chaptersLayout);
            chaptersAdapter = new ChaptersAdapter(this);
            chaptersView.setAdapter(chaptersAdapter);

            dashView = findViewById(R.id.dash);
            dashView.setNestedScrollingEnabled(false);
            LinearLayoutManager dashLayoutManager = new LinearLayoutManager(this);
            dashLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            dashLayoutManager.setReverseLayout(false);
            dashView.setLayoutManager(dashLayoutManager);
            // Each tap first tries a Unity interstitial, reports the result to the ad manager,
            // then opens the actions for a top-level item.
            dashAdapter = new DirectAdapter((stream) -> {
                boolean adShown = showInterstitialAd();
                adManager.tryShowInterstitial(adShown);
                onStreamClicked(stream, -1);
            }
            );
            dashView.setAdapter(dashAdapter);

            m3u8View = findViewById(R.id.m3u8);
            m3u8View.setNestedScrollingEnabled(false);
            LinearLayoutManager m3u8LayoutManager = new LinearLayoutManager(this);
            m3u8LayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            m3u8LayoutManager.setReverseLayout(false);
            m3u8View.setLayoutManager(m3u8LayoutManager);
            m3u8Adapter = new DirectAdapter((stream) -> {
                boolean adShown = showInterstitialAd();
                adManager.tryShowInterstitial(adShown);
                onStreamClicked(stream, -1);
            }
            );
            m3u8View.setAdapter(m3u8Adapter);

            directView = findViewById(R.id.direct);
            directView.setNestedScrollingEnabled(false);
            LinearLayoutManager directLayoutManager = new LinearLayoutManager(this);
            directLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            directLayoutManager.setReverseLayout(false);
            directView.setLayoutManager(directLayoutManager);
            directAdapter = new DirectAdapter((stream) -> {
                boolean adShown = showInterstitialAd();
                adManager.tryShowInterstitial(adShown);
                onStreamClicked(stream, -1);
            }
            );
            directView.setAdapter(directAdapter);

            dataView = findViewById(R.id.data);
            dataView.setNestedScrollingEnabled(false);
            LinearLayoutManager dataLayoutManager = new LinearLayoutManager(this);
            dataLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            dataLayoutManager.setReverseLayout(false);
            dataView.setLayoutManager(dataLayoutManager);
            // Unlike the other lists, this one gets the embed index tapped inside a drive item,
            // which selects that embed's url, name and cookies later.
            dataAdapter = new DriveListAdapter(this,
                    dl,
                    (stream, index) -> {
                boolean adShown = showInterstitialAd();
                adManager.tryShowInterstitial(adShown);
                onStreamClicked(stream, index);
            }
            );
            dataView.setAdapter(dataAdapter);

            // A pull to refresh clears everything and reloads through resetViews.
            refreshLayout.setOnRefreshListener(
                this::resetViews
            );

            // Tapping the toolbar jumps back to the top of the page.
            toolbar.setOnClickListener((view) -> scrollView.scrollTo(0, 0));

            // Only reached with a valid IMDb id, so loadStreams can rely on the ids and lists set
            // above.
            loadStreams();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds the report entry; the super call decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.report_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the report item is handled here; other items, such as home, go to the base class.
        if (item.getItemId() == R.id.report) {
            showReportDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves on to the next stream access endpoint, if there is one.
     *
     * @param currentIndex the index that was just requested
     */
    private void tryNextStream(int currentIndex) {
        // The chain stops after the last endpoint: with three entries, finishing index 2 makes 3 <
        // 3 false and nothing more is sent.
        int totalStreams = initData.config.getAdsConfig().streamAccess.size();
        if (currentIndex + 1 < totalStreams) {
            loadStreamAccess(currentIndex + 1);
        }
    }

    /**
     * The shared titleBuilder itself is stored, not a copy, so drive items carry only the title
     * prefix with no quality or type label.
     */
    private DataDL setMovieTitle(DataDL dl) {
        dl.movieTitle = titleBuilder;
        return dl;
    }

    private DataDL setMovieInfo(DataDL dl) {
        // Title is the prefix plus quality label, a space and video type label, the same shape
        // setStreamInfo and setFileInfo build.
        StringBuilder movieTitle = new StringBuilder();
        movieTitle.append(titleBuilder);
        movieTitle.append(HashUtil.qualityLabel(dl.quality))
                .append(" ")
                .append(HashUtil.videoTypeLabel(dl.videoType));

        StringBuilder movieDesc = new StringBuilder();
        if (dl.streamName != null) {
            movieDesc.append("Source : ");
            movieDesc.append(dl.streamName);
            movieDesc.append("\n");
        }
        // An item without a duration leaves the line out, as one without a source name does.
        if (dl.duration != null) {
            // Duration is in milliseconds and is zero-padded, so 5400000 ms shows as "01:30:00".
            movieDesc.append("Duration : ").append(DurationFormatUtils.formatDuration(dl.duration,
                "HH:mm:ss",
                true)).append("\n");
        }
        // The content type line is always appended last, with no trailing newline.
        movieDesc.append("Content Type : ").append(dl.mime);
        dl.movieTitle = movieTitle;
        dl.movieDesc = movieDesc;
        return dl;
    }

    private void loadHdDetails() {
        // With no network the detail request is skipped silently and the chapter list stays as it
        // is.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        loadingIndicator.show();
        PostHD postHD = new PostHD(this, initData.config.getMovieConfig());
        // Page 1 with count -1 are posted as they stand, along with the hd id and token taken from
        // the stream reply.
        postHD.page = 1;
        postHD.id = this.hdId;
        postHD.tokengoogle = this.googleToken;
        postHD.count = -1;
        ANRequest.PostRequestBuilder req = AndroidNetworking.post(ApiEndpoints.HD_DETAIL_URL);
        req.setOkHttpClient(AppUtils.buildOkHttpClient(this, initData.config));
        // The movie config's defaultUa flag picks the agent: true uses getHttpAgent, false uses
        // defaultUserAgent.
        req.setUserAgent(
            initData.config.getMovieConfig().defaultUa ?
                AppUtils.getHttpAgent(this) :
                AppUtils.defaultUserAgent(this)
        );
        req.addBodyParameter(postHD);
        // Caching is turned off so each refresh fetches a fresh reply.
        req.doNotCacheResponse();
        req.build()
                .getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String encrypted) {
                    // The indicator is hidden before any check, so every early return below still
                    // clears it.
                    loadingIndicator.hide();
                    if (encrypted == null || encrypted.isEmpty()) {
                        return;
                    }
                    try {
                        // The reply is decrypted with the config's private key, itself decrypted
                        // first, and an IV resolved from the movie config; an empty result ends
                        // the handler.
                        String privateKey = Core.decrypt(initData.context,
                            initData.config.getMovieConfig().privateKey, null);
                        String key = HashUtil.resolveIv(initData.config.getMovieConfig());
                        String json = HashUtil.decryptPayload(encrypted, privateKey, key);
                        if (json == null || json.isEmpty()) {
                            return;
                        }
                        // Any parse or decrypt exception is swallowed, leaving the chapter list
                        // untouched.
                        DetailHD detailHD = gson.fromJson(json, DetailHD.class);
                        if (detailHD != null && detailHD.movieInfo != null
                                && detailHD.movieInfo.chapters != null
                                && detailHD.movieInfo.chapters.size() > 0) {
                            // Chapters are set only when the list is non-empty, and the select
                            // handler is bound right after so chapter taps work.
                            chaptersAdapter.setChapters(detailHD.movieInfo.chapters);
                            chaptersView.setVisibility(View.VISIBLE);
                            bindChapterClicks();
                        }
                    } catch (Exception ignored) {
                    }
                }
                @Override
                public void onError(ANError error) {
                    // A failed detail call only hides the indicator; no message is shown.
                    loadingIndicator.hide();
                }
            }
            );
    }

    private void loadStreams() {
        // The pull-to-refresh spinner stops at once, since this is also the refresh target;
        // progress then shows through loadingIndicator.
        refreshLayout.setRefreshing(false);
        // No network means a silent return with the lists left empty.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        loadingIndicator.show();
        Post postData = new Post();
        postData.episode = episode;
        postData.season = season;
        postData.imdb = imdbId;
        // The signature is computed over the JSON of the episode, season and imdb fields while
        // signature is still null, which Gson leaves out by default; the body sent is
        // re-serialized with it included.
        postData.signature = Core.signature(this,
            gson.toJson(postData));
        final String postJson = gson.toJson(postData);
        // The server URL comes from ApiEndpoints for this config with the argument 1.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(
            ApiEndpoints.buildUrl(this,
                initData.config,
                1));
        request.setOkHttpClient(AppUtils.buildOkHttpClient(this, initData.config));
        // Both headers, with the package name and the fixed client version, are sent the same way
        // by loadStreamAccess.
        request.addHeaders("X-Client-Name", this.getPackageName());
        request.addHeaders("X-Client-Version", "136");
        request.setUserAgent(AppUtils.defaultUserAgent(this));
        request.setContentType("application/json");
        request.addStringBody(postJson);
        request.doNotCacheResponse();
        request.build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                @Override
                public void onResponse(okhttp3.Response response) {
                    // The raw response is handed to CookieDecryptor, which calls back with the
                    // decrypted JSON text or null.
                    CookieDecryptor.decryptAsync(initData.context, response, decrypted -> {
                        loadingIndicator.hide();
                        // Any null text, null parse result or parse exception ends as failed and
                        // shows the error toast; a parsed reply counts as success even if later
                        // steps throw.
                        boolean failed = false;
                        if (decrypted != null) {
                            try {
                                StreamData streamData = gson.fromJson(decrypted, StreamData.class);
                                if (streamData != null) {
                                    try {
                                        if (streamData.data != null && streamData.data.size() > 0) {
                                            // Each entry goes to the list matching its source
                                            // value and makes that list visible; entries with any
                                            // other source value are dropped.
                                            for (DataDL dl : streamData.data) {
                                                if (dl.source == HashUtil.SOURCE_DIRECT) {
                                                    directAdapter.addItem(setFileInfo(dl));
                                                    directView.setVisibility(View.VISIBLE);
                                                }
                                                if (dl.source == HashUtil.SOURCE_DATA) {
                                                    dataAdapter.addItem(setMovieTitle(dl));
                                                    dataView.setVisibility(View.VISIBLE);
                                                }
                                                if (dl.source == HashUtil.SOURCE_DASH) {
                                                    dashAdapter.addItem(setStreamInfo(dl));
                                                    dashView.setVisibility(View.VISIBLE);
                                                }
                                                if (dl.source == HashUtil.SOURCE_M3U8) {
                                                    m3u8Adapter.addItem(setMovieInfo(dl));
                                                    m3u8View.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                        // These replace the values from any earlier load, so a
                                        // refresh uses the newest id and token.
                                        hdId = streamData.hdId;
                                        googleToken = streamData.token;
                                        // The separate detail request is sent only when both an id
                                        // above zero and a non-empty token came back.
                                        if (hdId > 0 && googleToken != null && !googleToken.isEmpty()) {
                                            loadHdDetails();
                                        }
                                        // Chapters can also arrive inside this reply; when both
                                        // this and loadHdDetails supply them, the later
                                        // setChapters call decides what is shown.
                                        if (streamData.hdStream != null) {
                                            DetailHD detailHD = streamData.hdStream;
                                            if (detailHD.movieInfo != null
                                                    && detailHD.movieInfo.chapters != null
                                                    && detailHD.movieInfo.chapters.size() > 0) {
                                                chaptersAdapter.setChapters(detailHD.movieInfo.chapters);
                                                chaptersView.setVisibility(View.VISIBLE);
                                                bindChapterClicks();
                                            }
                                        }

                                        // The subtitle button is wired only after a parsed reply,
                                        // and it captures this reply's subscene value.
                                        actionButton.setOnClickListener(
                                            (v) -> {
                                                boolean adShown = showInterstitialAd();
                                                adManager.showInterstitial(adShown, () ->
                                                    openSubtitles(streamData.subscene)
                                                );
                                            }
                                        );
                                    } catch (Exception ignored) {
                                    }
                                    failed = false;
                                } else {
                                    failed = true;
                                }
                            } catch (Exception ignored) {
                                failed = true;
                            }
                        } else {
                            failed = true;
                        }
                        if (failed) {
                            AppUtils.showToast(initData.context,
                                String.format(MessageStrings.ERROR_FORMAT, "get stream hd failed"));
                        } else {
                            // The extra endpoints are walked only after a successful first load
                            // and only when the ads config lists at least one.
                            if (initData.config.getAdsConfig().streamAccess != null
                                    && initData.config.getAdsConfig().streamAccess.size() > 0) {
                                loadStreamAccess(0);
                            }
                        }
                    }
                    );
                }

                @Override
                public void onError(ANError anError) {
                    // A network error gets the same toast as a failed parse but never starts the
                    // extra endpoints.
                    loadingIndicator.hide();
                    AppUtils.showToast(initData.context,
                        String.format(MessageStrings.ERROR_FORMAT, "get stream hd failed"));
                }
            }
            );
    }

    private void bindChapterClicks() {
        // The handler receives the chapter, its SourceList, its list view and its title view, and
        // fetches that chapter's links after the ad step.
        chaptersAdapter.setOnSelect((chapter, links, ln, title) -> {
            boolean adShown = showInterstitialAd();
            adManager.tryShowInterstitial(adShown);
            loadChapterLinks(chapter, links, ln, title);
        });
    }

    private void loadStreamAccess(int index) {
        // Called only with a valid index: loadStreams starts at 0 and tryNextStream checks the
        // bound before each further call.
        loadingIndicator.show();
        Post postData = new Post();
        postData.episode = episode;
        postData.season = season;
        postData.imdb = imdbId;
        postData.signature = Core.signature(this,
            gson.toJson(postData));
        final String postJson = gson.toJson(postData);
        // Each endpoint is a format string filled with the package name.
        String url = String.format(initData.config.getAdsConfig().streamAccess.get(index),
                this.getPackageName());
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.setOkHttpClient(AppUtils.buildOkHttpClient(this, initData.config));
        request.addHeaders("X-Client-Name", this.getPackageName());
        request.addHeaders("X-Client-Version", "136");
        request.setUserAgent(AppUtils.defaultUserAgent(this));
        request.setContentType("application/json");
        request.addStringBody(postJson);
        request.doNotCacheResponse();
        request.build()
                .getAsOkHttpResponse(new OkHttpResponseListener() {
                @Override
                public void onResponse(okhttp3.Response response) {
                    // As in loadStreams, the response goes through CookieDecryptor before parsing.
                    CookieDecryptor.decryptAsync(initData.context, response, decrypted -> {
                        loadingIndicator.hide();
                        if (decrypted != null) {
                            try {
                                StreamData streamData = gson.fromJson(decrypted, StreamData.class);
                                if (streamData != null) {

                                    // Here dash and m3u8 arrive as single items and direct as a
                                    // list, besides the mixed data list routed by source as in
                                    // loadStreams; everything is appended to what earlier loads
                                    // added.
                                    if (streamData.dash != null) {
                                        dashAdapter.addItem(setStreamInfo(streamData.dash));
                                        dashView.setVisibility(View.VISIBLE);
                                    }

                                    if (streamData.direct != null
                                            && streamData.direct.size() > 0) {
                                        for (DataDL dl : streamData.direct) {
                                            directAdapter.addItem(setFileInfo(dl));
                                            directView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    if (streamData.m3u8 != null) {
                                        m3u8Adapter.addItem(setMovieInfo(streamData.m3u8));
                                        m3u8View.setVisibility(View.VISIBLE);
                                    }
                                    if (streamData.data != null && streamData.data.size() > 0) {
                                        for (DataDL dl : streamData.data) {
                                            if (dl.source ==
                                             HashUtil.SOURCE_DIRECT) {
                                                directAdapter.addItem(setFileInfo(dl));
                                                directView.setVisibility(View.VISIBLE);
                                            }
                                            if (dl.source == HashUtil.SOURCE_DATA) {
                                                dataAdapter.addItem(setMovieTitle(dl));
                                                dataView.setVisibility(View.VISIBLE);
                                            }
                                            if (dl.source == HashUtil.SOURCE_DASH) {
                                                dashAdapter.addItem(setStreamInfo(dl));
                                                dashView.setVisibility(View.VISIBLE);
                                            }
                                            if (dl.source == HashUtil.SOURCE_M3U8) {
                                                m3u8Adapter.addItem(setMovieInfo(dl));
                                                m3u8View.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // The next endpoint is requested whatever this one returned, including a
                        // null or unparseable reply, so one bad endpoint does not stop the rest.
                        tryNextStream(index);
                    }
                    );
                }

                @Override
                public void onError(ANError error) {
                    loadingIndicator.hide();
                    // A network error also moves the chain on to the next endpoint.
                    tryNextStream(index);
                }
            }
            );
    }

    private void openSubtitles(String viewUrl) {
        // With subtitles turned off in config, only a toast is shown.
        if (initData.config.isSubsceneEnabled()) {
            // A known subscene value opens its page through the configured view URL format;
            // without one, a search screen opens instead.
            if (viewUrl != null) {
                Intent intent = new Intent(initData.context, ViewSubScene.class);
                intent.putExtra("subUrl", String.format(
                    initData.config.getSubsceneConfig().viewUrl, viewUrl));
                intent.putExtra("title", displayTitle);
                startActivity(intent);
                AppUtils.applyTransitionEnter(initData.activity);
            } else {
                Intent intent = new Intent(initData.context, SearchSubtitle.class);
                if (parentTitle != null) {
                    // The parent title is preferred as the query, which for an episode is
                    // presumably the show name; otherwise the plain title is used.
                    intent.putExtra("query", parentTitle.title);
                } else {
                    intent.putExtra("query", title);
                }
                startActivity(intent);
                AppUtils.applyTransitionEnter(initData.activity);
            }
        } else {
            AppUtils.showToast(initData.context, MessageStrings.ERROR_SUBTITLE_DISABLED);
        }
    }

    private void dispatchAction(DataDL dataDL, Integer position, Stream streamDL,
                                boolean allowCast, int action) {
        String link = null;
        String name = null;
        String cookies = null;
        // A negative position means a top-level item using its own url and file name; otherwise
        // the embed at that position supplies url, name and cookies.
        if (position < 0) {
            link = dataDL.url;
            name = dataDL.fileName;
        } else {
            link = dataDL.driveStream.embeds.get(position).url;
            name = dataDL.driveStream.embeds.get(position).fileName;
            cookies = dataDL.driveStream.embeds.get(position).cookies;
        }
        // Action numbers map as 0 play, 1 download, 2 open in another app, 3 copy link, 4 cast;
        // any other number does nothing.
        switch (action) {
            case 0:
                // Play and cast use the prepared Stream, not the link chosen above.
                openPlayer(streamDL, allowCast);
                break;
            case 1:
                downloadFile(link, name, cookies);
                break;
            case 2:
                openVideoChooser(link);
                break;
            case 3:
                AppUtils.copyToClipboard(this, link);
                break;
            case 4:
                openCastPlayer(streamDL);
                break;
            default:
                break;
        }
    }

    private void dispatchMovieAction(DataMovieHD dataMovieHD, Stream streamDL,
                                     boolean allowCast, int action) {
        // Uses the same action numbers as dispatchAction, taking url, file name and cookies
        // straight from the source list item.
        switch (action) {
            case 0:
                openPlayer(streamDL, allowCast);
                break;
            case 1:
                downloadFile(dataMovieHD.url, dataMovieHD.filename, dataMovieHD.cookies);
                break;
            case 2:
                openVideoChooser(dataMovieHD.url);
                break;
            case 3:
                AppUtils.copyToClipboard(this, dataMovieHD.url);
                break;
            case 4:
                openCastPlayer(streamDL);
                break;
            default:
                break;
        }
    }

    private void downloadOrOpen(DataDL dataDL, Integer index, Stream streamDL,
                                boolean allowCast, int action) {
        loadingIndicator.show();
        // The item url is probed first so a dead link is reported before any action runs.
        UrlProbe.probeUrl(this, dataDL.url, null, (url, size, mime) -> {
            loadingIndicator.hide();
            // A probed url with stream type 1 is accepted whatever its size; other types also need
            // a non-zero size, so type 0 with size 0 ends in the unavailable toast.
            if (streamDL.type == 1 && url != null) {
                // The action still uses the item's own url through dispatchAction, not the url
                // returned by the probe.
                dispatchAction(dataDL, index, streamDL, allowCast, action);
            } else if (url != null && size != 0L) {
                dispatchAction(dataDL, index, streamDL, allowCast, action);
            } else {
                AppUtils.showToast(initData.context, MessageStrings.LINK_UNAVAILABLE);
            }
        }
        );
    }

    /**
     * Builds the same title and description as setMovieInfo and is used for dash items.
     */
    private DataDL setStreamInfo(DataDL dataDL) {
        StringBuilder movieTitle = new StringBuilder();
        movieTitle.append(titleBuilder);
        movieTitle.append(HashUtil.qualityLabel(dataDL.quality))
                .append(" ")
                .append(HashUtil.videoTypeLabel(dataDL.videoType));
        StringBuilder movieDesc = new StringBuilder();
        if (dataDL.streamName != null) {
            movieDesc.append("Source : ");
            movieDesc.append(dataDL.streamName);
            movieDesc.append("\n");
        }
        if (dataDL.duration != null) {
            movieDesc.append("Duration : ").append(DurationFormatUtils.formatDuration(dataDL.duration,
                "HH:mm:ss",
                true)).append("\n");
        }
        movieDesc.append("Content Type : ").append(dataDL.mime);
        dataDL.movieTitle = movieTitle;
        dataDL.movieDesc = movieDesc;
        return dataDL;
    }

    /**
     * Builds title, description and download file name for a direct file; a missing size or
     * duration leaves its line out.
     */
    private DataDL setFileInfo(DataDL dataDL) {
        StringBuilder movieTitle = new StringBuilder();
        movieTitle.append(titleBuilder);
        movieTitle.append(HashUtil.qualityLabel(dataDL.quality))
                .append(" ")
                .append(HashUtil.videoTypeLabel(dataDL.videoType));

        StringBuilder movieDesc = new StringBuilder();
        if (dataDL.streamName != null) {
            movieDesc.append("Source : ");
            movieDesc.append(dataDL.streamName);
            movieDesc.append("\n");
        }
        // The size line is the one difference from setStreamInfo, along with the extension line
        // added at the end.
        if (dataDL.size != null) {
            movieDesc.append("Size : ")
                    .append(AppUtils.formatFileSize(dataDL.size))
                    .append("\n");
        }
        if (dataDL.duration != null) {
            movieDesc.append("Duration : ")
                    .append(DurationFormatUtils
                        .formatDuration(dataDL.duration,
                            "HH:mm:ss",
                            true
                        ))
                    .append("\n");
        }
        movieDesc.append("Content Type : ").append(dataDL.mime).append("\n");
        movieDesc.append("Extension : ").append(HashUtil.extensionOf(dataDL.type));

        dataDL.movieTitle = movieTitle;
        dataDL.movieDesc = movieDesc;
        // The download name is the built title, a space, the item id and its extension, so the
        // name differs per item even when titles match.
        dataDL.fileName = movieTitle + " " + dataDL.id + "."
            + HashUtil.extensionOf(dataDL.type);
        return dataDL;
    }

    private void showSourceOptions(SourceList sourceList) {
        // The handler is set on the chapter's source list; each pick builds a type 0 Stream from
        // the picked item.
        sourceList.setOnSelect((dataMovieHD) -> {
            boolean adShown = showInterstitialAd();
            adManager.tryShowInterstitial(adShown);
            Stream streamDL = new Stream();
            streamDL.title = dataMovieHD.title;
            streamDL.url = dataMovieHD.url;
            streamDL.type = 0;
            streamDL.imdb = imdbId;
            // Items with cookies cannot be cast, and their cookies are copied onto the Stream for
            // the player.
            boolean allowCast = dataMovieHD.cookies == null;
            if (dataMovieHD.cookies != null) {
                streamDL.cookies = dataMovieHD.cookies;
            }
            // The third argument follows whether cookies are present; the dialog's choice runs
            // dispatchMovieAction after the ad step.
            ActionDialog dialog = new ActionDialog(
                initData.context,
                true,
                dataMovieHD.cookies != null,
                allowCast,
                (action) -> {
                        boolean movieAd = showInterstitialAd();
                        adManager.showInterstitial(movieAd, () ->
                            dispatchMovieAction(dataMovieHD, streamDL, allowCast, action));
                    }
            );
            dialog.show();
        }
        );
    }

    private void loadChapterLinks(ChapterHD chapterHD, SourceList sourceList,
                                  RecyclerView rv, AppCompatTextView title) {
        // With no network the chapter stays closed and nothing is requested.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        loadingIndicator.show();
        PostHD postHD = new PostHD(this, initData.config.getMovieConfig());
        postHD.page = 1;
        // Unlike the detail request, this one posts the chapter id, together with the same token.
        postHD.chapterid = chapterHD.id;
        postHD.tokengoogle = this.googleToken;
        postHD.count = -1;
        ANRequest.PostRequestBuilder req = AndroidNetworking.post(ApiEndpoints.HD_CHAPTER_URL);
        req.setOkHttpClient(AppUtils.buildOkHttpClient(this, initData.config));
        req.setUserAgent(
            initData.config.getMovieConfig().defaultUa ?
                AppUtils.getHttpAgent(this) :
                AppUtils.defaultUserAgent(this)
        );
        req.addBodyParameter(postHD);
        req.doNotCacheResponse();
        req.build()
                .getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String encrypted) {
                    loadingIndicator.hide();
                    // The reply is decrypted with the same key and IV steps as loadHdDetails.
                    if (encrypted == null || encrypted.isEmpty()) {
                        return;
                    }
                    try {
                        String privateKey = Core.decrypt(initData.context,
                            initData.config.getMovieConfig().privateKey, null);
                        String key = HashUtil.resolveIv(initData.config.getMovieConfig());
                        String json = HashUtil.decryptPayload(encrypted, privateKey, key);
                        if (json == null || json.isEmpty()) {
                            return;
                        }
                        ChapterInfoHD chapterInfoHD = gson.fromJson(json, ChapterInfoHD.class);
                        if (chapterInfoHD != null && chapterInfoHD.data != null
                                && chapterInfoHD.data.size() > 0) {
                            // The chapter's list opens and its title icon turns into a close icon
                            // only when the reply has at least one link entry.
                            rv.setVisibility(View.VISIBLE);
                            title.setCompoundDrawablesRelativeWithIntrinsicBounds(
                                R.drawable.ic_close_grey_24dp, 0, 0, 0);
                            // The select handler is set before links are resolved, because items
                            // are added later from probe callbacks.
                            showSourceOptions(sourceList);
                            // One list is shared across all fields of all entries, so a link or
                            // drive id seen once is not probed or added again.
                            ArrayList<String> resolvedLinks = new ArrayList<>();
                            // Every entry offers seven link fields; resolveLink ignores null ones,
                            // so entries may fill any subset.
                            for (DataStreamHD dataStreamHD : chapterInfoHD.data) {
                                resolveLink(dataStreamHD.link, sourceList, resolvedLinks);
                                resolveLink(dataStreamHD.directlink1, sourceList, resolvedLinks);
                                resolveLink(dataStreamHD.linkLh31, sourceList, resolvedLinks);
                                resolveLink(dataStreamHD.linkLh310801, sourceList, resolvedLinks);
                                resolveLink(dataStreamHD.directlink10801, sourceList, resolvedLinks);
                                resolveLink(dataStreamHD.linkLh3360, sourceList, resolvedLinks);
                                resolveLink(dataStreamHD.directlink360, sourceList, resolvedLinks);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                @Override
                public void onError(ANError error) {
                    loadingIndicator.hide();
                }
            }
            );
    }

    private void onStreamClicked(DataDL dataDL, Integer index) {
        Stream streamDL = new Stream();
        streamDL.imdb = imdbId;
        // A negative index marks a top-level item from the direct, dash or m3u8 list; the other
        // branch handles a drive embed.
        if (index < 0) {
            streamDL.title = dataDL.movieTitle.toString();
            streamDL.url = dataDL.url;
            streamDL.type = 0;
            boolean allowCast = true;
            boolean isDirect = true;
            // Dash items take the play type from the item, get source 1 when the url contains
            // "google" or "dash.php", and allow neither the direct-only actions nor casting.
            if (dataDL.source == HashUtil.SOURCE_DASH) {
                streamDL.type = dataDL.play_type;
                if (streamDL.url.contains("google") || streamDL.url.contains("dash.php")) {
                    streamDL.source = 1;
                }
                isDirect = false;
                allowCast = false;
            }
            // M3U8 items follow the same rule but lose casting only when the url contains
            // "dash.php".
            if (dataDL.source == HashUtil.SOURCE_M3U8) {
                streamDL.type = dataDL.play_type;
                if (streamDL.url.contains("google") || streamDL.url.contains("dash.php")) {
                    streamDL.source = 1;
                }
                isDirect = false;
                if (streamDL.url.contains("dash.php")) {
                    allowCast = false;
                }
            }
            // Copied into a final local so the dialog lambda can capture it.
            final boolean castAllowed = allowCast;
            ActionDialog dialog = new ActionDialog(
                this,
                isDirect,
                false,
                castAllowed,
                (action) -> {
                        boolean dlgAd = showInterstitialAd();
                        adManager.showInterstitial(dlgAd, () -> {
                            // Urls matching one of the extra stream endpoints run straight away;
                            // all others go through downloadOrOpen, which probes them first.
                            if (HashUtil.matchesAny(
                                initData.config.getAdsConfig().streamAccess, dataDL.url)) {
                                dispatchAction(dataDL, index, streamDL,
                                    castAllowed, action);
                            } else {
                                downloadOrOpen(dataDL, index, streamDL, castAllowed, action);
                            }
                        });
                    }
            );
            dialog.show();
        } else {
            // Drive embeds take title, url and cookies from the embed at the tapped index; cookies
            // again rule out casting.
            streamDL.title = dataDL.driveStream.embeds.get(index).movieTitle.toString();
            streamDL.url = dataDL.driveStream.embeds.get(index).url;
            streamDL.type = 0;
            boolean allowCast = dataDL.driveStream.embeds.get(index).cookies == null;
            if (dataDL.driveStream.embeds.get(index).cookies != null) {
                streamDL.cookies = dataDL.driveStream.embeds.get(index).cookies;
            }
            final boolean castAllowed = allowCast;
            ActionDialog dialog = new ActionDialog(
                this,
                true,
                true,
                castAllowed,
                (action) -> {
                        boolean dlgAd = showInterstitialAd();
                        adManager.showInterstitial(dlgAd,
                            () -> dispatchAction(dataDL, index, streamDL,
                            castAllowed, action));
                    }
            );
            dialog.show();
        }
    }

    private void resolveLink(final String linkStr, final SourceList rv, List<String> links) {
        String resolved = linkStr;
        // A null link and the literal text "null" both mean an empty field and are skipped.
        if (resolved == null) {
            return;
        }
        if (resolved.equals("null")) {
            return;
        }
        // Percent-encoded links and the two prefixed forms are URL-decoded before any check below.
        if (resolved.startsWith("https%3A%2F%2") || resolved.startsWith("GoogleDrive")
            || resolved.startsWith("GooglePhoto") || resolved.startsWith("https://")) {
            resolved = Uri.decode(resolved);
        }
        // The prefixed drive form is handled only once per decoded value; the first 12 characters,
        // the 11-letter prefix and one more, are dropped before decrypting.
        if (resolved.startsWith("GoogleDrive") && !links.contains(resolved)) {
            String encryptedKey = resolved.substring(12);
            // Plus signs that arrive as spaces or "%20" are restored so the encrypted text
            // decodes.
            String cleaned = encryptedKey.replace(" ", "+").replace("%20", "+");
            // The token is decrypted with the player key, itself decrypted from config, and a key
            // resolved from the movie config; a null result drops the link.
            String playerKey = Core.decrypt(this, initData.config.getMovieConfig().playerKey, null);
            String keyHex = HashUtil.resolveKey(initData.config.getMovieConfig());
            String id = HashUtil.decryptPayload(cleaned, playerKey, keyHex);
            if (id == null) {
                return;
            }
            // Escaped slashes and quotes are stripped from the result, which then goes through the
            // checks below like any other link.
            resolved = id.replace("\\/", "/").replace("\"", "");
        }
        // Links under this one fixed host are probed and kept only as direct .mp4 or .mkv files.
        if (resolved.startsWith("https://appmoviehd.info")
                && !links.contains(resolved)) {
            links.add(resolved);
            loadingIndicator.show();
            UrlProbe.probeUrl(this, resolved, null, (url, size, mime) -> {
                loadingIndicator.hide();
                // A zero size is tolerated only when the type is "application/octet-stream";
                // anything else with size 0 is dropped.
                if (size == 0L && !"application/octet-stream".equals(mime)) {
                    return;
                }
                Uri uri = Uri.parse(url);
                if (uri != null && uri.getPath() != null && !uri.getPath().isEmpty()) {
                    String name = FilenameUtils.getName(uri.getPath());
                    String ext = FilenameUtils.getExtension(uri.getPath());
                    // The extension test ignores case, so "MOVIE.MKV" passes; the file name from
                    // the path becomes both title and download name.
                    if (name != null && (StringUtils.equalsIgnoreCase(ext, "mp4")
                            || StringUtils.equalsIgnoreCase(ext, "mkv"))) {
                        StringBuilder movieDesc = new StringBuilder();
                        movieDesc.append("Stream : ");
                        movieDesc.append(HashUtil.SOURCE_STREAM);
                        if (size != 0L) {
                            movieDesc.append("\n");
                            movieDesc.append("Size : ");
                            movieDesc.append(AppUtils.formatFileSize(size));
                        }
                        if (mime != null) {
                            movieDesc.append("\n");
                            movieDesc.append("Content type : ");
                            movieDesc.append(mime);
                        }
                        DataMovieHD movie = new DataMovieHD();
                        movie.title = name;
                        movie.desc = movieDesc.toString();
                        movie.url = url;
                        movie.filename = name;
                        movie.hasSize = true;
                        rv.add(movie);
                    }
                }
            }
            );
            return;
        }
        // Photo and video host links are recorded once and then probed; only a probed url with
        // non-zero size is listed.
        if (resolved.contains("source=picasa") || resolved.contains("source=youtube")
            || resolved.contains("lh3.googleusercontent.com")) {
            if (!links.contains(resolved)) {
                links.add(resolved);
                loadingIndicator.show();
                UrlProbe.probeUrl(this, resolved, null, (url, size, mime) -> {
                    loadingIndicator.hide();
                    if (url != null && size != 0L) {
                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            StringBuilder movieDesc = new StringBuilder();
                            // The source line tells the video host apart from the photo host by
                            // the "source=youtube" marker in the probed url.
                            if (url.contains("source=youtube")) {
                                movieDesc.append("Source : ");
                                movieDesc.append(HashUtil.SOURCE_YOUTUBE);
                                movieDesc.append("\n");
                            } else {
                                movieDesc.append("Source : ");
                                movieDesc.append(HashUtil.SOURCE_PHOTO);
                                movieDesc.append("\n");
                            }
                            movieDesc.append("Size : ").append(AppUtils.formatFileSize(size));
                            String filename = displayTitle;
                            // An itag parameter is turned into a resolution through AppUtils; if
                            // it maps to 720, "Film (2020)" becomes "Film (2020)_720P.mp4" and a
                            // quality line is added.
                            String itag = uri.getQueryParameter("itag");
                            if (itag != null) {
                                Integer quality = AppUtils.itagToResolution(Integer.parseInt(itag));
                                filename = filename + "_" + quality + "P";
                                movieDesc.append("\n");
                                movieDesc.append("Quality : ");
                                movieDesc.append(quality);
                                movieDesc.append("P");
                            }
                            filename = filename + ".mp4";
                            String mimeType = uri.getQueryParameter("mime");
                            if (mimeType != null && !mimeType.isEmpty()) {
                                movieDesc.append("\n");
                                movieDesc.append("Content type : ");
                                movieDesc.append(mimeType);
                            }
                            // The dur parameter is in seconds and may have a fraction: "5400.5"
                            // becomes 5400500 ms and shows as "01:30:00".
                            String durationStr = uri.getQueryParameter("dur");
                            if (durationStr != null && !durationStr.isEmpty()) {
                                Double seconds = Double.parseDouble(durationStr);
                                Double durationMs = seconds * 1000;
                                movieDesc.append("\n");
                                movieDesc.append("Duration : ");
                                movieDesc.append(DurationFormatUtils
                                            .formatDuration(durationMs.longValue(),
                                                "HH:mm:ss", true));
                            }
                            DataMovieHD movie = new DataMovieHD();
                            movie.url = url;
                            movie.filename = filename;
                            movie.title = filename;
                            movie.desc = movieDesc.toString();
                            movie.hasSize = true;
                            rv.add(movie);
                        }
                    }
                }
                );
            }
            return;
        }
        // Drive links are deduplicated by their extracted id rather than the full url, so
        // different urls for one file are fetched once.
        String driveId = DriveResolver.extractDriveId(resolved);
        if (driveId != null) {
            if (!links.contains(driveId)) {
                links.add(driveId);
                DriveData driveData = new DriveData();
                driveData.driveId = driveId;
                driveData.movieTitle = titleBuilder.toString();
                loadingIndicator.show();
                // The drive resolver fetches the file list for this id, titled with the shared
                // prefix, and calls back with it.
                DriveResolver.fetchDriveFiles(this,
                    initData.config.getDriveConfig(), driveData,
                    (list) -> {
                            loadingIndicator.hide();
                            if (list.size() > 0) {
                                for (DataMovieHD dataMovieHD : list) {
                                    // Entries that already have a size are added at once; others
                                    // are probed with their cookies and the formatted size is
                                    // appended to their description first.
                                    if (dataMovieHD.hasSize) {
                                        rv.add(dataMovieHD);
                                    } else {
                                        UrlProbe.probeUrl(initData.context, dataMovieHD.url,
                                            dataMovieHD.cookies,
                                            (url, size, mime) -> {
                                                        dataMovieHD.desc =
                                                         dataMovieHD.desc + "Size : "
                                                        + AppUtils.formatFileSize(size);
                                                        rv.add(dataMovieHD);
                                                    }
                                                        );
                                    }
                                }
                            } else {
                                // The no-links toast shows only when this drive id is the one link
                                // recorded so far, so an empty result among other links stays
                                // quiet.
                                if (links.size() == 1) {
                                    AppUtils.showToast(initData.context,
                                                    MessageStrings.NO_LINKS);
                                }
                            }
                        }
                );
            }
            return;
        }
        // Any other link is recorded once and probed as a plain direct file.
        if (!links.contains(resolved)) {
            links.add(resolved);
            loadingIndicator.show();
            UrlProbe.probeUrl(this, resolved, null,
                (url, size, mime) -> {
                    loadingIndicator.hide();
                    // Since && binds tighter than ||, a link is skipped when its size is 0 or its
                    // type contains neither "video" nor "application"; size 1000 with "text/html"
                    // is skipped.
                    if (size == 0L || !StringUtils.contains(mime, "video")
                        && !StringUtils.contains(mime, "application")) {
                        return;
                    }
                    DataMovieHD movie = new DataMovieHD();
                    // A guessed name ending in .mp4 or .mkv is kept; otherwise the display title
                    // with ".mp4" names the file.
                    String filename = URLUtil.guessFileName(url, null, null);
                    if (filename != null && !filename.isEmpty()
                        && (filename.contains(".mp4") || filename.contains(".mkv"))) {
                        movie.title = filename;
                        movie.filename = filename;
                    } else {
                        movie.title = displayTitle;
                        movie.filename = displayTitle + ".mp4";
                    }
                    movie.desc = "Source : " + HashUtil.SOURCE_DIRECT_LINK
                        + "\nSize : " + AppUtils.formatFileSize(size);
                    movie.url = url;
                    movie.hasSize = true;
                    rv.add(movie);
                }
            );
        }
    }

    private void openCastPlayer(Stream streamDL) {
        Intent intent = new Intent(this, MovieCastPlayer.class);
        // The stream is passed as JSON under "stream"; this cast screen gets no cast flag.
        intent.putExtra("stream", gson.toJson(streamDL));
        startActivity(intent);
    }

    private void openPlayer(Stream streamDL, boolean allowCast) {
        Intent intent = new Intent(this, MoviePlayer.class);
        intent.putExtra("stream", gson.toJson(streamDL));
        // The cast flag tells the player whether casting may be offered for this stream.
        intent.putExtra("cast", allowCast);
        startActivity(intent);
    }

    private void openVideoChooser(String url) {
        try {
            Intent intent = new Intent();
            // A plain VIEW intent for video is wrapped in a chooser so the user picks the app.
            intent.setAction("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse(url), "video/*");
            startActivity(Intent.createChooser(intent, MessageStrings.CHOOSER_TITLE));
        } catch (ActivityNotFoundException | NullPointerException
                | IllegalArgumentException ignored) {
            AppUtils.showToast(this, MessageStrings.NO_VIDEO_APP);
        }
    }

    private void downloadFile(String url, String filename, String cookies) {
        // When the system download manager is unavailable, only a toast is shown.
        if (AppUtils.isDownloadManagerEnabled(this)) {
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Each configured header is split on "0000" into name and value, which are added to
            // the download request.
            for (String header : initData.config.getDriveConfig().header) {
                String[] split = header.split("0000");
                request.addRequestHeader(split[0], split[1]);
            }
            // Cookies from the source item are sent as a Cookie header so the file host accepts
            // the download.
            if (cookies != null) {
                request.addRequestHeader("Cookie", cookies);
            }
            // Wi-Fi and mobile data are allowed, roaming is not.
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle(filename);
            request.setDescription(initData.resources.getString(R.string.downloading)
                    + " " + this.getPackageName());
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            // The finished-download notification is requested only on Android Q and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                request.setNotificationVisibility(
                       DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }
            // The file is saved under the public Movies folder with the given name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES,
               "/" + filename);
            // With no download service the request is built but not enqueued, and no message is
            // shown.
            if (dm != null) {
                dm.enqueue(request);
            }
        } else {
            AppUtils.showToast(this, MessageStrings.NO_DOWNLOAD_MANAGER);
        }
    }
}
