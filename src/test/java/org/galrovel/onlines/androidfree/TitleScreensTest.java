/*
 * IMDb title screen tests: search, most popular, movie and episode details, show with episodes,
 * person, cast, gallery and trailers, plus error handling. Each test opens a screen through
 * AppHost.open with its intent extras as name/value pairs, waits for the asynchronous load, then
 * checks views and the intent that the next tap starts. The helpers read the toolbar title,
 * flatten info tables into "label: value" strings and assert the started activity's class. setUp
 * runs start-up first so that the IMDb config these screens need is already stored.
 */
package org.galrovel.onlines.androidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.database.FavoriteDatabase;
import app.database.HistoryDatabase;

import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.guava.model.config.ImdbConfig;
import com.google.guava.model.imdb.ParentTitle;
import com.google.guava.model.player.Stream;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.PreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TitleScreensTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.startUp();
    }

    private static String title(android.app.Activity screen) {
        return String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * Each TableRow is read as two TextViews, label then value, joined as "Label: value", for
     * example "Rating: 7.2".
     */
    private static List<String> rows(TableLayout table) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            rows.add(((TextView) row.getChildAt(0)).getText() + ": " + ((TextView) row.getChildAt(1)).getText());
        }
        return rows;
    }

    private static Intent started(android.app.Activity screen, Class<?> expected) {
        // Consumes the next started intent, so a later call sees the activity started after this
        // one.
        Intent intent = AppHost.nextStarted(screen);
        // Checks the target class before returning the intent for extra checks.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void searchListsMatchesAndOpensAMovieOrAShow() {
        SearchImdb search = AppHost.open(SearchImdb.class, "query", "quiet");
        RecyclerView list = search.findViewById(R.id.recyclerView);
        assertTrue(AppHost.waitFor(() -> Lists.titles(list).equals(Collections.singletonList("Quiet Frontier"))));
        Lists.tap(list, 0);
        // A movie result opens ViewMovie and carries the bare id.
        assertEquals("tt0100003", started(search, ViewMovie.class).getStringExtra("imdb"));

        SearchView box = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Submitting through the toolbar SearchView (true means submit) runs a new search in the
        // same screen and replaces the list.
        box.setQuery("night", true);
        assertTrue(AppHost.waitFor(() -> Lists.titles(list).equals(Collections.singletonList("Night Desk"))));
        Lists.tap(list, 0);
        // A series result opens ViewTVShow instead, so the result's kind decides the target
        // screen.
        assertEquals("tt0300001", started(search, ViewTVShow.class).getStringExtra("imdb"));

        box.setQuery("nothing like this", true);
        // A query with no matches shows searchFailed and leaves the list empty instead of keeping
        // the earlier result.
        assertTrue(AppHost.waitFor(() -> MessageStrings.searchFailed.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void mostPopularListsTheTitlesBestRatedFirstAndOpensOne() {
        MostPopular popular = AppHost.open(MostPopular.class);
        RecyclerView list = popular.findViewById(R.id.movieRecyclerView);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 6));
        // Six titles, best rated first according to the test name, so tapping row 1 opens Quiet
        // Frontier.
        assertEquals(Arrays.asList("Night Desk", "Quiet Frontier", "Paper Comets", "Harbor Lights", "Garden Club", "Iron Orchard"), Lists.titles(list));
        Lists.tap(list, 1);
        assertEquals("tt0100003", started(popular, ViewMovie.class).getStringExtra("imdb"));
    }

    @Test
    public void mostPopularPullStopsSpinningWhenTheConfigFailsOrTheNetworkIsGone() {
        MostPopular popular = AppHost.open(MostPopular.class);
        SwipeRefreshLayout refresh = popular.findViewById(R.id.swipeRefresh);
        PreferenceStore store = new PreferenceStore(popular);
        ImdbConfig config = store.getImdbConfig();
        // expires = 0 marks the stored config as expired, so the next pull has to fetch a new
        // config, which fails while imdbDown is set.
        config.expires = 0;
        store.saveImdbConfig(config);
        host.server.imdbDown = true;
        Lists.pull(refresh);
        assertTrue(AppHost.waitFor(() -> MessageStrings.configError.equals(ShadowToast.getTextOfLatestToast())));
        // After the configError toast, the spinner is stopped rather than left running.
        assertFalse(refresh.isRefreshing());
        ConnectivityManager cm = popular.getSystemService(ConnectivityManager.class);
        // Without a network, a pull stops spinning at once, which is why no waitFor is needed
        // before the check.
        shadowOf(cm).setActiveNetworkInfo(null);
        Lists.pull(refresh);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void movieScreenShowsDetailsAndOpensWhatATitleOffers() {
        ViewMovie movie = AppHost.open(ViewMovie.class, "imdb", "tt0100001");
        // actionsLayout becomes visible only once details have loaded, so it serves as the ready
        // signal.
        assertTrue(AppHost.waitFor(() -> movie.findViewById(R.id.actionsLayout).getVisibility() == View.VISIBLE));
        // The toolbar shows the title with the year in parentheses.
        assertEquals("Harbor Lights (2019)", title(movie));
        assertTrue(rows(movie.findViewById(R.id.video_info)).containsAll(Arrays.asList(
                "Genres: Drama, Romance", "Rating: 7.2", "Runtime: 1h 58m", "Type: Movie")));

        movie.findViewById(R.id.watchButton).performClick();
        Intent watch = started(movie, WatchMovie.class);
        assertEquals("tt0100001", watch.getStringExtra("imdb"));
        // The watch intent carries the bare title and the year separately, not the combined
        // toolbar text.
        assertEquals("Harbor Lights", watch.getStringExtra("title"));
        assertEquals(2019, watch.getIntExtra("year", 0));
        // The default is -1, so reading 0 shows that a movie explicitly passes season 0.
        assertEquals(0, watch.getIntExtra("season", -1));
        int[] buttons = {R.id.castButton, R.id.galleryButton, R.id.trailerButton};
        Class<?>[] screens = {ViewCast.class, ViewGallery.class, ViewTrailer.class};
        for (int i = 0; i < buttons.length; i++) {
            movie.findViewById(buttons[i]).performClick();
            Intent intent = started(movie, screens[i]);
            assertEquals("tt0100001", intent.getStringExtra("imdb"));
            // Cast, gallery and trailer screens each get the id plus the combined title with the
            // year.
            assertEquals("Harbor Lights (2019)", intent.getStringExtra("title"));
        }

        // The first click adds the movie to favorites.
        movie.findViewById(R.id.favoriteButton).performClick();
        Favorite favorite = AppHost.open(Favorite.class);
        RecyclerView favorites = favorite.findViewById(R.id.recycler);
        assertEquals(Collections.singletonList("Harbor Lights"), Lists.titles(favorites));
        Lists.tap(favorites, 0);
        assertEquals("tt0100001", started(favorite, ViewMovie.class).getStringExtra("imdb"));
        // A second click on the same button removes it from the database.
        movie.findViewById(R.id.favoriteButton).performClick();
        assertFalse(new FavoriteDatabase(movie).contains("/title/tt0100001/"));

        History history = AppHost.open(History.class);
        // Opening the movie's details was enough to record it in history.
        assertEquals(Collections.singletonList("Harbor Lights"), Lists.titles(history.findViewById(R.id.recycler)));
    }

    @Test
    public void episodeScreenHandsItsSeasonEpisodeAndShowToTheSources() {
        ViewMovie episode = AppHost.open(ViewMovie.class, "imdb", "tt0300012");
        assertTrue(AppHost.waitFor(() -> episode.findViewById(R.id.actionsLayout).getVisibility() == View.VISIBLE));
        // An episode's description shows its parent show's name.
        assertEquals("Night Desk", ((MaterialTextView) episode.findViewById(R.id.video_description)).getText().toString());
        episode.findViewById(R.id.watchButton).performClick();
        Intent watch = started(episode, WatchMovie.class);
        // The watch intent for an episode carries season 1 and episode 2.
        assertEquals(1, watch.getIntExtra("season", 0));
        assertEquals(2, watch.getIntExtra("episode", 0));
        // The parent show is passed as JSON in "parentTitle" and parses back into ParentTitle.
        assertEquals("Night Desk", new Gson().fromJson(watch.getStringExtra("parentTitle"), ParentTitle.class).title);
    }

    @Test
    public void titleScreensShowTheirErrors() {
        host.server.stop();
        ViewMovie movie = AppHost.open(ViewMovie.class, "imdb", "tt0100001");
        // With the server down, details fail with detailsError and the actions stay hidden.
        assertTrue(AppHost.waitFor(() -> MessageStrings.detailsError.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, movie.findViewById(R.id.actionsLayout).getVisibility());
        // Without an "imdb" extra, both detail screens finish at once.
        assertTrue(AppHost.open(ViewMovie.class).isFinishing());
        assertTrue(AppHost.open(ViewTVShow.class).isFinishing());
    }

    @Test
    public void showScreenListsDetailsAndEpisodesNewestFirstAndOpensAnEpisode() {
        ViewTVShow show = AppHost.open(ViewTVShow.class, "imdb", "tt0300001");
        RecyclerView episodes = show.findViewById(R.id.recyclerView);
        assertTrue(AppHost.waitFor(() -> episodes.getAdapter().getItemCount() == 3));
        assertEquals("Night Desk (2018)", title(show));
        assertTrue(rows(show.findViewById(R.id.video_info)).containsAll(Arrays.asList(
                "Certificates: TV-14", "Type: TV Series", "Episodes: 3")));
        // Episodes are listed newest first, so row 1 is Season 1 Episode 2.
        assertEquals(Arrays.asList("Stop the Press", "Late Edition", "Deadline"), Lists.titles(episodes));
        assertEquals("Season 1 Episode 2", Lists.row(episodes, 1).subtitle.getText().toString());
        Lists.tap(episodes, 1);
        // Tapping an episode opens ViewMovie with the episode's own id.
        assertEquals("tt0300012", started(show, ViewMovie.class).getStringExtra("imdb"));
        // The seasons endpoint is requested exactly once for the show.
        assertEquals(1, host.server.requestsTo("/imdb/v1/seasons/tt0300001").size());
    }

    @Test
    public void personScreenShowsBiographyAwardsAndFilmographyThatOpensATitle() {
        ViewPerson person = AppHost.open(ViewPerson.class, "nconst", "nm0200002");
        RecyclerView films = person.findViewById(R.id.filmographyList);
        assertTrue(AppHost.waitFor(() -> films.getAdapter().getItemCount() == 3));
        assertEquals("Ben Ortiz", title(person));
        // Only the value side of the place row is checked; its label text is not asserted.
        assertTrue(rows(person.findViewById(R.id.infoTable)).toString(), rows(person.findViewById(R.id.infoTable)).contains(": Valencia, Spain"));
        assertTrue(((TextView) person.findViewById(R.id.bioText)).getText().toString().contains("Director, Writer"));
        assertTrue(((TextView) person.findViewById(R.id.miniBioText)).getText().toString().startsWith("Ben Ortiz directs and writes."));
        assertTrue(((TextView) person.findViewById(R.id.awardsText)).getText().toString().contains("Stand-in Film Awards [Winner #1] (2020)"));
        // Quiet Frontier appears twice, as two separate filmography entries.
        assertEquals(Arrays.asList("Harbor Lights", "Quiet Frontier", "Quiet Frontier"), Lists.titles(films));
        Lists.tap(films, 2);
        assertEquals("tt0100003", started(person, ViewMovie.class).getStringExtra("imdb"));
    }

    @Test
    public void castListsPeopleAndOpensAPerson() {
        ViewCast cast = AppHost.open(ViewCast.class, "imdb", "tt0100001", "title", "Harbor Lights");
        // The cast screen uses the title extra exactly as passed, without adding a year.
        assertEquals("Harbor Lights", title(cast));
        RecyclerView list = cast.findViewById(R.id.castList);
        // The adapter is attached only once the credits have loaded, so the test waits on the
        // adapter itself.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null));
        assertEquals(Arrays.asList("Ada Lane", "Ben Ortiz"), Lists.titles(list));
        // A cast row's subtitle shows the character name.
        assertEquals("Mara", Lists.row(list, 0).subtitle.getText().toString());
        Lists.tap(list, 1);
        assertEquals("nm0200002", started(cast, ViewPerson.class).getStringExtra("nconst"));
    }

    @Test
    public void galleryOpensAnImageFullScreenThatIsDownloadedIntoDcim() {
        ViewGallery gallery = AppHost.open(ViewGallery.class, "imdb", "tt0100002", "title", "Iron Orchard");
        RecyclerView grid = gallery.findViewById(R.id.dataList);
        assertTrue(AppHost.waitFor(() -> grid.getAdapter().getItemCount() == 3));
        Lists.tap(grid, 1);
        Intent intent = started(gallery, ViewImageGallery.class);
        ViewImageGallery image = Robolectric.buildActivity(ViewImageGallery.class, intent).setup().get();
        // The full-screen view loads the second image's URL exactly once.
        assertTrue(AppHost.waitFor(() -> host.server.requestsTo("/images/tt0100002-2.png").size() == 1));

        shadowOf(image).clickMenuItem(R.id.action_download_libs);
        // Until the downloads provider package exists, the download action only shows
        // downloadManagerDisabled.
        assertEquals(MessageStrings.downloadManagerDisabled, ShadowToast.getTextOfLatestToast());
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        // Installing a package with the downloads provider's name lets the next attempt go ahead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        shadowOf(image).clickMenuItem(R.id.action_download_libs);
        DownloadManager manager = (DownloadManager) image.getSystemService(DownloadManager.class);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        // The enqueued request points at the same image URL that the screen loaded.
        assertEquals(host.server.baseUrl() + "/images/tt0100002-2.png", shadowOf(request).getUri().toString());
        // The toast names the file as "rm2.jpg".
        assertEquals(String.format(MessageStrings.downloadStarted, "rm2.jpg"), ShadowToast.getTextOfLatestToast());
        shadowOf(image).clickMenuItem(R.id.action_downloaded_libs);
        // The downloaded-files action opens the system downloads view.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(image).getNextStartedActivity().getAction());
    }

    @Test
    public void trailersPlayHlsAtOnceAndOtherEncodingsThroughTheirDialog() {
        ViewTrailer trailers = AppHost.open(ViewTrailer.class, "imdb", "tt0100004", "title", "Paper Comets");
        RecyclerView list = trailers.findViewById(R.id.recyclerView);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        assertEquals(Arrays.asList("Paper Comets: Official Trailer", "Paper Comets: Opening Scene"), Lists.titles(list));
        Lists.tap(list, 0);
        Stream hls = new Gson().fromJson(started(trailers, MoviePlayer.class).getStringExtra("stream"), Stream.class);
        // The HLS trailer opens MoviePlayer at once, with stream type 2 and an .m3u8 URL.
        assertEquals(2, hls.type);
        assertTrue(hls.url.endsWith("/media/tt0100004/index.m3u8"));

        Lists.tap(list, 1);
        // The second trailer first shows a chooser of encodings.
        AlertDialog choose = AppHost.dialog();
        shadowOf(choose.getListView()).performItemClick(0);
        // Work still pending after the choice is allowed to finish before the started activity is
        // read.
        AppHost.settle();
        Stream mp4 = new Gson().fromJson(started(trailers, MoviePlayer.class).getStringExtra("stream"), Stream.class);
        // The chosen entry opens MoviePlayer with stream type 0 and an .mp4 URL.
        assertEquals(0, mp4.type);
        assertTrue(mp4.url.endsWith("/media/tt0100004-clip.mp4"));
        // Only one player is started per choice.
        assertNull(shadowOf(trailers).getNextStartedActivity());
    }
}
