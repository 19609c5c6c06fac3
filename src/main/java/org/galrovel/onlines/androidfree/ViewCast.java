/*
 * Shows the cast and crew list for the IMDb id passed in the "imdb" extra. onCreate sets up the
 * list, the banner and the interstitial ads, then configureAndLoad runs the IMDb setup; on success
 * loadCastCrew fetches and parses the list into a CastCrewAdapter. A tapped entry and the back key
 * both go through showInterstitialAd and adManager.showInterstitial before their action runs.
 * Failures end in a toast and leave the list empty.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CastCrewAdapter;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;
import com.google.guava.model.config.ImdbConfig;
import com.google.guava.model.imdb.CastCrew;
import com.google.guava.model.main.Init;
import com.google.guava.utility.ApiEndpoints;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.RequestHelper;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;

public class ViewCast extends BaseActivity {
    /**
     * Built first in onCreate; request and adapter callbacks read config, context and activity
     * through it.
     */
    private Init appInit;
    private Gson gson = new Gson();
    /**
     * Read from the intent in onCreate; loading runs only when it is non-empty.
     */
    private String imdbId;
    private LoadingView loadingIndicator;
    private RecyclerView castList;

    /**
     * Returns without a message or loading indicator when the network is down. The URL combines
     * the configured API version with imdbId, and RequestHelper derives headers from that URL and
     * config; configureAndLoad calls this only after setup succeeds.
     */
    private void loadCastCrew() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        loadingIndicator.show();
        ImdbConfig imdbConfig = appInit.config.getImdbConfig();
        String url = String.format(ApiEndpoints.castCrewUrl, imdbConfig.apiVersion, imdbId);
        HashMap<String, String> headers = RequestHelper.buildHeaders(this, url, imdbConfig);
        ANRequest.GetRequestBuilder request = AndroidNetworking.get(url);
        request.setOkHttpClient(AppUtils.buildOkHttpClient(this, appInit.config));
        request.addHeaders(headers);
        request.setUserAgent(AppUtils.defaultUserAgent(this));
        request.doNotCacheResponse();
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                loadingIndicator.hide();
                // Stays true unless both cast and crew parsed; a null body, a parse exception or a
                // missing part shows the same toast as a network error.
                boolean error = true;
                if (response != null) {
                    try {
                        CastCrew castCrew = gson.fromJson(response, CastCrew.class);
                        if (!(castCrew == null || castCrew.cast == null || castCrew.crew == null)) {
                            error = false;
                            HashMap castCrewMap = castCrew.list();
                            // Tapping an entry shows an interstitial first when one is ready, then
                            // opens ViewPerson with the id converted by toImdbId.
                            CastCrewAdapter castAdapter = new CastCrewAdapter(appInit.context, castCrewMap, appInit.config.getAdsConfig(), adManager, job -> adManager.showInterstitial(showInterstitialAd(), () -> {
                                Intent intent = new Intent(appInit.context, ViewPerson.class);
                                intent.putExtra("nconst", RequestHelper.toImdbId(job.id));
                                startActivity(intent);
                                AppUtils.applyTransitionEnter(appInit.activity);
                            }));
                            castList.setAdapter(castAdapter);
                        }
                    } catch (Exception ignored) {}
                }
                if (error) {
                    AppUtils.showToast(appInit.context, String.format(MessageStrings.errorFormat, "Fetching Cast and crew failed"));
                }
            }

            @Override
            public void onError(ANError anError) {
                loadingIndicator.hide();
                AppUtils.showToast(appInit.context, String.format(MessageStrings.errorFormat, "Fetching Cast and crew failed"));
            }
        });
    }

    /**
     * Shows the loading indicator for the setup call and hides it on either outcome; loadCastCrew
     * then shows it again for its own request. Does nothing offline.
     */
    private void configureAndLoad() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        loadingIndicator.show();
        RequestHelper.configureImdb(appInit.config, false, new RequestHelper.ConfigCallback() {
            @Override
            public void onFailure() {
                loadingIndicator.hide();
                AppUtils.showToast(appInit.context, MessageStrings.imdbConfigError);
            }

            @Override
            public void onSuccess() {
                loadingIndicator.hide();
                loadCastCrew();
            }
        });
    }

    /**
     * Shows a Unity interstitial and returns true only when Unity Ads is in use and one is ready;
     * otherwise it starts loading one and returns false. The result goes to
     * adManager.showInterstitial along with the action to run.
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
        // Leaving also passes through the interstitial gate; finish and the exit transition run in
        // its callback.
        adManager.showInterstitial(showInterstitialAd(), () -> {
            finish();
            AppUtils.applyTransitionExit(appInit.activity);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_cast);
        appInit = new Init(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }
        AppCompatImageView loader = findViewById(R.id.loadingImage);
        loadingIndicator = new LoadingView(loader);
        castList = findViewById(R.id.castList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        castList.setLayoutManager(layoutManager);
        RelativeLayout adLayout = findViewById(R.id.adView);
        adManager.showBanner(adLayout);
        adManager.loadInterstitial();
        // Unity Ads is initialized and a first interstitial requested here, so showInterstitialAd
        // can find one ready later.
        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }
        Intent intent = getIntent();
        imdbId = intent.getStringExtra("imdb");
        String toolbarTitle = intent.getStringExtra("title");
        // With no id a toast is shown and nothing loads; setTitle below is skipped too, so the
        // toolbar keeps its default title.
        if (imdbId == null || imdbId.isEmpty()) {
            AppUtils.showToast(this, String.format(MessageStrings.errorFormat, "data null or empty"));
            return;
        }
        configureAndLoad();
        toolbar.setTitle(toolbarTitle);
        // Tapping the toolbar jumps the list back to the top.
        toolbar.setOnClickListener(v -> castList.scrollToPosition(0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_to_top, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
