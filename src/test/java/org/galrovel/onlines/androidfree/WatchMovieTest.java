/*
 * Runs the WatchMovie activity under Robolectric against the server that the AppHost rule exposes
 * as host.server. It checks that the sources come back split into their own lists, that each
 * action in a source's dialog starts the expected player, download, chooser, clipboard copy or
 * cast, and that the subtitle, report and error paths behave. Each test opens the activity through
 * open with an id, title and year, then waits with AppHost.waitFor, because the lists fill
 * asynchronously. After that it taps rows through Lists and picks dialog labels through choose.
 * played parses the started intent's "stream" extra back into a Stream.
 */
package org.galrovel.onlines.androidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.guava.model.player.Stream;
import com.google.guava.utility.MessageStrings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WatchMovieTest {
    /**
     * Tests configure the server through this rule, for example sizeless or stop, and those
     * settings must be made before open for the first request to see them.
     */
    @Rule
    public final AppHost host = new AppHost();
    /**
     * The activity under test; open replaces it, so a test that opens a second movie must keep the
     * first in a local to return to it.
     */
    private WatchMovie watch;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, ahead of any open, so each activity starts against a freshly
        // started host.
        host.startUp();
    }

    /**
     * The extras are keyed "imdb", "title" and "year". Robolectric's setup() moves the activity
     * through create, start and resume, so its requests are already under way when this returns.
     */
    private void open(String imdb, String title, int year) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchMovie.class)
                .putExtra("imdb", imdb).putExtra("title", title).putExtra("year", year);
        watch = Robolectric.buildActivity(WatchMovie.class, intent).setup().get();
    }

    private RecyclerView list(int id) {
        return watch.findViewById(id);
    }

    /** Chooses an action of the dialog that a source opens. */
    private void choose(String action) {
        // A label matches only when it equals a list item exactly, so the adapter's items must be
        // Strings with this wording. A label that is not offered fails the test with an
        // AssertionError naming it. AppHost.settle runs after the click so the action's effects
        // can be checked right away.
        AlertDialog dialog = AppHost.dialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (action.equals(dialog.getListView().getAdapter().getItem(i))) {
                shadowOf(dialog.getListView()).performItemClick(i);
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError(action + " is not offered");
    }

    private Stream played() {
        // The class name is asserted before the extra is parsed, so a source that starts any
        // activity other than MoviePlayer fails here and not in a later Gson error.
        Intent intent = AppHost.nextStarted(watch);
        assertEquals(MoviePlayer.class.getName(), intent.getComponent().getClassName());
        return new Gson().fromJson(intent.getStringExtra("stream"), Stream.class);
    }

    @Test
    public void sourcesAreSplitIntoTheirListsAndTheExtraEndpointIsAskedAfter() {
        open("tt0100001", "Harbor Lights", 2019);
        // waitFor's boolean is wrapped in assertTrue so that a timeout fails the test. Once the 2
        // direct rows are in, the data, dash and m3u8 lists are each expected to hold exactly 1.
        assertTrue(AppHost.waitFor(() -> list(R.id.direct).getAdapter().getItemCount() == 2));
        assertEquals(1, list(R.id.data).getAdapter().getItemCount());
        assertEquals(1, list(R.id.dash).getAdapter().getItemCount());
        assertEquals(1, list(R.id.m3u8).getAdapter().getItemCount());
        // The row title is built from the title and year, then the quality and format: "Harbor
        // Lights (2019) 720p MP4".
        assertEquals("Harbor Lights (2019) 720p MP4", Lists.titles(list(R.id.direct)).get(0));
        assertTrue(Lists.row(list(R.id.direct), 0).subtitle.getText().toString().contains("Extension : .mp4"));
        // Each endpoint path contains the app's package name, and a count of exactly 1 shows
        // neither request was sent twice.
        assertTrue(host.server.requestsTo("/api/" + watch.getPackageName() + "/stream").size() == 1);
        assertTrue(host.server.requestsTo("/api/" + watch.getPackageName() + "/extra").size() == 1);

        SwipeRefreshLayout refresh = watch.findViewById(R.id.refresh_layout);
        Lists.pull(refresh);
        // Pulling to refresh clears the direct list at once, before the new answer arrives, and
        // the next line waits for the 2 rows to come back.
        assertEquals(0, list(R.id.direct).getAdapter().getItemCount());
        assertTrue(AppHost.waitFor(() -> list(R.id.direct).getAdapter().getItemCount() == 2));
    }

    @Test
    public void sourcesWithoutSizeOrDurationAreAllListed() {
        // Set before open so that the very first answer already lacks sizes and durations.
        host.server.sizeless = true;
        open("tt0100001", "Harbor Lights", 2019);
        assertTrue(AppHost.waitFor(() -> list(R.id.direct).getAdapter().getItemCount() == 2));
        assertEquals(1, list(R.id.m3u8).getAdapter().getItemCount());
        // Sources without a duration are still listed; their subtitle just leaves out the
        // "Duration" part.
        assertFalse(Lists.row(list(R.id.direct), 0).subtitle.getText().toString().contains("Duration"));
    }

    @Test
    public void sourceActionsPlayDownloadOpenCopyAndCast() {
        open("tt0100001", "Harbor Lights", 2019);
        assertTrue(AppHost.waitFor(() -> list(R.id.direct).getAdapter().getItemCount() == 2));
        Lists.tap(list(R.id.direct), 0);
        choose("Play");
        Stream stream = played();
        assertEquals(host.server.baseUrl() + "/media/tt0100001.mp4", stream.url);
        // A direct MP4 is played as type 0; the m3u8 source cast further down arrives as type 2.
        assertEquals(0, stream.type);

        Lists.tap(list(R.id.direct), 0);
        choose("Download");
        // While no downloads provider package is installed, Download only shows this toast. After
        // "com.android.providers.downloads" is installed in the shadow package manager, the second
        // try enqueues a request.
        assertEquals(MessageStrings.NO_DOWNLOAD_MANAGER, ShadowToast.getTextOfLatestToast());
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        Lists.tap(list(R.id.direct), 0);
        choose("Download");
        DownloadManager.Request request = shadowOf(watch.getSystemService(DownloadManager.class)).getRequest(0);
        // The enqueued request carries exactly one header, a Referer equal to the server's base
        // URL.
        assertEquals(Arrays.asList(android.util.Pair.create("Referer", host.server.baseUrl())), shadowOf(request).getRequestHeaders());

        Lists.tap(list(R.id.direct), 0);
        choose("Open with another app");
        Intent chooser = AppHost.nextStarted(watch);
        // Open with another app wraps a view intent in ACTION_CHOOSER, and the inner intent's data
        // is the same media URL that Play used.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(host.server.baseUrl() + "/media/tt0100001.mp4", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        Lists.tap(list(R.id.direct), 0);
        choose("Copy link");
        ClipboardManager clipboard = watch.getSystemService(ClipboardManager.class);
        assertEquals(host.server.baseUrl() + "/media/tt0100001.mp4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Lists.tap(list(R.id.m3u8), 0);
        choose("Cast");
        Intent cast = AppHost.nextStarted(watch);
        assertEquals(MovieCastPlayer.class.getName(), cast.getComponent().getClassName());
        assertEquals(2, new Gson().fromJson(cast.getStringExtra("stream"), Stream.class).type);

        Lists.tap(list(R.id.dash), 0);
        AlertDialog dash = AppHost.dialog();
        // A DASH source's dialog offers only 3 actions, since Download and Cast are left out for
        // it.
        assertEquals("a DASH stream is neither downloaded nor cast", 3, dash.getListView().getAdapter().getCount());
    }

    @Test
    public void driveSourceListsItsStreamsThatPlayWithTheirCookies() {
        open("tt0100002", "Iron Orchard", 2021);
        assertTrue(AppHost.waitFor(() -> list(R.id.data).getAdapter().getItemCount() == 1));
        RecyclerView drive = list(R.id.data);
        // Measure and layout are needed because RecyclerView creates no view holders before a
        // layout pass, and findViewHolderForAdapterPosition would return null.
        drive.measure(0, 0);
        drive.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder card = drive.findViewHolderForAdapterPosition(0);
        card.itemView.performClick();
        RecyclerView streams = card.itemView.findViewById(R.id.drive_streams);
        assertTrue(AppHost.waitFor(() -> streams.getAdapter() != null && streams.getVisibility() == View.VISIBLE));
        assertEquals(Arrays.asList("Iron Orchard 1080p.mp4", "Iron Orchard 720p.mp4"), Lists.titles(streams));
        // A fresh holder bound to position 0 stands in for a recycled view. Its nested list must
        // show the same streams as the card that was clicked, even though this holder was never
        // clicked itself.
        RecyclerView.ViewHolder recycled = drive.getAdapter().createViewHolder(drive, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) drive.getAdapter()).bindViewHolder(recycled, 0);
        RecyclerView rebound = recycled.itemView.findViewById(R.id.drive_streams);
        assertEquals("a card bound again shows its own streams", Lists.titles(streams), Lists.titles(rebound));
        // Index 1 is the 720p stream, which matches the URL checked below.
        Lists.tap(streams, 1);
        choose("Play");
        Stream stream = played();
        assertTrue(stream.url.endsWith("/media/drive-tt0100002-720.mp4"));
        // The drive stream's cookie, starting "DRIVE_STREAM=", has to travel with the Stream so
        // the player can send it.
        assertTrue(stream.cookies.startsWith("DRIVE_STREAM="));
        assertTrue(stream.title.startsWith("Iron Orchard (2021)"));
    }

    @Test
    public void hdChapterLinksAreDecryptedProbedAndResolvedThroughDrive() {
        open("tt0100001", "Harbor Lights", 2019);
        RecyclerView chapters = list(R.id.movies);
        // The movies list holds one row per chapter, 2 for this movie, and row 1 is expected to
        // read "Part 2".
        assertTrue(AppHost.waitFor(() -> chapters.getAdapter().getItemCount() == 2));
        chapters.measure(0, 0);
        chapters.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = chapters.findViewHolderForAdapterPosition(1);
        AppCompatTextView title = row.itemView.findViewById(R.id.chapter_title);
        assertEquals("Part 2", title.getText().toString());
        title.performClick();
        RecyclerView links = row.itemView.findViewById(R.id.chapter_links);
        assertTrue(AppHost.waitFor(() -> links.getAdapter().getItemCount() == 2));
        List<String> names = Lists.titles(links);
        // The order of the links is not fixed, so membership is checked and indexOf finds the row
        // to tap. One name keeps a trailing space after the year.
        assertTrue(names.toString(), names.contains("Harbor Lights (2019) ") && names.contains("11-2.mp4"));
        Lists.tap(links, names.indexOf("11-2.mp4"));
        choose("Play");
        assertTrue(played().url.endsWith("/media/11-2.mp4"));
    }

    @Test
    public void subtitleButtonAndReportMenu() {
        open("tt0100001", "Harbor Lights", 2019);
        assertTrue(AppHost.waitFor(() -> list(R.id.direct).getAdapter().getItemCount() > 0));
        // For this movie the subtitle button opens ViewSubScene with a slugged subUrl. For the
        // second movie it opens SearchSubtitle with the plain title as the query.
        watch.findViewById(R.id.action).performClick();
        Intent subtitles = AppHost.nextStarted(watch);
        assertEquals(ViewSubScene.class.getName(), subtitles.getComponent().getClassName());
        assertEquals(host.server.baseUrl() + "/sub/title/harbor-lights-2019", subtitles.getStringExtra("subUrl"));

        WatchMovie first = watch;
        open("tt0100002", "Iron Orchard", 2021);
        assertTrue(AppHost.waitFor(() -> list(R.id.direct).getAdapter().getItemCount() > 0));
        watch.findViewById(R.id.action).performClick();
        Intent search = AppHost.nextStarted(watch);
        assertEquals(SearchSubtitle.class.getName(), search.getComponent().getClassName());
        assertEquals("Iron Orchard", search.getStringExtra("query"));

        // watch is pointed back at the first activity so that the report menu and nextStarted act
        // on Harbor Lights, whose title, year and id fill the mail text.
        watch = first;
        shadowOf(watch).clickMenuItem(R.id.report);
        AlertDialog report = AppHost.dialog();
        AppHost.press(report, android.content.DialogInterface.BUTTON_POSITIVE);
        Intent mail = AppHost.nextStarted(watch);
        assertEquals("mailto:support@example.org", mail.getDataString());
        assertEquals(String.format(MessageStrings.REPORT_FORMAT, "Harbor Lights (2019)", "tt0100001"), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void missingIdAndFailedRequestShowTheirMessages() {
        // Built without any extras, the activity reports "imdb id null or empty" instead of
        // requesting anything.
        watch = Robolectric.buildActivity(WatchMovie.class).setup().get();
        assertEquals(String.format(MessageStrings.ERROR_FORMAT, "imdb id null or empty"), ShadowToast.getTextOfLatestToast());
        // With the server stopped, the stream request fails and the activity shows the "get stream
        // hd failed" error.
        host.server.stop();
        open("tt0100001", "Harbor Lights", 2019);
        assertTrue(AppHost.waitFor(() -> String.format(MessageStrings.ERROR_FORMAT, "get stream hd failed").equals(ShadowToast.getTextOfLatestToast())));
    }
}
