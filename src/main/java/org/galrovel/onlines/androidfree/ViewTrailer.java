/*
 * Lists the videos of one title, for the "imdb" extra, grouped by content type, and opens a chosen
 * one in MoviePlayer. onCreate sets up the ads and the list, then verifyConfig runs
 * RequestHelper.configureImdb and, on success, loadTrailers. A response that passes its checks
 * gets a fresh VideoAdapter and is grouped by showTrailers. Picking a video goes through
 * playVideo, which either plays the first HLS encoding directly or opens StreamSelectDialog. Every
 * path waits on the interstitial gate first.
 */
package org.galrovel.onlines.androidfree;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Menu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VideoAdapter;

import core.base.ui.dialog.StreamSelectDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.guava.model.config.ImdbConfig;
import com.google.guava.model.imdb.Encoding;
import com.google.guava.model.imdb.Video;
import com.google.guava.model.imdb.VideoCount;
import com.google.guava.model.imdb.VideoResource;
import com.google.guava.model.imdb.VideoTrailer;
import com.google.guava.model.imdb.Videos;
import com.google.guava.model.main.Init;
import com.google.guava.model.player.Stream;
import com.google.guava.utility.ApiEndpoints;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.RequestHelper;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ViewTrailer extends BaseActivity {

    private Init init;
    private RecyclerView trailerList;
    /**
     * Built anew in each successful loadTrailers response, so it is null until the first list
     * arrives.
     */
    private VideoAdapter trailerAdapter;
    private Gson gson = new Gson();
    private LoadingView loadingView;
    private String imdbId;

    private void loadTrailers() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }

        loadingView.show();

        ImdbConfig imdbConfig = init.config.getImdbConfig();
        // Unlike the endpoints in ViewTVShow, this template takes only the title id and no API
        // version.
        String url = String.format(ApiEndpoints.videosUrl, imdbId);
        HashMap<String, String> headers = RequestHelper.buildHeaders(this, url, imdbConfig);

        ANRequest.GetRequestBuilder req = AndroidNetworking.get(url);
        req.setOkHttpClient(AppUtils.buildOkHttpClient(this, init.config));
        req.addHeaders(headers);
        req.setUserAgent(AppUtils.defaultUserAgent(this));
        req.doNotCacheResponse();
        req.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                loadingView.hide();
                boolean hasError = true;

                if (response != null) {
                    try {
                        Videos videos = gson.fromJson(response, Videos.class);

                        // All three must hold: a positive resource.size, a non-empty videoCounts
                        // and a non-empty videos list. Any other shape, or a parse exception, ends
                        // in the trailersError toast.
                        if (videos != null && videos.resource !=null && videos.resource.size > 0
                                && videos.resource.videoCounts !=null && videos.resource.videoCounts.size() > 0
                                && videos.resource.videos !=null && videos.resource.videos.size() > 0) {
                            hasError = false;
                            // Clicks on an item are routed to playVideo.
                            trailerAdapter = new VideoAdapter(init.context,init.config.getAdsConfig().adSetting, adManager, ViewTrailer.this::playVideo);
                            trailerList.setAdapter(trailerAdapter);
                            showTrailers(videos);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }

                if (hasError) {
                    AppUtils.showToast(init.context, MessageStrings.trailersError);
                }
            }

            @Override
            public void onError(ANError anError) {
                loadingView.hide();
                AppUtils.showToast(init.context, MessageStrings.trailersError);
            }
        });
    }

    private void verifyConfig () {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }

        loadingView.show();

        RequestHelper.configureImdb(init.config, false, new RequestHelper.ConfigCallback() {
            @Override
            public void onFailure() {
                loadingView.hide();
                AppUtils.showToast(init.context, MessageStrings.configError);
            }

            @Override
            public void onSuccess() {
                loadingView.hide();
                loadTrailers();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trailers);

        init = new Init(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        AppCompatImageView progressImage = findViewById(R.id.progressImage);
        loadingView = new LoadingView(progressImage);
        RelativeLayout adContainer = findViewById(R.id.adContainer);

        adManager.showBanner(adContainer);
        adManager.loadInterstitial();

        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        trailerList = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        trailerList.setLayoutManager(layoutManager);

        Intent data = getIntent();
        imdbId = data.getStringExtra("imdb");
        // The toolbar title comes from the "title" extra of the intent.
        toolbar.setTitle(data.getStringExtra("title"));
        verifyConfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        boolean interstitialActive = showInterstitial();

        adManager.showInterstitial(interstitialActive, () -> {
            finish();
            AppUtils.applyTransitionExit(init.activity);
        });
    }

    /**
     * Returns true only after showing a ready Unity interstitial. When Unity is in use but no ad
     * is ready, it asks for a load and returns false.
     */
    private boolean showInterstitial() {
        boolean interstitialActive = false;

        if (adManager.usesUnityAds()) {
            if (UnityAds.isReady(adManager.getUnityConfig().interstitialId)) {
                UnityAds.show(this, adManager.getUnityConfig().interstitialId);
                interstitialActive = true;
            } else {
                UnityAds.load(adManager.getUnityConfig().interstitialId);
            }
        }

        return interstitialActive;
    }

    /**
     * Used when no HLS encoding is found. Each stream picked in the dialog passes the interstitial
     * gate again before MoviePlayer starts with that stream as JSON in the "stream" extra.
     */
    private void showStreamDialog(Video video) {
        StreamSelectDialog dialog = new StreamSelectDialog(this, video, stream -> adManager.showInterstitial(showInterstitial(), () -> {
            Intent intent = new Intent(init.context, MoviePlayer.class);
            intent.putExtra("stream", gson.toJson(stream));
            startActivity(intent);
        }));

        dialog.show();
    }

    private void playVideo(Video video) {
        // A null video, or one with no encodings, is ignored without any feedback.
        if (video == null || video.encodings == null || video.encodings.size() <= 0) {
            return;
        }

        Stream stream = null;

        // The first encoding whose mimeType is the HLS playlist type is used, and any later
        // matches are not looked at.
        for (Encoding encoding: video.encodings) {
            if (encoding != null && encoding.mimeType.equals("application/x-mpegURL")) {
                stream = new Stream();
                stream.title = video.videoTitle;
                stream.type = 2;
                stream.url = encoding.play;
                break;
            }
        }

        if (stream != null) {
            Stream finalStream = stream;
            adManager.showInterstitial(showInterstitial(), () -> {
                Intent intent = new Intent(init.context, MoviePlayer.class);
                // MoviePlayer receives the Stream serialised by Gson into a JSON string.
                intent.putExtra("stream", gson.toJson(finalStream));
                startActivity(intent);
            });
        } else {
            // The dialog opens only after the interstitial gate, and choosing a stream in it runs
            // the gate a second time.
            adManager.showInterstitial(showInterstitial(), () -> showStreamDialog(video));
        }
    }

    /**
     * Groups the videos by contentType under each type whose count is positive. It then hands both
     * the ordered type list and the map to trailerAdapter.
     */
    private void showTrailers(Videos response) {
        VideoResource resource = response.resource;
        List<VideoCount> videoCounts = resource.videoCounts;
        List<Video> videos = resource.videos;

        List<String> trailerTypes = new ArrayList<>();
        for (VideoCount videoCount: videoCounts) {
            if (videoCount.count > 0) {
                trailerTypes.add(videoCount.contentType);
            }
        }

        // Types are sorted descending as strings, so "A", "C", "B" becomes "C", "B", "A". This
        // list, not the ArrayMap, carries the display order.
        Collections.sort(trailerTypes, Collections.reverseOrder());

        ArrayMap<String, VideoTrailer> trailerMap = new ArrayMap<>();

        for (String trailerType: trailerTypes) {
            VideoTrailer videoTrailer = new VideoTrailer();
            videoTrailer.title = trailerType;
            // A type listed twice appears twice in trailerTypes but maps to a single VideoTrailer,
            // the one put last.
            trailerMap.put(trailerType, videoTrailer);
        }

        for (Video video: videos) {
            // A video whose contentType has no positive count finds no group and is dropped.
            VideoTrailer containerTitle = trailerMap.get(video.contentType);
            if (containerTitle != null) {
                containerTitle.videoList.add(video);
            }
        }

        trailerAdapter.setData(trailerTypes, trailerMap);
    }
}
