/*
 * Checks how ads shape the app for each ad network that the server's usedAd selects. Value 0 puts
 * a Google Mobile Ads AdView on the main page, 1 puts a Facebook AdView on Favorite, and 2 hides
 * the banner and gates screens and playback behind Unity Ads interstitials and rewarded videos.
 * Each test sets the server fields before starting the app. UnityAds ready state is reset before
 * and after every test so that ready placements from one test cannot leak into the next.
 */
package org.galrovel.onlines.androidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.guava.utility.MessageStrings;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Clears placements left ready by an earlier test; showAd turns ads on for every test in
        // this class.
        UnityAds.reset();
        host.server.showAd = true;
    }

    @After
    public void tearDown() {
        UnityAds.reset();
    }

    /**
     * Opens a fresh MoviePlayer on the type 0 mp4 served by the host server, so each call gives a
     * new screen.
     */
    private MoviePlayer player() {
        return AppHost.open(MoviePlayer.class, "stream", PlayerTest.stream(host.server.baseUrl() + "/media/tt0100001.mp4", 0, "tt0100001"));
    }

    /**
     * Reads the screen's private ExoPlayer by reflection; getPlayWhenReady is true once the screen
     * asked for playback, whether or not media has loaded.
     */
    private static boolean playing(MoviePlayer screen) {
        return ((SimpleExoPlayer) Lists.field(screen, MoviePlayer.class, "player")).getPlayWhenReady();
    }

    @Test
    public void admobBannerIsPlacedAndScreensOpenWhenNoInterstitialIsReady() {
        host.server.usedAd = 0;
        MainPage main = host.startToMainPage(MainPage.class);
        RelativeLayout banner = main.findViewById(R.id.ad_view_container);
        // The first child of the container is the banner view the app inserted for this network.
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The list fills asynchronously from the server, so a tap before any item exists would
        // have no row to bind.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
        Lists.tap(list, 0);
        // With no interstitial ready, the tap starts ViewMovie at once.
        assertEquals(ViewMovie.class.getName(), AppHost.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void audienceNetworkBannerIsPlacedAndAClosedScreenCloses() {
        host.server.usedAd = 1;
        host.startUp();
        Favorite favorite = AppHost.open(Favorite.class);
        RelativeLayout banner = favorite.findViewById(R.id.adView);
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        favorite.onBackPressed();
        assertTrue(favorite.isFinishing());
    }

    @Test
    public void unityInterstitialHoldsTheNextStepUntilTheAdEnds() {
        host.server.usedAd = 2;
        MainPage main = host.startToMainPage(MainPage.class);
        assertEquals(android.view.View.GONE, main.findViewById(R.id.ad_view_container).getVisibility());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Marks the "video" placement ready so the tap shows the interstitial instead of opening
        // the screen.
        UnityAds.setReady("video", true);
        Lists.tap(list, 0);
        // Showing the ad consumed the ready state, and ViewMovie is started only after the ad flow
        // ends.
        assertFalse("no ad is ready any more", UnityAds.isReady("video"));
        assertEquals(ViewMovie.class.getName(), AppHost.nextStarted(main).getComponent().getClassName());

        // On the second tap the placement is no longer ready, so ViewMovie opens with no ad in
        // between.
        Lists.tap(list, 1);
        assertEquals("without a ready ad the screen opens at once", ViewMovie.class.getName(),
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Whether the player is told to play within the time the ad flow takes. */
    private static boolean startsPlaying(MoviePlayer screen, Duration adTime) {
        SimpleExoPlayer player = Lists.field(screen, MoviePlayer.class, "player");
        // This is an array so the anonymous listener can set it; it starts from the current state
        // so a player already told to play counts.
        boolean[] started = {player.getPlayWhenReady()};
        player.addListener(new com.google.android.exoplayer2.Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                started[0] |= playWhenReady;
            }
        });
        // Time is advanced by the ad wait before checking, so a network that supplies no rewarded
        // ad in that time must let playback start.
        AppHost.pass(adTime);
        return AppHost.waitFor(() -> started[0]);
    }

    @Test
    public void playbackStartsWhenNoRewardedAdComesForEachNetwork() {
        // Wait in milliseconds, indexed by usedAd: 1000 for type 0 and 3000 for types 1 and 2.
        long[] adTimes = {1000, 3000, 3000};
        for (int type = 0; type <= 2; type++) {
            host.server.usedAd = type;
            host.startUp();
            assertTrue("ad type " + type, startsPlaying(player(), Duration.ofMillis(adTimes[type])));
        }
        // After the loop usedAd is still 2, and a player just opened under Unity is not yet
        // playing because it waits for the rewarded video.
        MoviePlayer waiting = player();
        assertFalse("Unity's video is waited for", playing(waiting));
    }

    @Test
    public void unityRewardedVideoPlaysFirstAndTheConfirmDialogCanExit() {
        host.server.usedAd = 2;
        // adDialog makes a confirm dialog appear once a rewarded video is ready; until it is
        // answered, playback stays held.
        host.server.adDialog = true;
        host.startUp();
        MoviePlayer screen = player();
        UnityAds.setReady("rewardedVideo", true);
        AppHost.pass(Duration.ofMillis(3000));
        AlertDialog confirm = AppHost.dialog();
        assertFalse(playing(screen));
        // Positive shows the rewarded video, which consumes the ready state, and playback starts
        // afterwards.
        AppHost.press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertFalse("the video is not ready any more", UnityAds.isReady("rewardedVideo"));
        assertTrue(startsPlaying(screen, Duration.ZERO));

        MoviePlayer second = player();
        UnityAds.setReady("rewardedVideo", true);
        AppHost.pass(Duration.ofMillis(3000));
        // Negative on the second screen's dialog closes the player instead of playing.
        AppHost.press(AppHost.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
        assertNotNull(MessageStrings.adDialogTitle);
    }
}
