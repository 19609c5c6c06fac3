/*
 * Shows one title, named by the "imdb" extra, through a chain of calls. onCreate finds the views
 * and starts the ads, verifyConfig makes sure a token is held, loadDetails fetches and parses the
 * details, and showDetails fills the screen and wires up its buttons. Each step starts only from
 * the success of the one before, and a failed request ends in a toast with the actions still
 * hidden. Leaving the screen or opening another goes through showInterstitial and adManager first,
 * and the id travels on to every screen opened from here.
 */
package org.galrovel.onlines.androidfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import app.database.FavoriteDatabase;
import app.database.HistoryDatabase;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.config.ImdbConfig;
import com.google.guava.model.enums.TitleType;
import com.google.guava.model.imdb.Details;
import com.google.guava.model.imdb.ImageCrop;
import com.google.guava.model.imdb.MainDetail;
import com.google.guava.model.imdb.Title;
import com.google.guava.model.main.Init;
import com.google.guava.utility.AdBanner;
import com.google.guava.utility.ApiEndpoints;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.DetailRowFactory;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.PlaceholderBuilder;
import com.google.guava.utility.RequestHelper;
import com.unity3d.ads.UnityAds;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Screen for one movie or episode named by the "imdb" extra: config check, then details. From it
 * the title is watched, its cast, gallery and trailers are opened, and it is kept as a favourite;
 * each title opened here goes into the history.
 */
public class ViewMovie extends BaseActivity {

    private Toolbar toolbar;
    private Init init;
    private MaterialTextView subtitleView;
    private TableLayout infoTable;
    private SimpleDraweeView posterView;
    private WebView bannerWebView;
    private LinearLayout actionsLayout;
    private MaterialButton favoriteButton;
    private DetailRowFactory infoRowBuilder;
    private Gson gson = new Gson();
    private AdsConfig adsConfig;
    /**
     * Shared by verifyConfig and loadDetails; each hides it before going on, so one request at a
     * time holds the spinner.
     */
    private LoadingView loadingView;
    private FavoriteDatabase favorites;
    /**
     * Set in onCreate from the intent; read by loadDetails and passed on by open.
     */
    private String imdbId;

    private void loadDetails() {
        // Without a network the screen stays empty: no spinner, no toast, no retry.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }

        loadingView.show();

        // Reached through verifyConfig, so this config's token has just been checked or renewed.
        ImdbConfig imdbConfig = init.config.getImdbConfig();
        // "%3D" is an encoded "=", so the API receives param=tconst=<id>; template is sent twice,
        // once per value.
        String param = "param=tconst%3D" + imdbId + "&template=title-overview-details&template=title-production-status";
        String url = String.format(ApiEndpoints.detailsUrl, imdbConfig.apiVersion, param);
        // The signature covers this exact URL, query included, so the URL must be final before the
        // headers are built.
        HashMap<String, String> headers = RequestHelper.buildHeaders(this, url, imdbConfig);

        ANRequest.GetRequestBuilder req = AndroidNetworking.get(url);
        req.setOkHttpClient(AppUtils.buildOkHttpClient(this, init.config));
        req.addHeaders(headers);
        req.setUserAgent(AppUtils.defaultUserAgent(this));
        req.doNotCacheResponse();
        req.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String result) {
                // Hidden before parsing, so the spinner stops whatever the answer holds.
                loadingView.hide();
                MainDetail response = null;
                try {
                    // extractPayload strips any wrapper around the JSON; a parse failure is
                    // swallowed and leaves response null.
                    response = gson.fromJson(RequestHelper.extractPayload(result), MainDetail.class);
                } catch (Exception ignored) {
                }
                // showDetails reads details.title at once, so an answer without it is treated as
                // an error.
                if (response != null && response.details != null && response.details.title != null) {
                    showDetails(response.details);
                } else {
                    AppUtils.showToast(init.context, MessageStrings.detailsError);
                }
            }

            @Override
            public void onError(ANError anError) {
                loadingView.hide();
                AppUtils.showToast(init.context, MessageStrings.detailsError);
            }
        });
    }

    private void verifyConfig() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }

        loadingView.show();

        // force false keeps a token that has not expired; only onSuccess goes on to loadDetails,
        // which shows the spinner again.
        RequestHelper.configureImdb(init.config, false, new RequestHelper.ConfigCallback() {
            @Override
            public void onFailure() {
                loadingView.hide();
                AppUtils.showToast(init.context, MessageStrings.configError);
            }

            @Override
            public void onSuccess() {
                loadingView.hide();
                loadDetails();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_movie);

        // Init comes first, since config, context and activity are read from it below and in every
        // callback.
        init = new Init(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        adsConfig = init.config.getAdsConfig();
        favorites = new FavoriteDatabase(this);
        loadingView = new LoadingView(findViewById(R.id.progressImage));
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = findViewById(R.id.infoRoot);
        RelativeLayout adContainer = findViewById(R.id.adContainer);
        posterView = findViewById(R.id.poster);
        subtitleView = findViewById(R.id.video_description);
        infoTable = findViewById(R.id.video_info);
        infoRowBuilder = new DetailRowFactory(inflater, rootView);
        bannerWebView = findViewById(R.id.banner);
        actionsLayout = findViewById(R.id.actionsLayout);
        favoriteButton = findViewById(R.id.favoriteButton);
        NestedScrollView scrollView = findViewById(R.id.scroller);

        adManager.showBanner(adContainer);
        adManager.loadInterstitial();

        // Unity Ads is set up and an interstitial loaded here, so showInterstitial can later find
        // one ready.
        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        // Without the extra the screen closes before any request, though the ads above have
        // already started.
        imdbId = getIntent().getStringExtra("imdb");
        if (imdbId == null) {
            finish();
            return;
        }

        toolbar.setOnClickListener(v -> scrollView.scrollTo(0, 0));

        // Starts the chain: config, then details, then showDetails.
        verifyConfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // showInterstitial() runs before adManager is called, so a ready Unity ad is already on
        // screen when true is passed; finish runs from the callback.
        adManager.showInterstitial(showInterstitial(), () -> {
            finish();
            AppUtils.applyTransitionExit(init.activity);
        });
    }

    private boolean showInterstitial() {
        // Returns true only after showing a ready Unity interstitial; otherwise it asks for one to
        // load for next time and returns false.
        if (adManager.usesUnityAds()) {
            if (UnityAds.isReady(adManager.getUnityConfig().interstitialId)) {
                UnityAds.show(this, adManager.getUnityConfig().interstitialId);
                return true;
            }
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }
        return false;
    }

    /**
     * Fills the title, poster and info table, records the title in the history, and shows what
     * can be opened from it.
     */
    private void showDetails(Details details) {
        Title media = details.title;
        // A positive year is added in brackets after the title; 0 leaves the bare title.
        String displayTitle = media.year > 0 ? media.title + " (" + media.year + ")" : media.title;
        toolbar.setTitle(displayTitle);

        // The poster is asked for 320 px wide with its height in proportion; without thumbnails or
        // an image, the placeholder shows the first letter of displayTitle in the title's colour.
        if (adsConfig.showThumbnail && media.image != null) {
            ImageCrop imageCrop = RequestHelper.cropImage(media.image.url, media.image.width, media.image.height, 320);
            posterView.setImageURI(imageCrop.url);
        } else {
            posterView.getHierarchy().setPlaceholderImage(PlaceholderBuilder.getInstance().build(displayTitle, media.color));
        }

        // For an episode the subtitle line carries the parent title and the episode's own name
        // moves into the table.
        if (media.parentTitle != null) {
            subtitleView.setText(media.parentTitle.title);
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.episodeLabel, media.title));
        } else {
            subtitleView.setText(media.title);
        }
        // Each row is added only when its value is present: genres joined by ", ", rating only
        // when canRate, runtime as in formatRuntime, so 142 gives "2h 22m".
        if (details.genres != null && details.genres.size() > 0) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.genresLabel, StringUtils.join(details.genres, ", ")));
        }
        if (details.releaseDate != null) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.releaseDateLabel, details.releaseDate));
        }
        if (details.ratings != null && details.ratings.canRate) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.ratingLabel, String.valueOf(details.ratings.rating)));
        }
        if (media.runningTimeInMinutes > 0) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.runtimeLabel, RequestHelper.formatRuntime(media.runningTimeInMinutes)));
        }
        if (media.titleType != null && !media.titleType.isEmpty()) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.typeLabel, TitleType.desc(media.titleType)));
        }
        // Needs both numbers positive, so a season without an episode number shows no row.
        if (media.season > 0 && media.episode > 0) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.seasonLabel, String.valueOf(media.season)));
        }

        if (adsConfig.showBanner) {
            new AdBanner(this, String.format(init.config.getBannerUrl(), this.getPackageName()), bannerWebView, null);
        }

        // Serialised once and used by both history and favourites, so both store the same JSON.
        String movieJson = gson.toJson(media);
        // Every successful load writes the title to the history.
        new HistoryDatabase(this).add(media.id, movieJson);

        // Watch gets year, season, episode and, for an episode, the parent title as JSON, and is
        // passed media.title rather than displayTitle.
        findViewById(R.id.watchButton).setOnClickListener(v -> open(WatchMovie.class, intent -> {
            intent.putExtra("year", media.year);
            intent.putExtra("season", media.season);
            intent.putExtra("episode", media.episode);
            if (media.parentTitle != null) {
                intent.putExtra("parentTitle", gson.toJson(media.parentTitle));
            }
        }, media.title));
        findViewById(R.id.castButton).setOnClickListener(v -> open(ViewCast.class, null, displayTitle));
        findViewById(R.id.galleryButton).setOnClickListener(v -> open(ViewGallery.class, null, displayTitle));
        findViewById(R.id.trailerButton).setOnClickListener(v -> open(ViewTrailer.class, null, displayTitle));

        // The label is set from the database now and again after each toggle, so it follows what
        // is stored.
        showFavorite(media.id);
        favoriteButton.setOnClickListener(v -> {
            // A tap removes a stored favourite or adds a missing one, keyed by media.id.
            if (favorites.contains(media.id)) {
                favorites.remove(media.id);
            } else {
                favorites.add(media.id, movieJson);
            }
            showFavorite(media.id);
        });

        // Made visible only here, once every button has its listener.
        actionsLayout.setVisibility(View.VISIBLE);
    }

    private void showFavorite(String id) {
        favoriteButton.setText(favorites.contains(id) ? "Remove from Favorite" : "Add to Favorite");
    }

    private interface Extras {
        void put(Intent intent);
    }

    /** Opens a screen of this title, after an interstitial when one is shown. */
    private void open(Class<?> screen, Extras extras, String title) {
        // The interstitial choice is made first; the screen opens only from adManager's callback,
        // carrying "imdb" and "title", with extras applied last so they can add or overwrite keys.
        adManager.showInterstitial(showInterstitial(), () -> {
            Intent intent = new Intent(init.context, screen);
            intent.putExtra("imdb", imdbId);
            intent.putExtra("title", title);
            if (extras != null) {
                extras.put(intent);
            }
            startActivity(intent);
            AppUtils.applyTransitionEnter(init.activity);
        });
    }
}
