/*
 * Plays one stream, passed as JSON in the launching intent, through an ExoPlayer instance, with an
 * optional rewarded ad before playback and an interstitial on the way out. onCreate builds the
 * track selector and player, parses the stream, then loadSource prepares a paused media source at
 * the position the resume database holds for the stream's imdb key, and setupAds decides when
 * playback starts. The player listener sends each track change to applyTracks, which fills
 * trackList for the track menu; a choice made there returns through applyTrackSelection, which can
 * merge a local subtitle file and prepare again. The resume position is saved on exit, on playback
 * error and in releasePlayer.
 */
package org.galrovel.onlines.androidfree;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.SubtitleDecoderFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.gson.Gson;
import com.google.guava.model.config.DriveConfig;
import com.google.guava.model.main.Init;
import com.google.guava.model.player.Auth;
import com.google.guava.model.player.ListTrackFormat;
import com.google.guava.model.player.Stream;
import com.google.guava.model.player.TrackFormat;
import com.google.guava.model.player.TrackSelected;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.Core;
import com.google.guava.utility.DialogDrawables;
import com.google.guava.utility.HashUtil;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.SubtitleFiles;
import com.google.guava.utility.SystemUiFlags;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import app.database.PlayerLogDatabase;
import app.media.player.dialog.TrackMenu;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Playback starts only through setPlayWhenReady(true): the ad callbacks, the track menu and the
 * subtitle reload call it, while loadSource is first called with play set to false.
 */
public class MoviePlayer extends BaseActivity {

    /**
     * Created once in onCreate and released in releasePlayer, and again at destroy for the ways
     * out that finish without it; the pause in onPause still calls it after a release.
     */
    private SimpleExoPlayer player;
    /**
     * Used only to show trackMenu from the settings item.
     */
    private FragmentManager fragmentManager;

    /**
     * Supplies the drive, ads and API access config, the resources for track names and the context
     * for error toasts.
     */
    private Init initData;
    private View decorView;
    /**
     * Shown while the player buffers and while an ad loads, and hidden when the player is ready or
     * the ad path ends.
     */
    private LoadingView loadingIndicator;

    /**
     * Shared by the player and applyTrackSelection; applyTracks reads its current mapped track
     * info to list the choices.
     */
    private DefaultTrackSelector trackSelector;
    private DefaultTrackNameProvider trackNameFormatter;

    private Gson gson = new Gson();
    /**
     * Parsed from streamJson, which is kept as raw text so the cast item can pass it on unchanged.
     */
    private Stream stream;
    private String streamJson;

    /**
     * Built once by loadSource and reused on later calls; adding a local subtitle wraps it in a
     * MergingMediaSource, so each further subtitle wraps the merged source again.
     */
    private MediaSource mediaSource;
    /**
     * Resume positions are stored and read under stream.imdb.
     */
    private PlayerLogDatabase resumeStore;
    /**
     * Its header list is added to HTTP requests only when the stream carries cookies.
     */
    private DriveConfig driveConfig;
    private TrackMenu trackMenu;
    /**
     * Used only to test whether a selected Format is a subtitle format in applyTracks.
     */
    private SubtitleDecoderFactory subtitleFilter;
    /**
     * Cleared and rebuilt on every track change; the track group arrays it holds are the ones
     * applyTrackSelection's overrides refer to.
     */
    private ListTrackFormat trackList = new ListTrackFormat();
    /**
     * Read once when the activity is constructed, so subtitle files added later are not offered
     * until the activity is opened again.
     */
    private File[] localSubtitleFiles = SubtitleFiles.localFiles();
    /**
     * Stays false until applyTracks has run once; until then the settings item does nothing.
     */
    private boolean tracksLoaded = false;
    private boolean castEnabled = false;

    /**
     * At most one of these two is set, matching the ad type; both are destroyed in onDestroy.
     */
    private com.google.android.gms.ads.reward.RewardedVideoAd admobRewardedAd;
    private RewardedVideoAd facebookRewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        // Keeps the screen awake for the whole time the activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initData = new Init(this);
        resumeStore = new PlayerLogDatabase(this);

        decorView = getWindow().getDecorView();
        // Reapplied in onResume and whenever focus returns, as the immersive flags can be cleared
        // while the activity is shown.
        decorView.setSystemUiVisibility(SystemUiFlags.immersive());

        // Loaded at start so an interstitial can be ready when home or back is pressed.
        adManager.loadInterstitial();

        driveConfig = initData.config.getDriveConfig();

        PlayerView playerView = findViewById(R.id.player_view);

        Toolbar toolbar = findViewById(R.id.playerToolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        AppCompatImageView loadingImage = findViewById(R.id.loadingIndicator);
        loadingIndicator = new LoadingView(loadingImage);

        // The DEFAULT factory is used only as a format check, not to decode anything.
        subtitleFilter = SubtitleDecoderFactory.DEFAULT;
        fragmentManager = getSupportFragmentManager();
        trackNameFormatter = new DefaultTrackNameProvider(initData.resources);

        AdaptiveTrackSelection.Factory videoTrackFactory = new AdaptiveTrackSelection.Factory();
        // With the adaptive factory, video quality can change with bandwidth until
        // applyTrackSelection sets an override.
        trackSelector = new DefaultTrackSelector(this, videoTrackFactory);

        DefaultLoadControl loadControl = new DefaultLoadControl();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);

        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this, renderersFactory);
        builder.setLoadControl(loadControl);
        builder.setTrackSelector(trackSelector);

        // Built before the track menu and the listener so their callbacks find a non-null player.
        player = builder.build();

        // A selection goes to applyTrackSelection; onPlay resumes playback that the settings item
        // paused.
        trackMenu = TrackMenu.create(new TrackMenu.Listener() {
            @Override
            public void onTrackSelected(TrackSelected trackSelected) {
                applyTrackSelection(trackSelected);
            }

            @Override
            public void onPlay() {
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
            }
        });

        playerView.requestFocus();
        playerView.setPlayer(player);

        // Attached before any source is prepared, so the first onTracksChanged reaches
        // applyTracks.
        attachPlayerListener();

        Intent intent = getIntent();

        streamJson = intent.getStringExtra("stream");

        // A missing or empty extra ends the activity; the player built above is released in
        // onDestroy.
        if (streamJson == null || streamJson.isEmpty()) {
            finish();
            return;
        }

        stream = gson.fromJson(streamJson, Stream.class);

        // Covers JSON input that yields no object.
        if (stream == null) {
            finish();
            return;
        }

        castEnabled = intent.getBooleanExtra("cast", false);

        toolbar.setTitle(stream.title);

        // Without a network neither the source nor the ads are set up, so the activity stays open
        // with an idle player.
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }

        // Prepares paused at the saved position; a position of zero means loadSource does no seek.
        loadSource(false, resumeStore.getPosition(stream.imdb));

        // Runs after loadSource so each ad callback that starts playback finds a prepared player.
        setupAds();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.player, menu);

        MenuItem castButton = menu.findItem(R.id.player_menu_cast);

        // The item is made visible only when the intent asked for casting; otherwise it stays as
        // the menu resource sets it.
        if (castButton != null && castEnabled) {
            castButton.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        switch (itemId) {

            case android.R.id.home: {

                // Release and finish run only through showInterstitial, which is told whether an
                // interstitial was just shown.
                adManager.showInterstitial(showInterstitial(), () -> {
                    releasePlayer();
                    finish();
                });

                return true;

            }

            case R.id.player_menu_cast: {

                // Release saves the resume position before the cast activity starts, and the raw
                // streamJson is handed on as the same extra.
                releasePlayer();
                finish();

                Intent intent = new Intent(this, MovieCastPlayer.class);
                intent.putExtra("stream", streamJson);
                startActivity(intent);

                return true;

            }

            case R.id.player_menu_settings: {

                // Playback is paused before the menu opens; the menu's onPlay or a track choice
                // starts it again.
                if (tracksLoaded) {

                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }

                    adManager.tryShowInterstitial(showInterstitial());

                    // Any exception from show is swallowed, so the menu does not appear and
                    // playback stays paused.
                    try {

                        trackMenu.show(fragmentManager, "");

                    } catch (Exception e) {
                        // ignored
                    }

                }

                return true;

            }
            default:
                break;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {

        // Same exit path as the home button: releasing and finishing wait for the interstitial
        // step.
        adManager.showInterstitial(showInterstitial(), () -> {
            releasePlayer();
            finish();
        });

    }

    @Override
    public void onDestroy() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onDestroy();

        // Frees whichever rewarded ad object setupAds created.
        if (admobRewardedAd != null) {
            admobRewardedAd.destroy(this);
        }

        if (facebookRewardedAd != null) {
            facebookRewardedAd.destroy();
        }

        // Exit in the ad dialog, a playback error and a source that cannot be opened finish
        // without releasePlayer; releasing a released player does nothing.
        player.release();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            decorView.setSystemUiVisibility(SystemUiFlags.immersive());
        }

    }

    @Override
    public void onResume() {

        super.onResume();

        // Reapplies immersive mode on return, and resumes the rewarded ad object if there is one.
        decorView.setSystemUiVisibility(SystemUiFlags.immersive());

        if (admobRewardedAd != null) {
            admobRewardedAd.resume(this);
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // Pauses playback whenever the activity leaves the foreground, including during an ad or
        // dialog.
        player.setPlayWhenReady(false);

        if (admobRewardedAd != null) {
            admobRewardedAd.pause(this);
        }

    }

    /**
     * Picks the ad path by adManager.getAdType(): 0 uses the gms RewardedVideoAd, 1 the
     * com.facebook.ads RewardedVideoAd, 2 UnityAds, and any other value plays at once. Each path
     * starts playback when its ad closes, fails or is missing. For type 2, readiness is checked
     * once, 3000 ms after the listener is added.
     */
    private void setupAds() {

        loadingIndicator.show();

        if (adManager.getAdType() == 0) {

            admobRewardedAd = adManager.getRewardedAd();

            if (admobRewardedAd != null) {

                admobRewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdOpened() {
                        // Pauses the stream while the ad is on screen; onRewardedVideoAdClosed
                        // starts it again.
                        player.setPlayWhenReady(false);
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {

                        // A failed load must still start playback, since the stream was prepared
                        // paused.
                        loadingIndicator.hide();
                        player.setPlayWhenReady(true);

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        player.setPlayWhenReady(true);
                    }

                    @Override
                    public void onRewardedVideoAdLoaded() {

                        loadingIndicator.hide();

                        // With adDialog set, the ad is shown only after Continue in
                        // showConfirmDialog; Exit finishes the activity instead.
                        if (initData.config.getAdsConfig().adDialog) {
                            showConfirmDialog(() -> admobRewardedAd.show());
                        } else {
                            admobRewardedAd.show();
                        }

                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                    }

                });

                // The load starts after the listener is set, so its callbacks are not missed.
                adManager.loadRewardedVideo(admobRewardedAd);

            } else {
                // No ad object: hide the indicator and play now.
                loadingIndicator.hide();
                player.setPlayWhenReady(true);
            }

        } else if (adManager.getAdType() == 1) {

            facebookRewardedAd = adManager.getFacebookRewardedVideo();

            if (facebookRewardedAd != null) {

                facebookRewardedAd.setAdListener(new RewardedVideoAdListener() {

                    @Override
                    public void onAdLoaded(Ad ad) {

                        // The loading indicator stays up here; it is hidden only on close or
                        // error.
                        if (initData.config.getAdsConfig().adDialog) {
                            showConfirmDialog(() -> facebookRewardedAd.show());
                        } else {
                            facebookRewardedAd.show();
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        loadingIndicator.hide();
                        player.setPlayWhenReady(true);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadingIndicator.hide();
                        player.setPlayWhenReady(true);
                    }

                });

                facebookRewardedAd.loadAd();

            } else {
                loadingIndicator.hide();
                player.setPlayWhenReady(true);
            }

        } else if (adManager.getAdType() == 2) {

            // UnityAds is initialised with the app id and test mode from the Unity config before
            // the listener is added.
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);

            UnityAds.addListener(new IUnityAdsExtendedListener() {
                @Override
                public void onUnityAdsReady(String placementId) {
                }

                @Override
                public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
                }

                @Override
                public void onUnityAdsStart(String placementId) {
                }

                @Override
                public void onUnityAdsClick(String placementId) {
                }

                @Override
                public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

                    // When viewing a video is complete, start the play
                    if (placementId.equals(adManager.getUnityConfig().videoId)) {
                        player.setPlayWhenReady(true);
                    }

                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                    // Any UnityAds error starts playback, so the stream is not left paused.
                    player.setPlayWhenReady(true);
                }

            });

            // After a fixed 3000 ms wait the video is shown if ready, otherwise playback starts;
            // there is no second check.
            new Handler().postDelayed(() -> {

                loadingIndicator.hide();

                if (UnityAds.isReady(adManager.getUnityConfig().videoId)) {

                    if (initData.config.getAdsConfig().adDialog) {
                        showConfirmDialog(() -> UnityAds.show(MoviePlayer.this, adManager.getUnityConfig().videoId));
                    } else {
                        UnityAds.show(MoviePlayer.this, adManager.getUnityConfig().videoId);
                    }

                } else {
                    player.setPlayWhenReady(true);
                }

            }, 3000);

        } else {
            player.setPlayWhenReady(true);
        }

    }

    /**
     * Pauses, then stores the resume position while the player still holds it, before stop and
     * release.
     */
    private void releasePlayer() {

        player.setPlayWhenReady(false);

        saveResumePosition();

        player.stop();
        player.release();

    }

    /**
     * A new bandwidth meter and factory per call, with 50000 ms connect and read timeouts and
     * cross-protocol redirects allowed; loadSource adds headers to its default request properties.
     */
    private DefaultHttpDataSourceFactory createHttpFactory() {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();

        return new DefaultHttpDataSourceFactory(
                AppUtils.defaultUserAgent(this),
                bandwidthMeter,
                50000,
                50000,
                true
        );

    }

    private void attachPlayerListener() {

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // Every track change rebuilds the menu's lists from the new selections.
                applyTracks(trackSelections);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // Buffering shows the indicator and ready hides it; other states leave it as is.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        loadingIndicator.show();
                        break;
                    case Player.STATE_READY:
                        loadingIndicator.hide();
                        break;
                    case Player.STATE_ENDED:
                        // At the end playback pauses and rewinds, so the position is 0 and
                        // saveResumePosition stores nothing, leaving any earlier saved position in
                        // place.
                        player.setPlayWhenReady(false);
                        player.seekTo(0);
                        break;
                    default:
                        // Unused
                }

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                // Shows the error, keeps the position for the next start and finishes; the player
                // itself is released in onDestroy.
                AppUtils.showToast(initData.context, String.format(MessageStrings.errorFormat, e.getMessage()));
                saveResumePosition();
                finish();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

        });

    }

    /**
     * Stores only a positive position with a non-null imdb key. For example, at 0 ms nothing is
     * written; at 95000 ms, 95000 is saved under that key.
     */
    private void saveResumePosition() {

        if (player != null) {

            if (player.getCurrentPosition() > 0 && stream.imdb != null) {
                resumeStore.savePosition(stream.imdb, player.getCurrentPosition());
            }

        }

    }

    /**
     * Returns true only when Unity ads are used and the interstitial placement is ready, showing
     * it here; otherwise it requests a load for a later call and returns false. The result tells
     * adManager whether an interstitial was just shown.
     */
    private boolean showInterstitial() {

        if (adManager.usesUnityAds()) {

            if (UnityAds.isReady(adManager.getUnityConfig().interstitialId)) {
                UnityAds.show(this, adManager.getUnityConfig().interstitialId);
                return true;
            } else {
                UnityAds.load(adManager.getUnityConfig().interstitialId);
            }

        }

        return false;

    }

    private void applyTrackSelection(TrackSelected trackSelected) {

        // A fresh builder each time, so overrides from earlier choices are not carried into the
        // new parameters.
        DefaultTrackSelector.ParametersBuilder parameters = new DefaultTrackSelector.ParametersBuilder(this);

        TrackFormat videoFormat = trackSelected.trackFormatVideo;

        // Video and audio overrides apply only when the list exists and the chosen entry came from
        // a track group, which gave it an override.
        if (videoFormat != null && trackList.listVideo != null && videoFormat.selectionOverride != null) {
            parameters.setSelectionOverride(videoFormat.rendererIndex, trackList.trackGroupsVideo, videoFormat.selectionOverride);
        }

        TrackFormat audioFormat = trackSelected.trackFormatAudio;

        if (audioFormat != null && trackList.listAudio != null && audioFormat.selectionOverride != null) {
            parameters.setSelectionOverride(audioFormat.rendererIndex, trackList.trackGroupsAudio, audioFormat.selectionOverride);
        }

        TrackFormat textFormat = trackSelected.trackFormatText;

        if (textFormat != null) {

            // update is set only on the local file entries that applyTracks adds from
            // localSubtitleFiles.
            if (textFormat.update) {

                if (mediaSource != null) {

                    Uri localUri = SubtitleFiles.toUri(textFormat.filename);

                    if (localUri != null) {

                        FileDataSource localFileSource = openFileSource(localUri);

                        if (localFileSource != null && localFileSource.getUri() != null) {

                            // Renderer 2 is the one applyTracks reads as the text renderer.
                            parameters.setRendererDisabled(2, false);

                            trackSelector.setParameters(parameters);

                            DataSource.Factory localFactory = () -> localFileSource;

                            // The file name goes in as the label and "localsub" as the language;
                            // applyTracks uses that language to spot the merged track and its
                            // label as its id.
                            Format subtitleFormat = Format.createTextContainerFormat("4", textFormat.filename, MimeTypes.APPLICATION_SUBRIP, MimeTypes.APPLICATION_SUBRIP, "", Format.NO_VALUE, Format.NO_VALUE, 0, "localsub");

                            SingleSampleMediaSource textSource = new SingleSampleMediaSource.Factory(localFactory).createMediaSource(localUri, subtitleFormat, C.TIME_UNSET);

                            // Adds the subtitle file as a side-loaded track beside the current
                            // source.
                            mediaSource = new MergingMediaSource(mediaSource, textSource);

                            // Prepares the merged source and plays; position 0 means no seek, and
                            // prepare does not reset the position, so playback continues from
                            // where it was.
                            loadSource(true, 0);

                            // Skips the steps below: the parameters are already set and loadSource
                            // has started playback. If the file could not be opened, those steps
                            // run without the subtitle.
                            return;

                        }

                    }

                }

            } else {

                // The "None" entry has neither an override nor a file name, so choosing it turns
                // off renderer 2.
                if (textFormat.selectionOverride == null && textFormat.filename == null) {
                    parameters.setRendererDisabled(2, true);
                } else if (textFormat.selectionOverride != null) {
                    parameters.setRendererDisabled(2, false);
                    parameters.setSelectionOverride(textFormat.rendererIndex, trackList.trackGroupsText, textFormat.selectionOverride);
                }

            }

        }

        // Applies the video, audio and text choices together, then resumes the playback paused for
        // the menu.
        trackSelector.setParameters(parameters);

        if (player != null) {
            player.setPlayWhenReady(true);
        }

    }

    /**
     * Clears trackList, adds the "None" text entry, records the ids of the playing video, audio
     * and text formats, then lists every format of renderers 0 to 2 as video, audio and text
     * choices, marking the playing ones. Video entries are sorted; local subtitle files are
     * appended last.
     */
    private void applyTracks(TrackSelectionArray trackSelections) {

        trackList.clear();

        // Option that turns subtitles off
        TrackFormat offText = new TrackFormat();
        offText.title = "None";
        offText.formatType = C.TRACK_TYPE_TEXT;

        trackList.listText.add(offText);

        if (trackSelections.length > 0) {

            for (int i = 0; i < trackSelections.length; i++) {

                ExoTrackSelection trackSelection = (ExoTrackSelection) trackSelections.get(i);

                if (trackSelection != null) {

                    Format selectedFormat = trackSelection.getSelectedFormat();

                    // Only formats with both an id and a MIME type are recorded, matching the
                    // filter used when listing choices below.
                    if (selectedFormat.id != null && selectedFormat.sampleMimeType != null) {

                        switch (MimeTypes.getTrackType(selectedFormat.sampleMimeType)) {
                            case C.TRACK_TYPE_AUDIO:
                                trackList.currentAudioId = selectedFormat.id;
                                break;
                            case C.TRACK_TYPE_VIDEO:
                                trackList.currentVideoId = selectedFormat.id;
                                break;
                            default:
                                // Unused
                        }

                        if (subtitleFilter.supportsFormat(selectedFormat)) {

                            // Local subtitles are identified by their label
                            if (selectedFormat.language != null && selectedFormat.language.equals("localsub") && selectedFormat.label != null) {
                                // A merged local subtitle is recorded by its label, which is its
                                // file name, so the match below and the file filter further on use
                                // the same value.
                                trackList.currentTextId = selectedFormat.label;
                            } else {
                                trackList.currentTextId = selectedFormat.id;
                            }

                        }

                    }

                }

            }

        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo != null) {

            // Use a map to filter duplicates and order by resolution/bitrate
            Map<Integer, TrackFormat> videoResolutions = new TreeMap<>();

            for (int i = 0; i < 3; i++) {

                TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(i);

                if (rendererTrackGroups.length > 0) {

                    if (i == 0) {
                        trackList.trackGroupsVideo = rendererTrackGroups;
                    }

                    if (i == 1) {
                        trackList.trackGroupsAudio = rendererTrackGroups;
                    }

                    if (i == 2) {
                        trackList.trackGroupsText = rendererTrackGroups;
                    }

                    for (int j = 0; j < rendererTrackGroups.length; j++) {

                        TrackGroup trackGroup = rendererTrackGroups.get(j);

                        if (trackGroup != null && trackGroup.length > 0) {

                            for (int k = 0; k < trackGroup.length; k++) {

                                Format format = trackGroup.getFormat(k);

                                if (format != null && format.id != null && format.sampleMimeType != null) {

                                    TrackFormat trackFormat = new TrackFormat();
                                    trackFormat.rendererIndex = i;
                                    // The override records group j and track k within this
                                    // renderer's groups, which is what applyTrackSelection passes
                                    // back.
                                    trackFormat.selectionOverride = new DefaultTrackSelector.SelectionOverride(j, k);

                                    if (i == 0) {

                                        trackFormat.formatType = C.TRACK_TYPE_VIDEO;

                                        // With source 1 the format id is read as a number and
                                        // turned into a resolution; for example, if
                                        // itagToResolution returns 720, the title reads "720P ("
                                        // plus the track name plus ")".
                                        if (stream.source == 1) {

                                            int resolution = AppUtils.itagToResolution(AppUtils.safeParseInt(format.id));

                                            if (resolution > 0) {
                                                trackFormat.title = resolution + "P" + " (" + trackNameFormatter.getTrackName(format) + ")";
                                            } else {
                                                trackFormat.title = trackNameFormatter.getTrackName(format);
                                            }

                                        } else {
                                            trackFormat.title = trackNameFormatter.getTrackName(format);
                                        }

                                        if (trackList.currentVideoId != null && trackList.currentVideoId.equals(format.id)) {
                                            trackFormat.selected = true;
                                        }

                                        if (format.width > 0) {
                                            // The key is width plus track index, e.g. two
                                            // 1280-wide tracks at k 0 and 1 get keys 1280 and
                                            // 1281; a format without width is keyed by bitrate.
                                            videoResolutions.put(format.width + k, trackFormat);
                                        } else {
                                            videoResolutions.put(format.bitrate, trackFormat);
                                        }

                                    }

                                    if (i == 1) {

                                        trackFormat.formatType = C.TRACK_TYPE_AUDIO;
                                        trackFormat.title = trackNameFormatter.getTrackName(format);

                                        if (trackList.currentAudioId != null && trackList.currentAudioId.equals(format.id)) {
                                            trackFormat.selected = true;
                                        }

                                        trackList.listAudio.add(trackFormat);

                                    }

                                    if (i == 2) {

                                        trackFormat.formatType = C.TRACK_TYPE_TEXT;

                                        // Handle local subtitles differently since they are created with MergingMediaSource
                                        if (format.label != null && format.language != null && format.language.equals("localsub")) {

                                            // The label carries the file name given in
                                            // applyTrackSelection, so the title comes from the
                                            // file name.
                                            trackFormat.filename = format.label;
                                            trackFormat.title = SubtitleFiles.displayName(trackFormat.filename);

                                            // Label is the unique track ID for local subtitles
                                            if (trackList.currentTextId != null && trackList.currentTextId.equals(format.label)) {
                                                trackFormat.selected = true;
                                            }

                                        } else {

                                            trackFormat.title = trackNameFormatter.getTrackName(format);

                                            if (trackList.currentTextId != null && trackList.currentTextId.equals(format.id)) {
                                                trackFormat.selected = true;
                                            }

                                        }

                                        trackList.listText.add(trackFormat);

                                    }

                                }

                            }

                        }

                    }

                }

            }

            if (videoResolutions.size() > 0) {

                // Copies the video entries in ascending key order into the menu's video list.
                for (Map.Entry<Integer, TrackFormat> entry : videoResolutions.entrySet()) {
                    TrackFormat format = entry.getValue();
                    trackList.listVideo.add(format);
                }

            }

            // Offer the local subtitle files, except the current one
            if (localSubtitleFiles != null && localSubtitleFiles.length > 0) {

                for (File localFile : localSubtitleFiles) {

                    String localFileName = localFile.getName();

                    // The file already playing as the current text track is left out, since it
                    // already appears from the track groups with its override.
                    if (!localFileName.equals(trackList.currentTextId)) {

                        TrackFormat localFormat = new TrackFormat();
                        localFormat.title = SubtitleFiles.displayName(localFileName);
                        localFormat.formatType = C.TRACK_TYPE_TEXT;
                        localFormat.rendererIndex = 2;
                        localFormat.filename = localFileName;
                        // update marks the entry so applyTrackSelection merges the file instead of
                        // setting an override.
                        localFormat.update = true;

                        trackList.listText.add(localFormat);

                    }

                }

            }

        }

        // Hands the rebuilt lists to the menu, then enables the settings item.
        trackMenu.setTracks(trackList);

        tracksLoaded = true;

    }

    /**
     * Builds mediaSource only on the first call and reuses it afterwards, then prepares the
     * player, plays if asked and seeks when position is non-zero. Any failure to build a source
     * shows a toast and finishes.
     */
    private void loadSource(boolean play, long position) {

        if (mediaSource == null) {

            // Local URLs are read through a FileDataSource opened here; any other URL goes over
            // HTTP.
            boolean isLocalSource = stream.url.startsWith("file://") || stream.url.startsWith("content://");

            Uri uri = Uri.parse(stream.url);

            if (isLocalSource) {

                FileDataSource localFileSource = openFileSource(uri);

                if (localFileSource == null) {
                    AppUtils.showToast(this, String.format(MessageStrings.errorFormat, "FileDataSource null"));
                    finish();
                    return;
                }

                if (localFileSource.getUri() == null) {
                    AppUtils.showToast(this, String.format(MessageStrings.errorFormat, "FileDataSource get uri null"));
                    finish();
                    return;
                }

                // The factory hands out the same already-opened source on each call.
                DataSource.Factory localFactory = () -> localFileSource;

                // Stream types: 0 progressive, 1 DASH, 2 HLS
                switch (stream.type) {

                    case 2:
                        HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(localFactory);
                        mediaSource = hlsFactory.createMediaSource(localFileSource.getUri());
                        break;
                    case 1:
                        DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(localFactory);
                        mediaSource = dashFactory.createMediaSource(localFileSource.getUri());
                        break;
                    case 0:
                        com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory otherFactory = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(localFactory);
                        mediaSource = otherFactory.createMediaSource(localFileSource.getUri());
                        break;
                    // An unknown type leaves mediaSource null, which the check below turns into a
                    // toast and finish.
                    default:
                        // Unused
                }

            } else {

                // Create an HTTP data source factory
                HttpDataSource.Factory httpFactory = createHttpFactory();

                // Cookie and the drive headers are set only when the stream has cookies; each
                // header entry is split on the literal "0000" into a name and a value.
                if (stream.cookies != null) {

                    HttpDataSource.RequestProperties requestProperties = httpFactory.getDefaultRequestProperties();
                    requestProperties.set("Cookie", stream.cookies);

                    for (String header : driveConfig.header) {
                        String[] keyValue = header.split("0000");
                        requestProperties.set(keyValue[0], keyValue[1]);
                    }

                }

                // Add client auth headers
                if (HashUtil.matches(initData.config.getApiAccess(), stream.url)) {

                    HttpDataSource.RequestProperties requestProperties = httpFactory.getDefaultRequestProperties();

                    Auth auth = new Auth();
                    auth.client = this.getPackageName();
                    // Time is in whole seconds since the epoch, the same value sent in
                    // X-Client-Time and signed in the JSON.
                    auth.time = String.valueOf(System.currentTimeMillis() / 1000);
                    auth.cyrose_version = AppUtils.cyroseVersion;

                    // The signature covers the Gson JSON of the auth object, so the client, time
                    // and version headers must carry the same values.
                    requestProperties.set("X-Client-Signature", Core.signature(this, gson.toJson(auth)));
                    requestProperties.set("X-Client-Name", auth.client);
                    requestProperties.set("X-Client-Time", auth.time);
                    requestProperties.set("X-Client-Version", String.valueOf(auth.cyrose_version));

                }

                switch (stream.type) {

                    case 2:
                        HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(httpFactory);
                        mediaSource = hlsFactory.createMediaSource(uri);
                        break;
                    case 1:
                        DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(httpFactory);
                        mediaSource = dashFactory.createMediaSource(uri);
                        break;
                    case 0:
                        com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory otherFactory = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(httpFactory);
                        mediaSource = otherFactory.createMediaSource(uri);
                        break;
                    default:
                        // Unused
                }

            }

        }

        if (mediaSource == null) {

            AppUtils.showToast(this, String.format(MessageStrings.errorFormat, "mediaSource null"));
            finish();

            return;

        }

        // Prepared without resetting position or state, so the later seek sets the start point.
        player.prepare(mediaSource, false, false);

        if (play) {
            player.setPlayWhenReady(true);
        }

        if (position != 0) {
            player.seekTo(position);
        }

    }

    /**
     * Returns a source that is already open, or null when opening fails; callers also check getUri
     * before using it.
     */
    private FileDataSource openFileSource(Uri uri) {

        try {

            DataSpec dataSpec = new DataSpec(uri);

            FileDataSource localFileSource = new FileDataSource();
            localFileSource.open(dataSpec);

            return localFileSource;

        } catch (FileDataSource.FileDataSourceException e) {
            return null;
        }

    }

    /**
     * A dialog that only its buttons can close: it is not cancelable, consumes every key including
     * back, and ignores outside touches. Exit finishes the activity; Continue dismisses it and
     * then runs the action.
     */
    private void showConfirmDialog(ConfirmAction confirmAction) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.PlayerDialog);

        alert.setTitle(MessageStrings.adDialogTitle);
        alert.setCancelable(false);

        alert.setOnKeyListener((dialog, keyCode, event) -> true);
        alert.setNegativeButton(MessageStrings.exitLabel, (dialog, which) -> finish());
        alert.setPositiveButton(MessageStrings.continueLabel, (dialog, which) -> {

            dialog.dismiss();

            confirmAction.onConfirm();

        });

        AlertDialog dialog = alert.create();

        Window window = dialog.getWindow();

        if (window != null) {
            window.setBackgroundDrawable(DialogDrawables.background());
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Action run after Continue, used to show the loaded rewarded ad.
     */
    private interface ConfirmAction {
        void onConfirm();
    }

}
