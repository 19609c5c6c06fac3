/*
 * Home screen that pages through a grid of movies or TV shows fetched from a remote endpoint,
 * filtered by media type, genre and sort order, with a navigation drawer to other screens and ad
 * steps before most actions. The fields mediaType, genre, sort and page make up the request that
 * loadMovies posts. Drawer items, the genre dialog, the sort menu and pull-to-refresh change those
 * fields and call reloadList, which bumps reloads, resets page and clears the adapter before
 * loading again. Answers are decrypted asynchronously and appended only if no reload happened
 * since the request, and the scroll listener asks for the next page while hasMore is set and
 * nothing is loading.
 */
package org.galrovel.onlines.androidfree;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.MovieAdapter;
import app.main.ui.dialog.EmailDialog;
import app.main.ui.dialog.GenreDialog;
import app.main.ui.dialog.PromoteDialog;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.config.Promote;
import com.google.guava.model.main.Init;
import com.google.guava.model.main.Post;
import com.google.guava.model.movie.Movies;
import com.google.guava.utility.ApiEndpoints;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.CookieDecryptor;
import com.google.guava.utility.CookieHelper;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.Core;
import com.unity3d.ads.UnityAds;

import okhttp3.Response;

public class MainPage extends BaseActivity {

    private Toolbar toolbar;

    private String mediaType;
    private String genre;
    /**
     * Index 0 stands for movies and index 1 for TV shows. loadMovies sends action 1 or 2 from it,
     * and a click on an item opens ViewMovie or ViewTVShow from it.
     */
    private String[] mediaTypes = new String[]{"Movies", "TV Show"};
    /**
     * Index 0 is the genre the screen starts with and falls back to whenever the media type
     * switches. The chosen string is sent unchanged as post.genre.
     */
    private String[] genres = new String[]{
            "All Genre",
            "Action",
            "Adventure",
            "Animation",
            "Biography",
            "Comedy",
            "Crime",
            "Documentary",
            "Drama",
            "Family",
            "Fantasy",
            "Film-Noir",
            "History",
            "Horror",
            "Music",
            "Musical",
            "Mystery",
            "Romance",
            "Sci-Fi",
            "Sport",
            "Thriller",
            "War",
            "Western"
    };
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;

    private MovieAdapter adapter;

    private LoadingView loader;
    private SwipeRefreshLayout swipeRefresh;
    private Init init;

    /**
     * Full drawer menu, used when showMenu is on and the app is not official. Each title's
     * position becomes its item id, which the selection listener switches on, so titles and icons
     * must stay in the same order.
     */
    private String[] menuTitles = {
            "Most Popular",
            "Movies",
            "TV Show",
            "Movie by Request",
            "Local Movies",
            "Local Subtitle",
            "Search Subtitle",
            "Favorite",
            "History",
            "About",
            "Exit",
    };
    private Integer[] menuIcons = {
            R.drawable.ic_bolt,
            R.drawable.ic_video,
            R.drawable.ic_video_line,
            R.drawable.ic_movie,
            R.drawable.ic_videocam,
            R.drawable.ic_text_srt,
            R.drawable.ic_search_line,
            R.drawable.ic_star,
            R.drawable.ic_time,
            R.drawable.ic_finger,
            R.drawable.ic_exit,
    };
    /**
     * Basic menu, used when neither flag is set. Its six ids, 0 to 5, reach the low cases of the
     * switch, where ids 3 to 5 take other meanings.
     */
    private String[] basicMenuTitles = new String[]{
            "Most Popular",
            "Movies",
            "TV Show",
            "Favorite",
            "History",
            "Exit",
    };
    private Integer[] basicMenuIcons = new Integer[]{
            R.drawable.ic_bolt,
            R.drawable.ic_video,
            R.drawable.ic_video_line,
            R.drawable.ic_star,
            R.drawable.ic_time,
            R.drawable.ic_exit,
    };
    /**
     * Compact menu for the official app. Adding Email Us at id 10 moves Exit to id 11.
     */
    private String[] compactMenuTitles = new String[]{
            "Most Popular",
            "Movies",
            "TV Show",
            "Movie by Request",
            "Local Movies",
            "Local Subtitle",
            "Search Subtitle",
            "Favorite",
            "History",
            "About",
            "Email Us",
            "Exit",
    };
    private Integer[] compactMenuIcons = new Integer[]{
            R.drawable.ic_bolt,
            R.drawable.ic_video,
            R.drawable.ic_video_line,
            R.drawable.ic_movie,
            R.drawable.ic_videocam,
            R.drawable.ic_text_srt,
            R.drawable.ic_search_line,
            R.drawable.ic_star,
            R.drawable.ic_time,
            R.drawable.ic_finger,
            R.drawable.ic_email,
            R.drawable.ic_exit,
    };
    private Gson gson = new Gson();
    /**
     * Page number for the next request; reloadList puts it back to 1 and an answer sets it to that
     * answer's next value.
     */
    private int page = 1;
    /**
     * Set only after a decrypted page had items and a positive next, so paging stops after an
     * empty, unreadable or last page.
     */
    private boolean hasMore = false;
    /**
     * True from sending a request until the current reload's answer or error comes back, so the
     * scroll listener starts no second request meanwhile.
     */
    private boolean loading = false;
    /**
     * Counts reloads, so that a page answer asked for before the latest reload is dropped.
     */
    private int reloads = 0;
    private GenreDialog genreDialog;
    private AdsConfig adsConfig;
    private boolean officialApp = false;
    /**
     * 0 until a sort menu item picks 1 (latest) or 2 (rating).
     */
    private int sort = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);

        init = new Init(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Read once here; it decides which drawer menu is built, the header background, the email
        // row and the promote popup.
        adsConfig = init.config.getAdsConfig();
        // init drawer layout
        NavigationView navigationView = findViewById(R.id.nav_view_main);
        drawerLayout = findViewById(R.id.drawer_layout_main);

        RelativeLayout adLayout = findViewById(R.id.ad_view_container);

        AppCompatImageView loadingImage = findViewById(R.id.loading_image);
        loader = new LoadingView(loadingImage);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycler_view);

        View headerView = navigationView.getHeaderView(0);
        MaterialTextView textHeader = headerView.findViewById(R.id.website_name);
        textHeader.setText(MessageStrings.siteUrl);

        AppCompatImageView backgroundApp = headerView.findViewById(R.id.background_app);

        officialApp = AppUtils.isOfficialApp(this);

        // The site text in the drawer header appears only in the official app.
        if (officialApp) {
            textHeader.setVisibility(View.VISIBLE);
        }

        adManager.showBanner(adLayout);

        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);

        // Clicks go through adManager.showInterstitial, so the detail screen opens after the ad
        // step. The screen is picked from mediaType at click time, and the movie's imdb value is
        // passed as the "imdb" extra.
        adapter = new MovieAdapter(adsConfig, adManager, movie -> adManager.showInterstitial(showInterstitial(), () -> {
            if (mediaType.equals(mediaTypes[0])) {
                Intent intent = new Intent(init.context, ViewMovie.class);
                intent.putExtra("imdb", movie.imdb);
                startActivity(intent);

                AppUtils.applyTransitionEnter(init.activity);
            } else {
                Intent intent = new Intent(init.context, ViewTVShow.class);
                intent.putExtra("imdb", movie.imdb);
                startActivity(intent);

                AppUtils.applyTransitionEnter(init.activity);
            }
        }));

        // Positions the adapter marks as full span take all three columns and the rest take one,
        // so a full-span item fills a whole row of the grid.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isFullSpan(position)) {
                    return 3;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        Menu menu = navigationView.getMenu();

        // The official-app check comes first, so the compact menu wins even when showMenu is off.
        if (officialApp) {
            for (int i = 0; i < compactMenuTitles.length; i++) {
                menu.add(0, i, i, compactMenuTitles[i])
                        .setIcon(compactMenuIcons[i]);
            }
        } else if (adsConfig.showMenu) {
            for (int i = 0; i < menuTitles.length; i++) {
                menu.add(0, i, i, menuTitles[i])
                        .setIcon(menuIcons[i]);
            }
        } else {
            for (int i = 0; i < basicMenuTitles.length; i++) {
                menu.add(0, i, i, basicMenuTitles[i])
                        .setIcon(basicMenuIcons[i]);
            }
        }

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Makes the toolbar's drawer icon match whether the drawer is open.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(menuItem -> {
            // Handle navigation view item clicks here.
            Intent intent = null;

            // In the basic menu, ids 3, 4 and 5 are Favorite, History and Exit, which is why those
            // cases branch on whether the compact or the full menu was filled.
            boolean fullMenu = officialApp || adsConfig.showMenu;
            // For example, with the basic menu the Exit item has id 5. Since fullMenu is false, it
            // restarts the app after the ad step instead of opening LocalSubtitle.
            switch (menuItem.getItemId()) {
                case 0:
                    intent = new Intent(init.context, MostPopular.class);
                    break;
                case 1:
                    // The ad is tried on every tap, but the list reloads only if the media type
                    // actually changes, and then with genre reset to index 0.
                    adManager.tryShowInterstitial(showInterstitial());
                    if (mediaType.equals(mediaTypes[1])) {
                        mediaType = mediaTypes[0];
                        genre = genres[0];
                        updateTitle();
                        reloadList();
                    }
                    break;
                case 2:
                    adManager.tryShowInterstitial(showInterstitial());
                    if (mediaType.equals(mediaTypes[0])) {
                        mediaType = mediaTypes[1];
                        genre = genres[0];
                        updateTitle();
                        reloadList();
                    }
                    break;
                case 3:
                    if (fullMenu) {
                        intent = new Intent(init.context, MovieRequest.class);
                    } else {
                        intent = new Intent(init.context, Favorite.class);
                    }

                    break;
                case 4:
                    if (fullMenu) {
                        intent = new Intent(init.context, LocalMovie.class);
                    } else {
                        intent = new Intent(init.context, History.class);
                    }

                    break;
                case 5:
                    if (fullMenu) {
                        intent = new Intent(init.context, LocalSubtitle.class);
                    } else {
                        adManager.showInterstitial(showInterstitial(), () -> AppUtils.restartApp(init.activity));
                    }

                    break;
                // The basic menu never produces id 6. When subtitle search is disabled a toast is
                // shown and intent stays null, so no ad step runs.
                case 6:
                    if (fullMenu) {
                        if (init.config.isSubsceneEnabled()) {
                            intent = new Intent(init.context, SearchSubtitle.class);
                        } else {
                            AppUtils.showToast(init.context, MessageStrings.unavailableMessage);
                        }
                    }
                    break;
                case 7:
                    intent = new Intent(init.context, Favorite.class);
                    break;
                case 8:
                    intent = new Intent(init.context, History.class);
                    break;
                case 9:
                    intent = new Intent(init.context, About.class);
                    break;
                // Id 10 is Email Us in the compact menu but Exit in the full menu.
                case 10:
                    if (officialApp) {
                        sendEmail();
                        break;
                    }
                    adManager.showInterstitial(showInterstitial(), () -> AppUtils.restartApp(init.activity));
                    break;
                case 11:
                    adManager.showInterstitial(showInterstitial(), () -> AppUtils.restartApp(init.activity));
                    break;
            }

            if (intent != null) {
                // Copied into a new local because the lambda may only capture an effectively final
                // variable, and intent is reassigned in the switch.
                Intent lastIntent = intent;
                adManager.showInterstitial(showInterstitial(), () -> {
                    startActivity(lastIntent);
                    AppUtils.applyTransitionEnter(init.activity);
                });
            }

            // The drawer closes for every item, including the ones that open nothing.
            drawerLayout.closeDrawers();
            return true;
        });

        // Starting state is movies with the first genre. It is set before the first loadMovies,
        // which reads both fields.
        mediaType = mediaTypes[0];
        genre = genres[0];
        updateTitle();

        // The promote dialog appears only when the popup flag is on and the launching intent
        // carries a "promote" extra, which is parsed from JSON into Promote.
        if (adsConfig.adSetting.popup) {
            Intent intent = getIntent();
            String data = null;
            if (intent != null && intent.getStringExtra("promote") != null) {
                data = intent.getStringExtra("promote");
            }

            if (data != null) {
                PromoteDialog promoteDialog = new PromoteDialog(init.context, gson.fromJson(data, Promote.class));
                promoteDialog.show();
            }
        }

        swipeRefresh.setOnRefreshListener(() -> this.reloadList());

        toolbar.setOnClickListener(v -> recyclerView.scrollToPosition(0));

        // First page. Without a network nothing is fetched and hasMore stays false, so only
        // pull-to-refresh or a filter change tries again.
        loadMovies();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // For example, with the first visible item at 20, 9 children laid out and 33
                // items, 20 + 9 + 4 = 33 ≥ 33, so the next page loads. The check runs only when
                // the scroll state changes.
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                int totalItemCount = gridLayoutManager.getItemCount();
                int visibleThreshold = 4;
                // load the next page when the end of the list is near
                if ((firstVisibleItem + gridLayoutManager.getChildCount()) + visibleThreshold >= totalItemCount && hasMore && !loading)
                    loadMovies();
            }
        });

        // Cookies are fetched only when none are stored and the subtitle config needs them; the
        // callback stores the new set on init.config.
        if (init.config.getSubCookies().isEmpty() && init.config.getSubsceneConfig().needCookies) {
            CookieHelper.refreshCookies(this, init.config.getSubsceneConfig(), cookieSet -> init.config.setSubCookies(cookieSet));
        }

        // The dialog reports the checked position. The local genre shadows the field, hence
        // this.genre. The ad is tried on every choice, but the list reloads only when the genre
        // differs.
        genreDialog = new GenreDialog(this, genres, checkedPos -> {
            adManager.tryShowInterstitial(showInterstitial());
            String genre = genres[checkedPos];
            if (!this.genre.equals(genre)) {
                this.genre = genre;
                reloadList();
            }
        });

        // The header background and the email row appear only with showMenu. In the official app
        // the row opens the site URL and silently ignores a missing browser; otherwise it shares
        // the app's store link.
        if (adsConfig.showMenu) {
            backgroundApp.setVisibility(View.VISIBLE);

            LinearLayout backgroundEmail = headerView.findViewById(R.id.background_email);
            backgroundEmail.setOnClickListener(v -> {
                if (AppUtils.isOfficialApp(init.context)) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(MessageStrings.siteUrl));
                        startActivity(i);
                    } catch (ActivityNotFoundException ignored) {
                    }
                } else {
                    shareAppLink();
                }
            });
        }
    }

    private void loadMovies() {
        // Returns before loading is set or the loader shown. After a reloadList the list has
        // already been cleared, so it stays empty.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }

        loading = true;
        loader.show();
        // Snapshot of the reload counter; every callback compares it with reloads to drop answers
        // that belong to an earlier list.
        int reload = reloads;

        Post post = new Post();
        post.action = (mediaType.equals(mediaTypes[0])) ? 1 : 2;
        post.sort = sort;
        post.page = page;
        post.genre = genre;
        // The signature is computed over the post's JSON before the signature field is set. The
        // post is then serialized again, so the body carries the signature as well.
        post.signature = Core.signature(this, gson.toJson(post));
        String json = gson.toJson(post);

        ANRequest.PostRequestBuilder jsonPostLoad = AndroidNetworking.post(ApiEndpoints.buildUrl(this, init.config, 0));
        jsonPostLoad.setOkHttpClient(AppUtils.buildOkHttpClient(this, init.config));
        jsonPostLoad.addHeaders("X-Client-Name", getPackageName());
        jsonPostLoad.addHeaders("X-Client-Version", "136");
        jsonPostLoad.setUserAgent(AppUtils.defaultUserAgent(this));
        jsonPostLoad.setContentType("application/json");

        jsonPostLoad.addStringBody(json);
        jsonPostLoad.doNotCacheResponse();

        jsonPostLoad.build().getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                // An answer for an earlier reload is dropped here without touching the loader or
                // flags, which the newer request owns.
                if (reload != reloads) return;
                loader.hide();
                loading = false;
                // hasMore is cleared before decryption starts, so a scroll during decryption
                // cannot ask for the same page again even though loading is already false.
                hasMore = false;

                CookieDecryptor.decryptAsync(init.context, response, decryptedJson -> {
                    // Checked again because a reload can happen while decryption runs. A null
                    // result leaves hasMore false, which stops paging.
                    if (decryptedJson != null && reload == reloads) {
                        try {
                            Movies movies = gson.fromJson(decryptedJson, Movies.class);

                            if (movies != null && movies.movieList != null && movies.movieList.size() > 0) {
                                adapter.addItems(movies.movieList);

                                // For example, next = 3 makes the following request ask for page
                                // 3. A next of 0 or less ends paging.
                                if (movies.next > 0) {
                                    hasMore = true;
                                    page = movies.next;
                                }
                            }
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                });
            }

            @Override
            public void onError(ANError anError) {
                // page and hasMore stay as they were, so if hasMore is still set, a later scroll
                // asks for the same page again.
                if (reload != reloads) return;
                loader.hide();
                loading = false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_page, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves this screen: it only opens or closes the drawer, and leaving goes
        // through the Exit item.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Fetches the formatted store URL and shares the response body as text. The loader stays shown
     * until either callback runs.
     */
    private void shareAppLink() {
        loader.show();

        ANRequest.GetRequestBuilder request = AndroidNetworking.get(String.format(MessageStrings.storeUrlFormat, getPackageName()));
        request.setUserAgent(AppUtils.defaultUserAgent(this));
        request.doNotCacheResponse();
        request.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                loader.hide();
                shareText(response);
            }

            @Override
            public void onError(ANError anError) {
                loader.hide();
                // On failure a store link built from the package name is shared instead.
                shareText("https://play.google.com/store/apps/details?id=" + getPackageName());
            }
        });
    }

    /**
     * The chooser title is shareFormat filled with the app name.
     */
    private void shareText(String link) {
        ShareCompat.IntentBuilder.from(this)
                .setChooserTitle(String.format(MessageStrings.shareFormat, getResources().getString(R.string.app_name)))
                .setText(link)
                .setType("text/plain")
                .startChooser();
    }

    /**
     * Resets page to 1 and clears the adapter before loading, so the first page does not append to
     * old results, nor does a page that was asked for before.
     */
    private void reloadList() {
        // The pull-to-refresh spinner stops at once; progress is shown by the loader that
        // loadMovies opens.
        swipeRefresh.setRefreshing(false);

        updateTitle();

        // Bumping the counter makes any request still in flight drop its answer, even one already
        // being decrypted.
        reloads++;
        page = 1;
        adapter.clear();

        loadMovies();
    }

    private void sendEmail() {
        // The dialog hands back the typed message, which goes into a message/rfc822 intent
        // addressed to the configured email so the chooser offers email apps.
        EmailDialog dialog = new EmailDialog(this, message -> {
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(init.activity);
            builder.addEmailTo(init.config.getEmail());
            builder.setType("message/rfc822");
            builder.setSubject("Email From " + getPackageName());
            builder.setText(message);
            builder.startChooser();
        });
        dialog.show();
    }

    private void updateTitle() {
        // Both fields are null until onCreate sets them, and reloadList calls this again after
        // each change.
        if (mediaType != null && genre != null) {
            toolbar.setTitle(mediaType + " " + genre);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Search opens without an ad step, while the genre item tries an ad before showing the
        // dialog.
        if (itemId == R.id.search_imdb) {
            startActivity(new Intent(this, SearchImdb.class));
            AppUtils.applyTransitionEnter(this);
            return true;
        }
        if (itemId == R.id.genre) {
            adManager.tryShowInterstitial(showInterstitial());

            genreDialog.show();
            return true;
        }

        // The sort items set sort and reload, then fall through to the superclass's return value
        // instead of returning true.
        if (itemId == R.id.menu_sort_latest) {
            sort = 1;
            reloadList();
        } else if (itemId == R.id.menu_sort_rating) {
            sort = 2;
            reloadList();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when a Unity interstitial was ready and show was called. When none is
     * ready it asks for a new load for later taps. Without Unity ads it returns false at once.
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
}
