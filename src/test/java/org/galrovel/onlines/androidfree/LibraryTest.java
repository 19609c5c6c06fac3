/*
 * Exercises the library screens. LocalMovie merges video files from the public Movies and
 * Downloads folders, newest first, and plays one by file url. History lists stored entries newest
 * first and can clear them. MovieRequest pages its list from the server, and a refresh pulled
 * while a page is pending keeps only the first page. About renders the server's page and hands
 * link taps to an outside viewer. Each test starts the app first, and rows are read through Lists.
 */
package org.galrovel.onlines.androidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.HistoryDatabase;

import com.google.gson.Gson;
import com.google.guava.model.player.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.startUp();
    }

    @Test
    public void localMoviesListVideosOfMoviesAndDownloadsNewestFirstAndPlayOne() throws Exception {
        // Files go into both folders so the list must merge them; notes.txt shows that non-video
        // files are left out.
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File old = new File(movies, "old.mp4");
        File recent = new File(downloads, "recent.mkv");
        FileUtils.writeByteArrayToFile(old, new byte[]{1});
        FileUtils.writeByteArrayToFile(recent, new byte[]{2});
        FileUtils.writeByteArrayToFile(new File(movies, "notes.txt"), new byte[]{3});
        // Modification times decide the order: recent at 2,000,000 comes before old at 1,000,000,
        // whatever the folder or name.
        old.setLastModified(1_000_000L);
        recent.setLastModified(2_000_000L);
        LocalMovie local = AppHost.open(LocalMovie.class);
        RecyclerView list = local.findViewById(R.id.recycler);
        assertEquals(Arrays.asList("recent.mkv", "old.mp4"), Lists.titles(list));
        Lists.tap(list, 1);
        Intent play = AppHost.nextStarted(local);
        assertEquals(MoviePlayer.class.getName(), play.getComponent().getClassName());
        Stream stream = new Gson().fromJson(play.getStringExtra("stream"), Stream.class);
        assertEquals("file://" + old.getAbsolutePath(), stream.url);
    }

    @Test
    public void historyIsNewestFirstAndClearEmptiesIt() {
        HistoryDatabase history = new HistoryDatabase(org.robolectric.RuntimeEnvironment.getApplication());
        history.add("/title/tt0100001/", "{\"id\":\"/title/tt0100001/\",\"title\":\"Harbor Lights\"}");
        // The second entry is added after the first has settled and must be listed first.
        AppHost.settle();
        history.add("/title/tt0100003/", "{\"id\":\"/title/tt0100003/\",\"title\":\"Quiet Frontier\"}");
        History screen = AppHost.open(History.class);
        RecyclerView list = screen.findViewById(R.id.recycler);
        assertEquals(Arrays.asList("Quiet Frontier", "Harbor Lights"), Lists.titles(list));
        Lists.tap(list, 0);
        // The stored id "/title/tt0100003/" is passed on as the bare imdb id tt0100003.
        assertEquals("tt0100003", AppHost.nextStarted(screen).getStringExtra("imdb"));
        screen.findViewById(R.id.clearButton).performClick();
        // Clear empties both the adapter and the stored history.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, history.getAll().size());
    }

    @Test
    public void requestedMoviesComePageByPageAndOpenOne() {
        MovieRequest requests = AppHost.open(MovieRequest.class);
        RecyclerView list = requests.findViewById(R.id.recyclerView);
        // The first page holds three items, and an idle scroll brings a fourth.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 3));
        assertEquals(Arrays.asList("Iron Orchard", "Quiet Frontier", "Paper Comets"), Lists.titles(list));
        Lists.scrolled(list);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 4));
        Lists.tap(list, 3);
        Intent intent = AppHost.nextStarted(requests);
        assertEquals(ViewMovie.class.getName(), intent.getComponent().getClassName());
        assertEquals("tt0300002", intent.getStringExtra("imdb"));
    }

    @Test
    public void aPullWhileAPageIsOnItsWayListsTheFirstPageAlone() {
        MovieRequest requests = AppHost.open(MovieRequest.class);
        RecyclerView list = requests.findViewById(R.id.recyclerView);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 3));
        // holdLists keeps the server from answering list requests, so the next page stays pending
        // while the pull happens.
        host.server.holdLists = true;
        int asked = host.server.requestsTo("/api/").size();
        Lists.scrolled(list);
        // Waits until the page request has reached the server, so the pull really overlaps it.
        assertTrue(AppHost.waitFor(() -> host.server.requestsTo("/api/").size() == asked + 1));
        Lists.pull(requests.findViewById(R.id.swipeRefreshLayout));
        host.server.holdLists = false;
        assertTrue(AppHost.waitFor(() -> Lists.titles(list).contains("Paper Comets")));
        AppHost.settle();
        // After both answers arrive only the three first-page titles remain, so the pending second
        // page was dropped rather than appended.
        assertEquals(Arrays.asList("Iron Orchard", "Quiet Frontier", "Paper Comets"), Lists.titles(list));
    }

    @Test
    public void aboutShowsThePagePostedForThisAppAndOpensItsLinksOutside() {
        About about = AppHost.open(About.class);
        WebView page = about.findViewById(R.id.webView);
        assertTrue(AppHost.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null));
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The page must carry the heading and the package name with its version.
        assertTrue(html, html.contains("<h1>Movies Online</h1>") && html.contains("org.galrovel.onlines.androidfree 1.3.6"));
        // Calling the client's shouldOverrideUrlLoading directly acts as a link tap; the app must
        // start an ACTION_VIEW intent for that url rather than load it in the WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://fb.me/stand-in");
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://fb.me/stand-in", open.getDataString());
    }
}
