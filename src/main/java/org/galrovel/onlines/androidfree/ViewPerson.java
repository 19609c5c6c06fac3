/*
 * Shows a person's profile: a header with the name and picture, a table of facts, and collapsible
 * cards for the biography, mini biographies, awards and filmography. onCreate binds the views,
 * builds the filmography adapter and the ad slots, reads the "nconst" extra and calls
 * checkConfigAndLoad. On success that calls loadPersonBio, whose response is parsed into personBio
 * and rendered by showBiography. Clicking a card may show an interstitial and then toggles the
 * card through toggleSection. showInterstitialAd serves the card clicks, the filmography item
 * clicks and the back button.
 */
package org.galrovel.onlines.androidfree;

import com.androidnetworking.common.ANRequest;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ui.adapter.FilmographyAdapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.config.ImdbConfig;
import com.google.guava.model.enums.JobCategory;
import com.google.guava.model.imdb.Award;
import com.google.guava.model.imdb.Biografi;
import com.google.guava.model.imdb.Filmography;
import com.google.guava.model.imdb.FilmographyData;
import com.google.guava.model.imdb.Image;
import com.google.guava.model.imdb.ImageCrop;
import com.google.guava.model.imdb.MiniBio;
import com.google.guava.model.imdb.Name;
import com.google.guava.model.imdb.Nominations;
import com.google.guava.model.imdb.PersonBio;
import com.google.guava.model.imdb.ResourceAwards;
import com.google.guava.model.imdb.Spouse;
import com.google.guava.model.imdb.Title;
import com.google.guava.model.imdb.TitleAwards;
import com.google.guava.model.main.Init;
import com.google.guava.utility.ApiEndpoints;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.DetailRowFactory;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.PlaceholderBuilder;
import com.google.guava.utility.RequestHelper;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ViewPerson extends BaseActivity {

    private NestedScrollView scrollView;
    /**
     * Taken from the "nconst" intent extra and inserted into the biography request query.
     */
    private String personId;
    private Init appInit;
    private LoadingView imageLoader;
    private Gson gson = new Gson();
    private LinearLayout biographyLayout;
    private Toolbar toolbar;
    private MaterialTextView nameText;
    private SimpleDraweeView posterImage;
    private TableLayout infoTable;
    /**
     * Builds the label and value rows that showBiography adds to infoTable.
     */
    private DetailRowFactory infoRowBuilder;
    private MaterialCardView bioCard;
    private MaterialTextView bioToggle;
    private MaterialTextView bioText;
    private RelativeLayout bioAdLayout;
    private MaterialTextView miniBioToggle;
    private MaterialTextView miniBioText;
    private RelativeLayout miniBioAdLayout;
    private MaterialCardView miniBioCard;
    private MaterialCardView awardsCard;
    private MaterialTextView awardsText;
    private RelativeLayout awardsAdLayout;
    private MaterialTextView awardsToggle;


    /**
     * Set from the parsed response in loadPersonBio and read throughout showBiography.
     */
    private PersonBio personBio;
    private MaterialTextView filmographyToggle;
    private MaterialCardView filmographyCard;
    /**
     * Gets its grouped items in showBiography; a click on an item opens ViewMovie.
     */
    private FilmographyAdapter filmographyAdapter;
    private RecyclerView filmographyList;
    /**
     * Its showThumbnail flag chooses between the real picture and a placeholder. Its
     * adSetting.adList flag decides whether the medium banners appear and follow the toggles.
     */
    private AdsConfig adsConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        appInit = new Init(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        adsConfig = appInit.config.getAdsConfig();
        AppCompatImageView imgLoading = findViewById(R.id.img_loading);
        imageLoader = new LoadingView(imgLoading);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup container = findViewById(R.id.infoLayout);
        RelativeLayout adBanner = findViewById(R.id.adLayout);

        posterImage = findViewById(R.id.thumbImageView);

        nameText = findViewById(R.id.nameText);
        infoTable = findViewById(R.id.infoTable);
        scrollView = findViewById(R.id.scrollView);

        infoRowBuilder = new DetailRowFactory(inflater, container);

        biographyLayout = findViewById(R.id.biographyLayout);
        bioCard = findViewById(R.id.bioCard);
        bioToggle = findViewById(R.id.bioToggle);
        bioToggle.setText(MessageStrings.biographyTitle);
        bioText = findViewById(R.id.bioText);
        bioAdLayout = findViewById(R.id.bioAdLayout);
        miniBioCard = findViewById(R.id.miniBioCard);
        miniBioToggle = findViewById(R.id.miniBioToggle);
        miniBioToggle.setText(MessageStrings.miniBioTitle);
        miniBioText = findViewById(R.id.miniBioText);
        miniBioAdLayout = findViewById(R.id.miniBioAdLayout);

        awardsCard = findViewById(R.id.awardsCard);
        awardsText = findViewById(R.id.awardsText);
        awardsToggle = findViewById(R.id.awardsToggle);
        awardsToggle.setText(MessageStrings.awardsTitle);
        awardsAdLayout = findViewById(R.id.awardsAdLayout);

        filmographyCard = findViewById(R.id.filmographyCard);
        filmographyToggle = findViewById(R.id.filmographyToggle);
        filmographyToggle.setText(MessageStrings.filmographyTitle);
        filmographyList = findViewById(R.id.filmographyList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        filmographyList.setLayoutManager(layoutManager);
        // A filmography click runs the interstitial flow and then opens ViewMovie, with the item's
        // id converted by RequestHelper.toImdbId passed as "imdb".
        filmographyAdapter = new FilmographyAdapter(this, adsConfig, adManager, filmography -> adManager.showInterstitial(showInterstitialAd(), () -> {
            Intent intent = new Intent(appInit.context, ViewMovie.class);
            intent.putExtra("imdb", RequestHelper.toImdbId(filmography.id));
            startActivity(intent);
            AppUtils.applyTransitionEnter(appInit.activity);
        }));
        filmographyList.setAdapter(filmographyAdapter);

        // The banner and interstitial are set up before the network check, so the ads are prepared
        // even when nothing is loaded.
        adManager.showBanner(adBanner);
        adManager.loadInterstitial();
        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        Intent intent = getIntent();
        personId = intent.getStringExtra("nconst");

        // With no network, onCreate returns here, before the data load and before the toolbar
        // click listener is attached.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }

        checkConfigAndLoad();
        // Tapping the toolbar scrolls the page back to the top.
        toolbar.setOnClickListener(v -> {
            scrollView.scrollTo(0, 0);
        });

    }

    /**
     * Builds one GET request for the person's data and sends it with headers and an OkHttp client
     * taken from the config. The response is handled on the callback, which fills personBio.
     */
    private void loadPersonBio() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        imageLoader.show();
        // One request asks for four templates: all filmography, awards, bio and interesting jobs.
        // "%3D" is the URL-encoded "=" between the param name and personId.
        String paramEncoded = "param=nconst%3D" + personId + "&template=name-all-filmography&template=name-awards&template=name-bio&template=name-interesting-jobs";
        ImdbConfig imdbConfig = appInit.config.getImdbConfig();
        // The endpoint pattern takes the configured API version first and the encoded query
        // second.
        String url = String.format(ApiEndpoints.personUrl, imdbConfig.apiVersion, paramEncoded);
        // The headers are computed from the final URL, so they must be built after the URL is
        // formatted.
        HashMap<String, String> headers = RequestHelper.buildHeaders(this, url, imdbConfig);
        ANRequest.GetRequestBuilder request = AndroidNetworking.get(url);
        request.setOkHttpClient(AppUtils.buildOkHttpClient(this, appInit.config));
        request.addHeaders(headers);
        request.setUserAgent(AppUtils.defaultUserAgent(this));
        // Each load fetches fresh data instead of a cached response.
        request.doNotCacheResponse();
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                imageLoader.hide();
                // The response counts as a success only when it parses, has a biografi block and
                // fills the views. An error thrown while filling them ends in the toast.
                boolean isFailed = true;
                try {
                    if (response != null) {
                        personBio = gson.fromJson(response, PersonBio.class);
                        if (personBio != null && personBio.biografi != null) {
                            try {
                                showBiography();
                                isFailed = false;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (Exception e) {
                    isFailed = true;
                }
                if (isFailed) {
                    AppUtils.showToast(appInit.context, String.format(MessageStrings.errorFormat, "Get biografi failed, please drop down to try again"));
                }
            }

            @Override
            public void onError(ANError anError) {
                imageLoader.hide();
                // A network error shows the same toast as a failed parse.
                AppUtils.showToast(appInit.context, String.format(MessageStrings.errorFormat, "Get biografi failed, please drop down to try again"));
            }
        });
    }

    /**
     * The biography request takes its API version and headers from the config, so it is sent only
     * after the config check succeeds. A failed check shows a toast and loads nothing.
     */
    private void checkConfigAndLoad() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        imageLoader.show();
        // Success hides the spinner that was shown here and starts loadPersonBio, which shows the
        // spinner again for its own request.
        RequestHelper.configureImdb(appInit.config, false, new RequestHelper.ConfigCallback() {
            @Override
            public void onFailure() {
                imageLoader.hide();
                AppUtils.showToast(appInit.context, MessageStrings.configLoadFailed);
            }

            @Override
            public void onSuccess() {
                imageLoader.hide();
                loadPersonBio();
            }
        });
    }

    /**
     * Fills the header, the facts table and each card from personBio. The biography card text is
     * built as HTML with <br/> breaks, and each section ends with a blank line (nl2), which is
     * trimmed once at the end. Rows are added to infoTable without removing earlier ones.
     */
    private void showBiography() {
        biographyLayout.setVisibility(View.VISIBLE);
        Biografi biography = personBio.biografi;

        String nl = "<br/>";
        String nl2 = nl + nl;
        StringBuilder textBuilder = new StringBuilder();

        nameText.setText(biography.name);

        toolbar.setTitle(biography.name);
        textBuilder.append("<b>Name</b>");
        textBuilder.append(nl).append(biography.name).append(nl2);

        // With showThumbnail off, a placeholder built from the name and color is used and no
        // picture is loaded. With it on but no image, the same placeholder appears.
        if (!adsConfig.showThumbnail) {
            posterImage.getHierarchy().setPlaceholderImage(
                    PlaceholderBuilder.getInstance().build(biography.name, biography.color)
            );
        } else {
            Image image = biography.image;
            if (image != null) {
                // Asks for a crop of the image at 320, based on its original width and height, and
                // loads the URL that comes back.
                ImageCrop imageCrop = RequestHelper.cropImage(image.url, biography.image.width, biography.image.height, 320);
                posterImage.setImageURI(imageCrop.url);
            } else {
                posterImage.getHierarchy().setPlaceholderImage(
                        PlaceholderBuilder.getInstance().build(biography.name, biography.color)
                );
            }
        }

        String gender = biography.gender;
        if (gender != null) {
            // Gender is shown with a capital first letter; for example, "female" becomes "Female".
            infoTable.addView(this.infoRowBuilder.createRow("Gender", StringUtils.capitalize(gender)));
        }

        String realName = biography.realName;
        if (realName != null) {
            infoTable.addView(this.infoRowBuilder.createRow("Realname", realName));
            textBuilder.append("<b>Realname</b>");
            textBuilder.append(nl).append(biography.realName).append(nl2);
        }

        String birthdate = biography.birthDate;
        if (birthdate != null) {
            infoTable.addView(this.infoRowBuilder.createRow("Born", birthdate));
            String birthPlace = biography.birthPlace;
            if (birthPlace != null) {
                // The birthplace goes in an unlabeled row under "Born", and only when a birth date
                // exists; a place with no date is not shown.
                infoTable.addView(this.infoRowBuilder.createRow("", birthPlace));
            }
        }

        String deathDate = biography.deathDate;
        if (deathDate != null) {
            infoTable.addView(this.infoRowBuilder.createRow("Death", deathDate));

            String deathcause = biography.deathCause;
            if (deathcause != null) {
                // The cause and place rows sit unlabeled under "Death" and appear only when a
                // death date exists.
                infoTable.addView(this.infoRowBuilder.createRow("", deathcause));
            }
            String deathPlace = biography.deathPlace;
            if (deathPlace != null) {
                infoTable.addView(this.infoRowBuilder.createRow("", deathPlace));
            }
        }

        if (personBio.jobs != null) {
            List<String> jobs = new ArrayList<>();
            for (String job : personBio.jobs) {
                // Each raw job string is mapped through JobCategory to its label, and the labels
                // are joined with ", ".
                JobCategory jobCategory = JobCategory.valueOfLabel(job);
                jobs.add(jobCategory.getAsLabel());
            }
            String joinedJobs = StringUtils.join(jobs, ", ");
            textBuilder.append("<b>Jobs</b>");
            textBuilder.append(nl).append(joinedJobs).append(nl2);
        }

        // The height appears only when it is above zero; for example, 180 gives "180 cm".
        if (biography.heightCentimeters > 0) {
            textBuilder.append("<b>Height</b>");
            textBuilder.append(nl).append(biography.heightCentimeters).append(" cm").append(nl2);
        }

        List<String> nicknames = biography.nicknames;
        if (nicknames != null && nicknames.size() > 0) {
            String joinedNickName = StringUtils.join(biography.nicknames, ", ");
            textBuilder.append("<b>Nicnames</b>");
            textBuilder.append(nl).append(joinedNickName).append(nl2);
        }

        List<String> akas = biography.akas;
        if (akas != null && akas.size() > 0) {
            textBuilder.append("<b>Also Knowing As</b>");
            textBuilder.append(nl);
            for (String aka : biography.akas) {
                // Three non-breaking spaces indent each alias under its bold heading.
                textBuilder.append("&nbsp;&nbsp;&nbsp;");
                textBuilder.append(aka).append(nl);
            }
            textBuilder.append(nl);
        }

        List<Spouse> spouses = biography.spouses;
        if (spouses != null && spouses.size() > 0) {
            textBuilder.append("<b>Spouses</b>");
            textBuilder.append(nl);
            for (Spouse spouse : biography.spouses) {
                textBuilder.append("<b>").append(spouse.name).append("</b>").append(nl);
                String start_date = spouse.fromDate;
                // A date line is written only when fromDate is set. With no end date it reads, for
                // example, "2001 - until now", followed by any attributes.
                if (start_date != null) {
                    textBuilder.append(start_date);
                    textBuilder.append(" - ");
                    String end_date = spouse.toDate;
                    if (end_date != null) {
                        textBuilder.append(end_date);
                    } else {
                        textBuilder.append("until now");
                    }
                    if (spouse.attributes != null) {
                        textBuilder.append(" ").append(spouse.attributes);
                    }
                    textBuilder.append(nl);
                }
            }
            textBuilder.append(nl);
        }

        List<String> trademarks = biography.trademarks;
        if (trademarks != null && trademarks.size() > 0) {
            textBuilder.append("<b>Trademarks</b>");
            textBuilder.append(nl);
            for (String trademark : biography.trademarks) {
                textBuilder.append("&nbsp;&nbsp;&nbsp;");
                textBuilder.append(trademark).append(nl);
            }
            textBuilder.append(nl);
        }

        String bio_result = textBuilder.toString();
        // Removes one trailing double break, so text ending "Name<br/>X<br/><br/>" ends at "X" and
        // the card has no blank tail.
        textBuilder = new StringBuilder(StringUtils.removeEnd(bio_result, nl2));
        bio_result = textBuilder.toString();
        if (!bio_result.isEmpty()) {
            setHtmlText(bioText, bio_result);
            // A click may show an interstitial first and then collapses or expands the biography
            // text along with its banner.
            bioCard.setOnClickListener(v -> {
                adManager.tryShowInterstitial(showInterstitialAd());
                toggleSection(bioText, bioToggle, bioAdLayout);
            });
            bioCard.setVisibility(View.VISIBLE);
            // With adList on, the banner slot is shown and filled with a medium banner;
            // toggleSection later hides or shows it with the text.
            if (adsConfig.adSetting.adList) {
                bioAdLayout.setVisibility(View.VISIBLE);
                adManager.showMediumBanner(bioAdLayout);
            }
        }

        List<MiniBio> miniBioList = biography.miniBios;
        if (miniBioList != null && miniBioList.size() > 0) {
            StringBuilder bioBuilder = new StringBuilder();
            String newLine = "\n";
            for (MiniBio miniBio : biography.miniBios) {
                // The mini biographies are plain text, not HTML. Each text is followed by a blank
                // line and then by its author when one is present, and the last trailing "\n\n" is
                // removed.
                bioBuilder.append(miniBio.text).append(newLine).append(newLine);
                String author = miniBio.author;
                if (author != null) {
                    bioBuilder.append(author).append(newLine).append(newLine);
                }
            }
            miniBioText.setText(StringUtils.removeEnd(bioBuilder.toString(), newLine + newLine));
            miniBioCard.setOnClickListener(v -> {
                adManager.tryShowInterstitial(showInterstitialAd());
                toggleSection(miniBioText, miniBioToggle, miniBioAdLayout);
            });

            miniBioCard.setVisibility(View.VISIBLE);
            if (adsConfig.adSetting.adList) {
                miniBioAdLayout.setVisibility(View.VISIBLE);
                adManager.showMediumBanner(miniBioAdLayout);
            }
        }

        TitleAwards awards = personBio.titleAwards;

        if (awards != null) {
            ResourceAwards resource = awards.resource;
            if (resource != null) {
                List<Award> awardList = resource.awards;
                if (awardList != null && awardList.size() > 0) {
                    StringBuilder awardsBuilder = new StringBuilder();

                    // Each award opens with a bold line such as "Event [Winner #1] (2010)", or
                    // "Event [Nomination] (2010)" when it is not a winner.
                    for (Award award : personBio.titleAwards.resource.awards) {
                        awardsBuilder.append("<b>").append(award.eventName);
                        if (award.isWinner) {
                            awardsBuilder.append(" [Winner #").append(award.winningRank).append("]");
                        } else {
                            awardsBuilder.append(" [Nomination]");
                        }
                        awardsBuilder.append(" (").append(award.year).append(")</b>").append(nl);
                        // The category line adds any notes in parentheses. Without a category,
                        // neither the category nor the notes are written.
                        if (award.category != null) {
                            awardsBuilder.append("category : ").append(award.category);
                            if (award.notes != null) {
                                awardsBuilder.append(" (").append(award.notes).append(")").append(nl);
                            } else {
                                awardsBuilder.append(nl);
                            }
                        }

                        Nominations nominations = award.nominations;
                        if (nominations != null) {
                            List<Name> names = nominations.names;
                            // Nominees are listed as names followed by titles written as "Title
                            // (year)". Titles are added only when the names list is non-empty.
                            if (names != null && names.size() > 0) {
                                List<String> nameList = new ArrayList<>();
                                for (Name name : award.nominations.names) {
                                    nameList.add(name.name);
                                }

                                List<Title> titles = award.nominations.titles;
                                if (titles != null && titles.size() > 0) {
                                    for (Title title : award.nominations.titles) {
                                        nameList.add(title.title + " (" + title.year + ")");
                                    }
                                }
                                String nominations_res = StringUtils.join(nameList, ", ");
                                awardsBuilder.append("nominations : ").append(nominations_res);
                                awardsBuilder.append(nl2);
                                // An award with nominees ends with a blank line and skips the
                                // single break below, so every award is followed by at least one
                                // break.
                                continue;
                            }
                        }
                        awardsBuilder.append(nl);
                    }

                    String awards_result = awardsBuilder.toString();
                    // As with the biography text, one trailing double break is removed.
                    awards_result = StringUtils.removeEnd(awards_result, nl2);
                    if (!bio_result.isEmpty()) {
                        setHtmlText(awardsText, awards_result);
                        awardsCard.setOnClickListener(v -> {
                            adManager.tryShowInterstitial(showInterstitialAd());
                            // The toggle is posted to the UI thread after the interstitial call.
                            runOnUiThread(() -> toggleSection(awardsText, awardsToggle, awardsAdLayout));
                        });
                        awardsCard.setVisibility(View.VISIBLE);
                        if (adsConfig.adSetting.adList) {
                            awardsAdLayout.setVisibility(View.VISIBLE);
                            adManager.showMediumBanner(awardsAdLayout);
                        }
                    }
                }
            }
        }

        FilmographyData filmographyData = personBio.filmographyData;
        if (filmographyData != null) {
            List<Filmography> filmographies = filmographyData.filmographys;
            if (filmographies != null && filmographies.size() > 0) {
                // The adapter receives the map produced by filmographyData.list(), and the card is
                // shown only when the raw list has entries.
                HashMap<String, List<Filmography>> filmographyMap = personBio.filmographyData.list();
                filmographyAdapter.setItems(filmographyMap);
                filmographyCard.setVisibility(View.VISIBLE);
                filmographyCard.setOnClickListener(v -> {
                    adManager.tryShowInterstitial(showInterstitialAd());
                    // The filmography toggle passes no ad layout, so only the list and its header
                    // icon change.
                    toggleSection(filmographyList, filmographyToggle, null);
                });
            }
        }
    }

    /**
     * Returns true only when the Unity interstitial was ready and has been shown. Otherwise it
     * starts a load for next time and returns false, and it also returns false when Unity ads are
     * not in use.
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
        // The activity finishes and the exit transition runs inside the callback given to
        // adManager, together with whether an ad was shown.
        adManager.showInterstitial(showInterstitialAd(), () -> {
            finish();
            AppUtils.applyTransitionExit(appInit.activity);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_person, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setHtmlText(MaterialTextView textView, String htmlText) {
        // Android N and later use the compact HTML mode; earlier versions use the single-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(htmlText));
        }
    }

    /**
     * A visible section is hidden and its header gets the minus icon; a hidden section is shown
     * and gets the up icon. The ad layout follows the section only when one is passed and adList
     * is on.
     */
    private void toggleSection(View section, MaterialTextView header, RelativeLayout adLayout) {
        if (section.getVisibility() == View.VISIBLE) {
            section.setVisibility(View.GONE);
            header.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_trending_minus, 0, 0, 0);
            if (adLayout != null) {
                if (adsConfig.adSetting.adList) {
                    adLayout.setVisibility(View.GONE);
                }
            }
        } else {
            header.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_trending_up, 0, 0, 0);
            section.setVisibility(View.VISIBLE);
            if (adLayout != null) {
                if (adsConfig.adSetting.adList) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
