/*
 * Shows one TV title's details and its seasons, for the id in the launching intent's "imdb" extra.
 * Loading is a chain: onCreate calls verifyConfig, its success callback runs loadDetails, and the
 * parsed response goes to showDetails. showDetails fills the toolbar, poster and info table, then
 * calls loadSeasons to feed the SeasonAdapter built in onCreate. Each network step first checks
 * connectivity and stops silently when offline, so an offline start leaves the screen unfilled
 * with no message. Back, the watch card and episode rows all run showInterstitial and pass its
 * result, with the action to run, to adManager.showInterstitial.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SeasonAdapter;

import core.base.ui.dialog.RateAppDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.config.ImdbConfig;
import com.google.guava.model.enums.StatusProduction;
import com.google.guava.model.enums.TitleType;
import com.google.guava.model.imdb.Certificate;
import com.google.guava.model.imdb.Certificates;
import com.google.guava.model.imdb.Details;
import com.google.guava.model.imdb.EpisodeList;
import com.google.guava.model.imdb.ImageCrop;
import com.google.guava.model.imdb.MainDetail;
import com.google.guava.model.imdb.ProductionStatus;
import com.google.guava.model.imdb.Season;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class ViewTVShow extends BaseActivity {

    private WebView bannerWebView;
    private MaterialCardView watchCard;
    private Toolbar toolbar;
    private Init init;
    private LinearLayout episodesLayout;
    private MaterialTextView subtitleView;
    private TableLayout infoTable;
    private SimpleDraweeView posterView;
    private DetailRowFactory infoRowBuilder;
    /**
     * One Gson instance parses both the seasons array and the details payload.
     */
    private Gson gson = new Gson();
    /**
     * Read once in onCreate. Its showThumbnail, showBanner and showRate flags steer showDetails.
     */
    private AdsConfig adsConfig;
    private NestedScrollView scrollView;
    private LoadingView loadingView;
    /**
     * Created in onCreate before verifyConfig starts the request chain, so the loadSeasons
     * callback finds it set when it calls setSeasons.
     */
    private SeasonAdapter seasonAdapter;
    /**
     * Title id from the "imdb" extra. It goes into both request URLs and is passed on unchanged by
     * the watch card, and onCreate finishes the activity when it is null.
     */
    private String imdbId;

    /**
     * Fetches the seasons of imdbId as a JSON array and hands them to seasonAdapter, ordered by
     * sortSeasons. It is called only from showDetails, so it runs after the config check and the
     * details request have succeeded.
     */
    private void loadSeasons() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }

        loadingView.show();

        ImdbConfig imdbConfig = init.config.getImdbConfig();
        // The endpoint template takes the API version first and the title id second.
        String url = String.format(ApiEndpoints.seasonsUrl, imdbConfig.apiVersion, imdbId);
        // The headers are derived from the finished URL together with the config, so they are
        // built after the URL is formatted.
        HashMap<String, String> headers = RequestHelper.buildHeaders(this, url, imdbConfig);

        ANRequest.GetRequestBuilder req = AndroidNetworking.get(url);
        req.setOkHttpClient(AppUtils.buildOkHttpClient(this, init.config));
        req.addHeaders(headers);
        req.setUserAgent(AppUtils.defaultUserAgent(this));
        // Responses are not cached, so every visit requests the seasons again.
        req.doNotCacheResponse();
        req.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                loadingView.hide();
                // Stays true unless a non-empty list parses. A null body, a parse exception and an
                // empty array all end in the same seasonsError toast.
                boolean hasError = true;

                if (response != null) {
                    try {
                        // TypeToken keeps the generic List<Season> type for Gson. A plain
                        // List.class would not tell Gson the element type.
                        Type type = new TypeToken<List<Season>>() {}.getType();
                        List<Season> seasons = gson.fromJson(response, type);

                        if (seasons != null && seasons.size() > 0) {
                            hasError = false;
                            seasonAdapter.setSeasons(sortSeasons(seasons));
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }

                if (hasError) {
                    AppUtils.showToast(init.context, MessageStrings.seasonsError);
                }
            }

            @Override
            public void onError(ANError anError) {
                loadingView.hide();
                AppUtils.showToast(init.context, MessageStrings.seasonsError);
            }
        });
    }

    /**
     * Requests the details for imdbId and pulls the JSON out with RequestHelper.extractPayload. It
     * passes the result to showDetails only when the payload holds a title.
     */
    private void loadDetails() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }

        loadingView.show();

        ImdbConfig imdbConfig = init.config.getImdbConfig();
        // The id is sent as param=tconst=<id>, with the '=' percent-encoded as %3D so it stays
        // inside one query value.
        String id = "param=tconst%3D"+imdbId;
        // A series of repeated template keys. The whole string is joined to the id with '&' below.
        String param = "template=list-more-like-this-skeleton&template=title-awards&template=title-filming-locations&template=title-overview-details&template=title-parental-guide&template=title-plots&template=title-production-status&template=title-releases&template=title-reviews&template=title-synopses&template=title-technical&template=title-versions&template=top-crew";
        // The '%' inside id is not read as a format specifier, because String.format parses only
        // its first argument.
        String url = String.format(ApiEndpoints.detailsUrl, imdbConfig.apiVersion, (id + "&" + param));
        HashMap<String, String> headers = RequestHelper.buildHeaders(this, url, imdbConfig);

        ANRequest.GetRequestBuilder req = AndroidNetworking.get(url);
        req.setOkHttpClient(AppUtils.buildOkHttpClient(this, init.config));
        req.addHeaders(headers);
        req.setUserAgent(AppUtils.defaultUserAgent(this));
        req.doNotCacheResponse();
        req.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String result) {
                loadingView.hide();
                boolean hasError = true;

                if (result != null && !result.isEmpty()) {
                    try {
                        String data = RequestHelper.extractPayload(result);
                        MainDetail response = gson.fromJson(data, MainDetail.class);

                        // Success needs both a parsed object and details.title. A missing details
                        // object throws here, the exception is swallowed, and the detailsError
                        // toast follows.
                        if (response != null && response.details.title !=null) {
                            hasError = false;
                            showDetails(response);
                        }
                    } catch (Exception err) {
                        // ignore
                    }
                }

                if (hasError) {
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

    /**
     * Runs RequestHelper.configureImdb before any data request, and starts loadDetails only from
     * the success callback. On failure the screen stays empty apart from the configError toast.
     */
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
                loadDetails();
            }
        });
    }

    /**
     * Views, seasonAdapter and the ad setup are all created before the imdbId check and before
     * verifyConfig, so the request callbacks find them set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_vod);

        init = new Init(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // Read once here. Later changes to the config are not seen by showDetails.
        adsConfig = init.config.getAdsConfig();
        AppCompatImageView progressImage = findViewById(R.id.progressImage);
        loadingView = new LoadingView(progressImage);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = findViewById(R.id.infoRoot);
        RelativeLayout adContainer = findViewById(R.id.adContainer);
        posterView = findViewById(R.id.poster);
        subtitleView = findViewById(R.id.video_description);
        infoTable = findViewById(R.id.video_info);
        infoRowBuilder = new DetailRowFactory(inflater, rootView);
        bannerWebView = findViewById(R.id.banner);
        episodesLayout = findViewById(R.id.episodeContainer);
        watchCard = findViewById(R.id.watchListView);
        MaterialTextView watchList =  findViewById(R.id.watchListText);
        watchList.setText(MessageStrings.watchLabel);
        scrollView = findViewById(R.id.scroller);

        RecyclerView seasonsList = findViewById(R.id.recyclerView);
        seasonsList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        seasonsList.setLayoutManager(layoutManager);
        // showInterstitial() is evaluated at each click, not once here. Episode rows pass
        // RequestHelper.toImdbId(video.id) to ViewMovie.
        seasonAdapter = new SeasonAdapter(this,init.config.getAdsConfig().adSetting, adManager, video -> adManager.showInterstitial(showInterstitial(), () -> {
            Intent intent = new Intent(init.context, ViewMovie.class);
            intent.putExtra("imdb", RequestHelper.toImdbId(video.id));
            startActivity(intent);
            AppUtils.applyTransitionEnter(init.activity);
        }));
        seasonsList.setAdapter(seasonAdapter);

        adManager.showBanner(adContainer);
        adManager.loadInterstitial();

        // Unity is set up only when it is the ad network in use; the early load lets
        // showInterstitial find an ad ready.
        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        Intent data = getIntent();
        imdbId = data.getStringExtra("imdb");

        // With no id nothing can be loaded, so the activity closes. The banner and interstitial
        // loading above have already been started by then.
        if (imdbId == null) {
            finish();
            return;
        }

        // Tapping the toolbar jumps the page back to the top.
        toolbar.setOnClickListener(v -> scrollView.scrollTo(0, 0));

        verifyConfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // showInterstitial runs first and reports whether an ad was shown; finishing and the exit
        // transition go through adManager.showInterstitial with that flag.
        boolean interstitialActive = showInterstitial();

        adManager.showInterstitial(interstitialActive, () -> {
            finish();
            AppUtils.applyTransitionExit(init.activity);
        });
    }

    /**
     * Returns true only when Unity Ads is in use and its interstitial is ready, and in that case
     * shows it at once. When it is not ready, it asks for a load for the next time and returns
     * false. With any other network it does nothing and returns false, and
     * adManager.showInterstitial decides what happens.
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
     * Fills the screen from one details response by appending rows to infoTable in a fixed order,
     * then shows the watch card and starts loadSeasons. Rows are added to whatever the table
     * already holds.
     */
    private void showDetails(MainDetail response) {
        String displayTitle;
        String status = null;
        Details details = response.details;
        Title media = details.title;

        displayTitle = media.title;

        // A positive year is appended, so "Name" with year 2019 becomes "Name (2019)". With no
        // year, the last production status entry is used instead, and its text is kept in status
        // for the Status row below.
        if (media.year > 0) {
            displayTitle += " (" + media.year + ")";
        } else {
            List<ProductionStatus> statusList = response.titleProductionStatus;
            ProductionStatus productionStatus;
            if (statusList !=null && statusList.size() > 0) {
                // Only the last entry of the list is read. Earlier statuses are ignored.
                productionStatus = response.titleProductionStatus.get(statusList.size()-1);
                if (productionStatus != null) {
                    if (productionStatus.status != null) {
                        status = StatusProduction.getStatus(productionStatus.status);
                        displayTitle += " ("+status+")";
                    }
                }
            }
        }

        toolbar.setTitle(displayTitle);

        // When showThumbnail is off, or the title has no image, the poster shows a placeholder
        // built from displayTitle and the title's colour.
        if (adsConfig.showThumbnail) {

            if (media.image !=null) {
                ImageCrop imageCrop = RequestHelper.cropImage(media.image.url, media.image.width, media.image.height, 320);
                posterView.setImageURI(imageCrop.url);
            } else {
                posterView.getHierarchy().setPlaceholderImage(PlaceholderBuilder.getInstance().build(displayTitle, media.color));
            }

        } else {
            posterView.getHierarchy().setPlaceholderImage(PlaceholderBuilder.getInstance().build(displayTitle, media.color));
        }

        // When there is a parent title, the subtitle shows the parent's title and this title's own
        // name goes in as an episode row.
        if (media.parentTitle != null) {
            subtitleView.setText(media.parentTitle.title);
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.episodeLabel, media.title));
        } else  {
            subtitleView.setText(media.title);
        }

        List<String> genres = details.genres;
        if (genres !=null && genres.size() > 0) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.genresLabel, StringUtils.join(details.genres, ", ")));
        }

        // status is set only when the year was not positive. So the Status row appears only when
        // there is neither a release date nor a year.
        if (details.releaseDate !=null) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.releaseDateLabel, details.releaseDate));
        } else if (status != null) {
            infoTable.addView(infoRowBuilder.createRow("Status", status));
        }

        // The rating row is added only when rating is allowed, whatever the rating value is.
        if (details.ratings !=null && details.ratings.canRate) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.ratingLabel, String.valueOf(details.ratings.rating)));
        }

        Certificates certificates = details.certificates;
        // Certificate strings are collected in list order and joined with ", " into one row.
        if (certificates !=null && certificates.certificate !=null && certificates.certificate.size() > 0) {
            List<String> certificateList = new ArrayList<>();
            for (Certificate certificate : details.certificates.certificate) {
                certificateList.add(certificate.certificate);
            }
            if (certificateList.size() > 0) {
                infoTable.addView(infoRowBuilder.createRow(MessageStrings.certificatesLabel, StringUtils.join(certificateList, ", ")));
            }
        }

        if (media.runningTimeInMinutes > 0) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.runtimeLabel, RequestHelper.formatRuntime(media.runningTimeInMinutes)));
        }

        if (media.titleType !=null && !media.titleType.isEmpty()) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.typeLabel, TitleType.desc(media.titleType)));
        }

        // Each of these counts gets a row only when it is positive, so a zero is treated as
        // absent.
        int numberOfEpisodes = media.numberOfEpisodes;
        int seasons = media.season;
        int episode = media.episode;

        if (numberOfEpisodes > 0) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.episodesLabel, String.valueOf(numberOfEpisodes)));
        }

        if (seasons > 0) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.seasonLabel, String.valueOf(media.season)));
        }

        if (episode > 0) {
            infoTable.addView(infoRowBuilder.createRow(MessageStrings.episodeLabel, String.valueOf(media.episode)));
        }

        // The banner URL template is formatted with the app's package name before AdBanner loads
        // it into bannerWebView.
        if (adsConfig.showBanner) {
            new AdBanner(this, String.format(init.config.getBannerUrl(), this.getPackageName()), bannerWebView, null);
        }

        // With showRate set, the rate dialog opens each time details load on this screen.
        if (adsConfig.showRate) {
            new RateAppDialog(this, init.config).show();
        }

        watchCard.setVisibility(View.VISIBLE);
        // The watch card opens ViewMovie with this show's raw imdbId, whereas episode rows first
        // convert their own ids with RequestHelper.toImdbId.
        watchCard.setOnClickListener(v -> adManager.showInterstitial(showInterstitial(), () -> {
            Intent intent = new Intent(init.context, ViewMovie.class);
            intent.putExtra("imdb", imdbId);
            startActivity(intent);
            AppUtils.applyTransitionEnter(init.activity);
        }));

        // The episode container becomes visible at once, before the seasons request returns.
        loadSeasons();
        episodesLayout.setVisibility(View.VISIBLE);
    }

    // Orders seasons and their episodes from the highest number down.
    private List<Season> sortSeasons(List<Season> seasons) {
        // The TreeMap is built with a reverse comparator, so seasons 1, 3 and 2 come out as 3, 2,
        // 1. A season number seen twice keeps only the later Season.
        Map<Integer, Season> seasonMap = new TreeMap<>(Collections.reverseOrder());
        for (Season season: seasons) {
            Map<Integer, EpisodeList> episodesMap = new TreeMap<>(Collections.reverseOrder());
            for (EpisodeList episode: season.episodes) {
                // An episode number seen twice keeps only the last entry, so the rebuilt list can
                // be shorter than the input.
                episodesMap.put(episode.episode, episode);
            }
            // Replaces each season's episodes field, so the Season objects passed in are changed
            // as well.
            season.episodes = new ArrayList<>(episodesMap.values());
            seasonMap.put(season.season, season);
        }

        return new ArrayList<>(seasonMap.values());
    }
}
