/*
 * Plays one stream on a Cast receiver. onCreate reads a JSON Stream from the "stream" extra and
 * builds a Cast queue item from it; it finishes the screen if the extra, the CastContext or the
 * stream type is unusable. Each time a Cast session becomes available, a rewarded ad is offered
 * through the configured network. When the ad closes, fails or is unavailable, updatePlayback
 * loads the item once at the saved position and starts it, and then the Cast state is reported.
 * PlayerLogDatabase keeps the resume position per imdb id; it is saved when the player is released
 * or hits an error. Back and up pause the receiver, run the interstitial path, then release the
 * player and finish.
 */
package org.galrovel.onlines.androidfree;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import app.database.PlayerLogDatabase;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.gson.Gson;
import com.google.guava.model.main.Init;
import com.google.guava.model.player.Stream;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.SystemUiFlags;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class MovieCastPlayer extends BaseActivity {

    private LoadingView loader;
    private Init init;
    private CastPlayer castPlayer;
    private CastContext castContext;
    private Stream stream;
    private Gson gson = new Gson();
    /**
     * Built once in onCreate; null means the stream type is not supported, and the activity
     * finishes.
     */
    private MediaQueueItem loadRequest;

    private com.google.android.gms.ads.reward.RewardedVideoAd admobRewardedAd;
    private RewardedVideoAd facebookRewardedAd;

    /**
     * Holds the resume position for each stream.imdb key; it is read at every updatePlayback call
     * and written by savePosition.
     */
    private PlayerLogDatabase playbackPositions;
    private View decorView;
    /**
     * Becomes true the first time updatePlayback loads loadRequest and never resets, so one
     * activity loads the item at most once.
     */
    private boolean castStarted = false;

    /**
     * Ad type 0 uses the AdMob rewarded ad, 1 the Facebook rewarded video and 2 the Unity video
     * placement. Any other type, or a null ad object, goes straight to playback. Each path ends in
     * updatePlayback(true, saved position) followed by showCastStatus.
     */
    private void startAdFlow() {
        loader.show();
        if (adManager.getAdType() == 0) {
            admobRewardedAd = adManager.getRewardedAd();
            if (admobRewardedAd != null) {
                admobRewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        loader.hide();
                        admobRewardedAd.show();
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoStarted() {
                    }

                    @Override
                    public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        loader.hide();
                        // A load failure must still start playback, or the user would be left with
                        // neither ad nor video.
                        updatePlayback(true, playbackPositions.getPosition(stream.imdb));
                        showCastStatus();
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        updatePlayback(true, playbackPositions.getPosition(stream.imdb));
                        showCastStatus();
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        // The receiver is paused while the ad is on screen. If a session is
                        // connected and nothing is loaded yet, this call loads the item paused at
                        // the saved position.
                        updatePlayback(false, playbackPositions.getPosition(stream.imdb));
                    }
                });

                adManager.loadRewardedVideo(admobRewardedAd);
            } else {
                loader.hide();
                updatePlayback(true, playbackPositions.getPosition(stream.imdb));
                showCastStatus();
            }
        } else if (adManager.getAdType() == 1) {
            facebookRewardedAd = adManager.getFacebookRewardedVideo();
            if (facebookRewardedAd != null) {
                facebookRewardedAd.setAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loader.hide();
                        updatePlayback(true, playbackPositions.getPosition(stream.imdb));
                        showCastStatus();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The ad is shown as soon as it loads; the loader stays up until the ad
                        // closes or an error arrives.
                        facebookRewardedAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        loader.hide();
                        updatePlayback(true, playbackPositions.getPosition(stream.imdb));
                        showCastStatus();
                    }

                    @Override
                    public void onRewardedVideoCompleted() {

                    }
                });
                facebookRewardedAd.loadAd();
            } else {
                loader.hide();
                updatePlayback(true, playbackPositions.getPosition(stream.imdb));
                showCastStatus();
            }
        } else if (adManager.getAdType() == 2) {
            // Initialized on each ad flow run, since this path does not go through the adManager's
            // ad objects.
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.addListener(new IUnityAdsExtendedListener() {
                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                    updatePlayback(true, playbackPositions.getPosition(stream.imdb));
                    showCastStatus();
                }

                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                    // Only the finish of the videoId placement resumes playback; a finish from any
                    // other placement, such as the interstitial, is ignored here.
                    if (placementId.equals(adManager.getUnityConfig().videoId)) {
                        updatePlayback(true, playbackPositions.getPosition(stream.imdb));
                        showCastStatus();
                    }
                }

                @Override
                public void onUnityAdsClick(String placementId) {
                }

                @Override
                public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState,
                                                            UnityAds.PlacementState newState) {
                }

                @Override
                public void onUnityAdsReady(String placementId) {
                }

                @Override
                public void onUnityAdsStart(String placementId) {
                }
            });

            // Gives Unity 3000 ms to make videoId ready. If it is still not ready, playback starts
            // without the ad; the loader is hidden either way.
            new Handler().postDelayed(() -> {
                loader.hide();
                if (UnityAds.isReady(adManager.getUnityConfig().videoId)) {
                    UnityAds.show(MovieCastPlayer.this, adManager.getUnityConfig().videoId);
                } else {
                    updatePlayback(true, playbackPositions.getPosition(stream.imdb));
                    showCastStatus();
                }
            }, 3000L);
        } else {
            // Any other ad type plays at once.
            updatePlayback(true, playbackPositions.getPosition(stream.imdb));
            showCastStatus();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_cast_activity);
        init = new Init(this);
        playbackPositions = new PlayerLogDatabase(this);
        decorView = getWindow().getDecorView();
        // Set again in onResume and on focus gain, because the system can clear the immersive
        // flags, for example after a dialog or a trip to another app.
        decorView.setSystemUiVisibility(SystemUiFlags.immersive());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        adManager.loadInterstitial();
        // A missing or empty extra ends the screen before anything Cast-related is created.
        String streamString = getIntent().getStringExtra("stream");
        if (streamString == null || streamString.isEmpty()) {
            finish();
            return;
        }

        stream = gson.fromJson(streamString, Stream.class);
        if (stream == null) {
            finish();
            return;
        }

        toolbar.setTitle(stream.title);
        // Any RuntimeException while getting the shared CastContext ends the screen instead of
        // crashing it.
        try {
            castContext = CastContext.getSharedInstance(this);
        } catch (RuntimeException e) {
            finish();
            return;
        }

        if (castContext == null) {
            finish();
            return;
        }

        PlayerControlView controlView = findViewById(R.id.controlView);
        AppCompatImageView loaderImage = findViewById(R.id.loaderImage);
        loader = new LoadingView(loaderImage);

        castPlayer = new CastPlayer(castContext);
        addPlayerListener();
        // Each time a session becomes available, the ad flow runs before playback; losing a
        // session changes nothing here.
        castPlayer.setSessionAvailabilityListener(new SessionAvailabilityListener() {
            @Override
            public void onCastSessionAvailable() {
                startAdFlow();
            }

            @Override
            public void onCastSessionUnavailable() {
            }
        });
        controlView.setPlayer(castPlayer);

        loadRequest = buildLoadRequest(stream);
        if (loadRequest == null) {
            finish();
            return;
        }

        // If a receiver is already connected, this loads the item paused at its saved position;
        // otherwise nothing loads until a session appears.
        updatePlayback(false, playbackPositions.getPosition(stream.imdb));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cast_controller, menu);
        // Puts the Cast route button into the menu item R.id.cast so the user can choose a
        // receiver.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.cast);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Orientation is forced back to portrait before super.onDestroy runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroy();
        // Each rewarded ad object is created only by its own startAdFlow branch, so either can
        // still be null here.
        if (admobRewardedAd != null)
            admobRewardedAd.destroy(this);

        if (facebookRewardedAd != null)
            facebookRewardedAd.destroy();

        // A playback error or a destroy by the system ends the screen without releasePlayer, so
        // its session listeners are let go here too.
        if (castPlayer != null)
            castPlayer.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is handled like back: the receiver is paused before the interstitial, and the
            // player is released before finish.
            if (castPlayer != null)
                castPlayer.setPlayWhenReady(false);

            adManager.showInterstitial(showInterstitial(), () -> {
                releasePlayer();
                finish();
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (castPlayer != null)
            castPlayer.setPlayWhenReady(true);

        if (admobRewardedAd != null)
            admobRewardedAd.pause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The immersive flags are applied again each time the activity resumes.
        decorView.setSystemUiVisibility(SystemUiFlags.immersive());
        if (castPlayer != null) {
            castPlayer.setPlayWhenReady(true);
        }

        if (admobRewardedAd != null)
            admobRewardedAd.resume(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            decorView.setSystemUiVisibility(SystemUiFlags.immersive());
        }
    }

    /**
     * Loads the item only once per activity, and only while connected to a receiver. The position
     * is used only for that first load. Later calls pass just the play flag. If not connected,
     * castStarted stays false so a later call can still load.
     */
    private void updatePlayback(boolean play, long position) {
        if (loadRequest != null && castPlayer != null
                && castContext.getCastState() == CastState.CONNECTED) {
            if (!castStarted) {
                castStarted = true;
                castPlayer.loadItem(loadRequest, position);
            }
        }

        // This also runs on the call that just loaded the item, so that call's play flag decides
        // whether the item starts; with no load, the flag is ignored.
        if (castStarted && castPlayer != null) {
            if (play)
                castPlayer.setPlayWhenReady(true);
            else
                castPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * stream.type picks the Cast content type: 0 a generic video type, 1 DASH, 2 HLS. Any other
     * value returns null, which buildLoadRequest passes on and onCreate treats as a reason to
     * finish. All three types are marked as buffered streams with the same title and subtitle
     * metadata.
     */
    private MediaInfo buildMediaInfo(Stream stream) {
        MediaInfo mediaInfo;
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, stream.title);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, MessageStrings.castSubtitle);

        switch (stream.type) {
            case 0:
                MediaInfo.Builder source = new MediaInfo.Builder(stream.url);
                source.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
                source.setContentType("video/x-unknown");
                source.setMetadata(metadata);
                mediaInfo = source.build();
                break;
            case 1:
                MediaInfo.Builder dashSource = new MediaInfo.Builder(stream.url);
                dashSource.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
                dashSource.setContentType("application/dash+xml");
                dashSource.setMetadata(metadata);
                mediaInfo = dashSource.build();
                break;
            case 2:
                MediaInfo.Builder hlsSource = new MediaInfo.Builder(stream.url);
                hlsSource.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
                hlsSource.setContentType("application/x-mpegURL");
                hlsSource.setMetadata(metadata);
                mediaInfo = hlsSource.build();
                break;
            default:
                mediaInfo = null;
                break;
        }

        return mediaInfo;
    }

    /**
     * A queue item with default settings around the MediaInfo, or null when the stream type is
     * unsupported.
     */
    private MediaQueueItem buildLoadRequest(Stream stream) {
        MediaInfo mediaInfo = buildMediaInfo(stream);

        if (mediaInfo != null) {
            MediaQueueItem.Builder builder = new MediaQueueItem.Builder(mediaInfo);
            return builder.build();
        }

        return null;
    }

    private void addPlayerListener() {
        castPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Buffering shows the loader and ready hides it. Ended pauses and rewinds to 0, so
                // the next play starts from the beginning instead of at the end. Other states
                // leave the loader as it is.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        loader.show();
                        break;
                    case Player.STATE_ENDED:
                        castPlayer.setPlayWhenReady(false);
                        castPlayer.seekTo(0L);
                        break;
                    case Player.STATE_READY:
                        loader.hide();
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The error text goes into the toast; the position is saved before finish so the
                // next session can resume near the failure.
                AppUtils.showToast(init.context, String.format(MessageStrings.playbackErrorFormat, error.getMessage()));
                savePosition();
                finish();
            }
        });
    }

    /**
     * Writes only a position above 0 and only when an imdb key exists, so a read of 0 never
     * overwrites an earlier saved position.
     */
    private void savePosition() {
        if (castPlayer != null && castPlayer.getCurrentPosition() > 0) {
            if (stream.imdb != null)
                playbackPositions.savePosition(stream.imdb, castPlayer.getCurrentPosition());
        }
    }

    private void releasePlayer() {
        if (castPlayer != null) {
            castPlayer.setPlayWhenReady(false);
            // Saved after setPlayWhenReady(false) and before stop() and release(), while the
            // position can still be read from castPlayer.
            savePosition();
            castPlayer.stop();
            castPlayer.release();
        }
    }

    /**
     * A connected session shows no toast. No devices shows noCastDevices, and any other state,
     * such as connecting or not connected, shows castNotConnected.
     */
    private void showCastStatus() {
        if (castContext.getCastState() == CastState.NO_DEVICES_AVAILABLE)
            AppUtils.showToast(this, MessageStrings.noCastDevices);
        else if (castContext.getCastState() != CastState.CONNECTED)
            AppUtils.showToast(this, MessageStrings.castNotConnected);
    }

    /**
     * Returns true only after starting a ready Unity interstitial; otherwise it requests one for
     * later and returns false to adManager.showInterstitial.
     */
    private boolean showInterstitial() {
        if (adManager.usesUnityAds()) {
            if (UnityAds.isReady(adManager.getUnityConfig().interstitialId)) {
                UnityAds.show(this, adManager.getUnityConfig().interstitialId);
                return true;
            } else
                UnityAds.load(adManager.getUnityConfig().interstitialId);
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // The receiver is paused first so the stream does not keep playing behind the
        // interstitial; release and finish wait for its callback.
        if (castPlayer != null)
            castPlayer.setPlayWhenReady(false);

        adManager.showInterstitial(showInterstitial(), () -> {
            releasePlayer();
            finish();
        });
    }
}
