/*
 * Covers MoviePlayer. It resumes from the position saved for the imdb id, sends client headers
 * with media requests, and picks a source by stream type: 0 for a plain file, 1 for DASH, 2 for
 * HLS. It closes with a toast on bad input or a playback error, merges a chosen local subtitle
 * into the source, and can hand the stream to MovieCastPlayer. stream builds the JSON "stream"
 * extra that AdsTest and CastTest also use, and player reads the private ExoPlayer by reflection.
 */
package org.galrovel.onlines.androidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import app.database.PlayerLogDatabase;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.gson.Gson;
import com.google.guava.model.player.Stream;
import com.google.guava.utility.MessageStrings;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.startUp();
    }

    /**
     * The title is always the same; only url, type and imdb vary per call.
     */
    static String stream(String url, int type, String imdb) {
        Stream stream = new Stream();
        stream.title = "Harbor Lights";
        stream.url = url;
        stream.type = type;
        stream.imdb = imdb;
        return new Gson().toJson(stream);
    }

    private MoviePlayer play(String url, int type) {
        return AppHost.open(MoviePlayer.class, "stream", stream(url, type, "tt0100001"));
    }

    private static SimpleExoPlayer player(MoviePlayer screen) {
        return Lists.field(screen, MoviePlayer.class, "player");
    }

    @Test
    public void playsAStreamOfTheAppHostSignedFromWhereItWasLeft() {
        // A position of 400 ms is saved, and holdMedia keeps the media unserved, so the position
        // checked below comes from the log and not from loaded media.
        new PlayerLogDatabase(RuntimeEnvironment.getApplication()).savePosition("tt0100001", 400L);
        host.server.holdMedia = true;
        MoviePlayer screen = play(host.server.baseUrl() + "/media/tt0100001.mp4", 0);
        // No ad is configured in this class, so play-when-ready is set at once.
        assertTrue("playback starts with no ad to wait for", player(screen).getPlayWhenReady());
        assertEquals(400L, player(screen).getCurrentPosition());
        host.server.holdMedia = false;
        assertTrue(AppHost.waitFor(() -> !host.server.requestsTo("/media/tt0100001.mp4").isEmpty()));
        StandInServer.Recorded request = host.server.requestsTo("/media/tt0100001.mp4").get(0);
        // The media request must carry the package name and a signature header.
        assertEquals(screen.getPackageName(), request.headers.get("x-client-name"));
        assertNotNull(request.headers.get("x-client-signature"));
    }

    @Test
    public void playsHlsAndDashDescriptions() {
        play(host.server.baseUrl() + "/media/tt0100001/index.m3u8", 2);
        assertTrue(AppHost.waitFor(() -> !host.server.requestsTo("/media/tt0100001/index.m3u8").isEmpty()));
        play(host.server.baseUrl() + "/media/tt0100001/manifest.mpd", 1);
        assertTrue(AppHost.waitFor(() -> !host.server.requestsTo("/media/tt0100001/manifest.mpd").isEmpty()));
    }

    @Test
    public void missingStreamsAndFilesAndUnknownTypesCloseThePlayer() {
        // With no stream extra at all, the player closes at once.
        assertTrue(AppHost.open(MoviePlayer.class).isFinishing());
        MoviePlayer missing = play("file:///nowhere/movie.mp4", 0);
        assertTrue(missing.isFinishing());
        // A missing file closes the player with the error toast naming FileDataSource; the unknown
        // type 7 closes it with the toast naming mediaSource.
        assertEquals(String.format(MessageStrings.errorFormat, "FileDataSource null"), ShadowToast.getTextOfLatestToast());
        MoviePlayer unknown = play(host.server.baseUrl() + "/media/tt0100001.mp4", 7);
        assertTrue(unknown.isFinishing());
        assertEquals(String.format(MessageStrings.errorFormat, "mediaSource null"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlaybackErrorClosesThePlayerWhichIsReleased() {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), MoviePlayer.class)
                .putExtra("stream", stream(host.server.baseUrl() + "/banner", 0, "tt0100001"));
        ActivityController<MoviePlayer> controller = Robolectric.buildActivity(MoviePlayer.class, intent).setup();
        assertTrue(AppHost.waitFor(() -> controller.get().isFinishing()));
        // The playback thread is captured before destroy; it must end afterwards, which shows the
        // player was released.
        Thread playback = player(controller.get()).getPlaybackLooper().getThread();
        controller.pause().stop().destroy();
        assertTrue(AppHost.waitFor(() -> !playback.isAlive()));
    }

    @Test
    public void localSubtitleChosenInTheTrackMenuIsMergedIntoTheSource() throws Exception {
        File subtitles = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "subtitle");
        // An srt file in Movies/subtitle, whose base name must appear as the last entry of the
        // track menu.
        FileUtils.writeStringToFile(new File(subtitles, "Harbor.Lights.srt"), "1\n00:00:00,000 --> 00:00:01,000\nHi\n", StandardCharsets.UTF_8);
        MoviePlayer screen = play(host.server.baseUrl() + "/media/tt0100001.mp4", 0);
        // Waits for the tracks to load, since the settings menu is built from them.
        assertTrue(AppHost.waitFor(() -> (boolean) Lists.field(screen, MoviePlayer.class, "tracksLoaded")));
        shadowOf(screen).clickMenuItem(R.id.player_menu_settings);
        AlertDialog menu = AppHost.dialog();
        int last = menu.getListView().getAdapter().getCount() - 1;
        assertEquals("Subtitle: Harbor.Lights", menu.getListView().getAdapter().getItem(last));
        shadowOf(menu.getListView()).performItemClick(last);
        // Choosing the subtitle rebuilds the source as a MergingMediaSource.
        assertTrue(AppHost.waitFor(() -> Lists.field(screen, MoviePlayer.class, "mediaSource") instanceof MergingMediaSource));
    }

    @Test
    public void castItemHandsTheStreamToTheCastPlayer() {
        MoviePlayer screen = AppHost.open(MoviePlayer.class, "stream", stream(host.server.baseUrl() + "/media/tt0100001.mp4", 0, "tt0100001"));
        shadowOf(screen).clickMenuItem(R.id.player_menu_cast);
        // The cast item finishes this screen and starts MovieCastPlayer with the same stream.
        assertTrue(screen.isFinishing());
        android.content.Intent cast = shadowOf(screen).getNextStartedActivity();
        assertEquals(MovieCastPlayer.class.getName(), cast.getComponent().getClassName());
        assertTrue(cast.getStringExtra("stream").contains("/media/tt0100001.mp4"));
    }
}
