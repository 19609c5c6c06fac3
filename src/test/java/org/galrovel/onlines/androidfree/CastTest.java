/*
 * Checks that MovieCastPlayer loads nothing until a cast session connects. On connect it loads the
 * HLS stream onto the session at the saved position and in the playing state. Pausing through
 * CastPlayer shows up on the session, and closing the screen saves the last position. StandInCast
 * is reset before and after each test because its loaded, position and playerState fields are
 * static and would otherwise carry over.
 */
package org.galrovel.onlines.androidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.database.PlayerLogDatabase;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.guava.utility.MessageStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInCast;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        StandInCast.reset();
        host.startUp();
    }

    @After
    public void tearDown() {
        StandInCast.reset();
    }

    @Test
    public void streamIsLoadedOnTheSessionWhenItStartsAndItsPositionIsSaved() {
        // A saved position of 300 ms for this imdb id; the session must start from it.
        new PlayerLogDatabase(org.robolectric.RuntimeEnvironment.getApplication()).savePosition("tt0100001", 300L);
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MovieCastPlayer.class)
                .putExtra("stream", PlayerTest.stream(host.server.baseUrl() + "/media/tt0100001/index.m3u8", 2, "tt0100001"));
        ActivityController<MovieCastPlayer> controller = Robolectric.buildActivity(MovieCastPlayer.class, intent).setup();
        MovieCastPlayer screen = controller.get();
        assertTrue(!screen.isFinishing());
        // Without a session the screen stays open and loads nothing.
        assertNull("nothing is loaded before a receiver connects", StandInCast.loaded);

        StandInCast.connect();
        // Lets queued work run so the load started by connect reaches the session before the
        // asserts.
        AppHost.settle();
        assertEquals(host.server.baseUrl() + "/media/tt0100001/index.m3u8", StandInCast.loaded.getMedia().getContentId());
        assertEquals("application/x-mpegURL", StandInCast.loaded.getMedia().getContentType());
        assertEquals(300L, StandInCast.position);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, StandInCast.playerState);

        CastPlayer player = Lists.field(screen, MovieCastPlayer.class, "castPlayer");
        // Pausing the CastPlayer must be reflected as PAUSED in the session's state.
        player.setPlayWhenReady(false);
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, StandInCast.playerState);
        // Seeks to 700 before closing, so the position saved on back overwrites the earlier 300.
        player.seekTo(700L);
        screen.onBackPressed();
        AppHost.settle();
        assertTrue(screen.isFinishing());
        assertEquals(Long.valueOf(700L), new PlayerLogDatabase(screen).getPosition("tt0100001"));
    }
}
