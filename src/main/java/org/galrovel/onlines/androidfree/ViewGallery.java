/*
 * Shows a two-column grid of images for the IMDb id passed in the "imdb" extra. configureAndLoad
 * runs the IMDb setup, and on success loadGallery clears the adapter and refills it from the
 * parsed gallery response; a swipe to refresh repeats the same path. Tapping an image passes
 * through the interstitial gate and opens ViewImageGallery with that image serialized to JSON, and
 * back uses the same gate before finishing.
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

import app.adapter.GalleryAdapter;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.guava.model.config.ImdbConfig;
import com.google.guava.model.imdb.FullGallery;
import com.google.guava.model.imdb.ImageDetail;
import com.google.guava.model.main.Init;
import com.google.guava.utility.ApiEndpoints;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.RequestHelper;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;
import java.util.List;

public class ViewGallery extends BaseActivity {
    private Init appInit;
    private Gson gson = new Gson();
    private String imdbId;
    private LoadingView loadingIndicator;
    /**
     * Created in onCreate only after the id check passes; loadGallery clears and fills it.
     */
    private GalleryAdapter galleryAdapter;
    private RecyclerView galleryList;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Returns silently when offline. The adapter is cleared before the request, so a failed reload
     * leaves an empty grid and a toast.
     */
    private void loadGallery() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        loadingIndicator.show();
        galleryAdapter.clear();
        ImdbConfig imdbConfig = appInit.config.getImdbConfig();
        String url = String.format(ApiEndpoints.galleryUrl, imdbId);
        HashMap<String, String> headers = RequestHelper.buildHeaders(this, url, imdbConfig);
        ANRequest.GetRequestBuilder request = AndroidNetworking.get(url);
        request.addHeaders(headers);
        request.setUserAgent(AppUtils.defaultUserAgent(this));
        request.doNotCacheResponse();
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                loadingIndicator.hide();
                boolean error = true;
                if (response != null) {
                    try {
                        FullGallery fullGallery = gson.fromJson(response, FullGallery.class);
                        // Succeeds only with at least one image; a null images list throws, is
                        // caught and ends in the same toast.
                        if (!(fullGallery == null || fullGallery.resource == null || fullGallery.resource.images.size() <= 0)) {
                            error = false;
                            List<ImageDetail> galleryImages = fullGallery.resource.images;
                            galleryAdapter.setImages(galleryImages);
                        }
                    } catch (Exception ignored) {}
                }
                if (error) {
                    AppUtils.showToast(appInit.context, MessageStrings.galleryLoadError);
                }
            }

            @Override
            public void onError(ANError anError) {
                loadingIndicator.hide();
                AppUtils.showToast(appInit.context, MessageStrings.galleryLoadError);
            }
        });
    }

    /**
     * Ends the swipe spinner at once, and loadGallery shows its own indicator instead. Runs on
     * first open and on every swipe.
     */
    private void configureAndLoad() {
        refreshLayout.setRefreshing(false);
        RequestHelper.configureImdb(appInit.config, false, new RequestHelper.ConfigCallback() {
            @Override
            public void onFailure() {
                AppUtils.showToast(appInit.context, String.format(MessageStrings.errorFormat, "configure imdb failde"));
            }

            @Override
            public void onSuccess() {
                loadGallery();
            }
        });
    }

    /**
     * The same gate as in ViewCast: true only when a ready Unity interstitial was shown; otherwise
     * a new one starts loading and false is returned.
     */
    private boolean showInterstitialAd() {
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
        // Finish and the exit transition wait for the interstitial gate.
        adManager.showInterstitial(showInterstitialAd(), () -> {
            finish();
            AppUtils.applyTransitionExit(appInit.activity);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_gallery);
        appInit = new Init(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        galleryList = findViewById(R.id.dataList);
        AppCompatImageView loader = findViewById(R.id.loadingImage);
        loadingIndicator = new LoadingView(loader);
        RelativeLayout adLayout = findViewById(R.id.adView);
        refreshLayout = findViewById(R.id.swipeContainer);
        adManager.loadInterstitial();
        adManager.showBanner(adLayout);
        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }
        Intent intent = getIntent();
        imdbId = intent.getStringExtra("imdb");
        // Returning here also skips creating the adapter and the refresh listener, so no load can
        // run against a null adapter.
        if (imdbId == null || imdbId.isEmpty()) {
            AppUtils.showToast(this, String.format(MessageStrings.errorFormat, "imdb id null or empty"));
            return;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        galleryList.setLayoutManager(layoutManager);
        // Each tapped image is sent as JSON under "imageDetail" once the interstitial gate
        // completes.
        galleryAdapter = new GalleryAdapter(item -> adManager.showInterstitial(showInterstitialAd(), () -> {
            Intent imageIntent = new Intent(appInit.context, ViewImageGallery.class);
            imageIntent.putExtra("imageDetail", gson.toJson(item));
            startActivity(imageIntent);
            AppUtils.applyTransitionEnter(appInit.activity);
        }));
        galleryList.setAdapter(galleryAdapter);
        toolbar.setTitle(intent.getStringExtra("title"));
        // Loading starts only after the adapter is attached, since loadGallery clears and fills
        // it.
        configureAndLoad();
        refreshLayout.setOnRefreshListener(this::configureAndLoad);
        toolbar.setOnClickListener(v -> galleryList.scrollToPosition(0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_to_top, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
