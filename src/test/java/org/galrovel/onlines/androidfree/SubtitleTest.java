/*
 * Subtitle screen tests. They search for a title, list a title page's files, download and save
 * one, report an unknown page and list the local folder. setUp runs the app's start-up first and
 * points at the Movies/subtitle folder, where saved files are later read back.
 * host.server.requestsTo returns the requests the server received, so tests can check exact query
 * encoding and that an archive is not fetched twice.
 */
package org.galrovel.onlines.androidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.guava.utility.MessageStrings;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {
    @Rule
    public final AppHost host = new AppHost();
    /**
     * The Movies/subtitle folder; saved subtitles are read from it and local files are written
     * into it.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        // Start-up runs before each test, so every screen opens on an app that has finished
        // starting.
        host.startUp();
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "subtitle");
    }

    @Test
    public void searchListsTheSubtitlePagesOfATitleAndOpensOne() {
        SearchSubtitle search = AppHost.open(SearchSubtitle.class, "query", "Harbor Lights (2019)");
        RecyclerView list = search.findViewById(R.id.recyclerView);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1));
        // The year in parentheses is dropped, and the request carries "Harbor Lights" with its
        // space encoded as %20.
        assertEquals(1, host.server.requestsTo("/sub/search?query=Harbor%20Lights").size());
        assertEquals(Collections.singletonList("Harbor Lights (2019)"), Lists.titles(list));
        Lists.tap(list, 0);
        Intent page = AppHost.nextStarted(search);
        assertEquals(ViewSubScene.class.getName(), page.getComponent().getClassName());
        // The page URL is resolved against the server's base URL before it is passed on as
        // "subUrl".
        assertEquals(host.server.baseUrl() + "/sub/title/harbor-lights-2019", page.getStringExtra("subUrl"));
        assertEquals("Harbor Lights (2019)", page.getStringExtra("title"));
    }

    @Test
    public void aQueryWithAnAmpersandOrHashIsSentWhole() {
        AppHost.open(SearchSubtitle.class, "query", "Harbor & Lights #1");
        assertTrue(AppHost.waitFor(() -> !host.server.requestsTo("/sub/search").isEmpty()));
        // Spaces, "&" and "#" are percent-encoded (%20, %26, %23), so the query is neither split
        // at "&" nor cut off at "#".
        assertEquals("/sub/search?query=Harbor%20%26%20Lights%20%231", host.server.requestsTo("/sub/search").get(0).uri);
    }

    @Test
    public void aSubtitleIsDownloadedExtractedAndSavedAsUtf8Once() throws Exception {
        ViewSubScene page = AppHost.open(ViewSubScene.class, "subUrl", host.server.baseUrl() + "/sub/title/harbor-lights-2019", "title", "Harbor Lights (2019)");
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 2));
        assertEquals(Arrays.asList("Harbor.Lights.2019.en.srt", "Harbor.Lights.2019.pt.srt"), Lists.titles(list));
        // Row 1's subtitle line shows the language name for the ".pt.srt" file.
        assertEquals("Portuguese", Lists.row(list, 1).subtitle.getText().toString());
        Lists.tap(list, 1);
        // Tapping a row fetches the archive asynchronously, then shows a chooser listing its
        // single entry.
        assertTrue(AppHost.waitFor(() -> AppHost.dialog().getListView() != null && AppHost.dialog().getListView().getCount() == 1));
        AlertDialog choose = AppHost.dialog();
        shadowOf(choose.getListView()).performItemClick(0);
        // Picking the entry saves it under the row's file name and shows SUBTITLE_SAVED.
        assertEquals(MessageStrings.SUBTITLE_SAVED, ShadowToast.getTextOfLatestToast());
        String saved = FileUtils.readFileToString(new File(folder, "Harbor.Lights.2019.pt.srt"), StandardCharsets.UTF_8);
        // The text is read back as UTF-8, and its accented characters must survive the extraction
        // and save.
        assertTrue(saved, saved.contains("As luzes estão acesas, coração."));

        int downloads = host.server.requestsTo("/sub/download/").size();
        Lists.tap(list, 1);
        AlertDialog again = AppHost.dialog();
        // The second tap reuses the archive already fetched, so the download request count stays
        // the same.
        assertEquals("the archive is kept, not fetched again", downloads, host.server.requestsTo("/sub/download/").size());
        shadowOf(again.getListView()).performItemClick(0);
        // The file already exists, so choosing it again gives SUBTITLE_EXISTS instead of saving
        // over it.
        assertEquals(MessageStrings.SUBTITLE_EXISTS, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownTitlePageIsReported() {
        AppHost.open(ViewSubScene.class, "subUrl", host.server.baseUrl() + "/sub/title/no-such-title", "title", "None");
        // An unknown title path ends in the PAGE_NOT_FOUND toast rather than an empty list.
        assertTrue(AppHost.waitFor(() -> MessageStrings.PAGE_NOT_FOUND.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void localSubtitlesListTheFolderAndReadItAgainOnRefresh() throws Exception {
        FileUtils.writeStringToFile(new File(folder, "a.srt"), "1", StandardCharsets.UTF_8);
        LocalSubtitle local = AppHost.open(LocalSubtitle.class);
        RecyclerView list = local.findViewById(R.id.recycler_view);
        // The header shows the folder's absolute path.
        assertEquals(folder.getAbsolutePath(), ((TextView) local.findViewById(R.id.local_path)).getText().toString());
        assertEquals(Collections.singletonList("a.srt"), Lists.titles(list));
        // The new file is written after the screen opened, so it only shows up once the folder is
        // read again.
        FileUtils.writeStringToFile(new File(folder, "b.srt"), "2", StandardCharsets.UTF_8);
        // Pulling to refresh re-reads the folder at once, so the count is checked without waiting.
        Lists.pull((SwipeRefreshLayout) local.findViewById(R.id.swipe_refresh));
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
