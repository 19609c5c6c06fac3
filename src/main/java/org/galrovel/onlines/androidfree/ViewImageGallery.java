/*
 * Shows one image full-screen with pinch zoom and lets the user save it to DCIM through
 * DownloadManager or open the system downloads list. onCreate parses the JSON "imageDetail" intent
 * extra with Gson, then loadImage fetches the bitmap with AndroidNetworking and hands it to the
 * zoomable view along with any zoom state restored from the saved bundle. onSaveInstanceState
 * writes that state under the same "ImageViewState" key that onCreate reads. Immersive system UI
 * flags are reapplied in onCreate, onResume and whenever the window regains focus. Back presses go
 * through the interstitial ad flow before the activity finishes.
 */
package org.galrovel.onlines.androidfree;

import com.androidnetworking.common.ANRequest;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.Gson;
import com.google.guava.model.imdb.ImageDetail;
import com.google.guava.model.main.Init;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.BaseActivity;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.SystemUiFlags;
import com.unity3d.ads.UnityAds;

import java.io.File;

public class ViewImageGallery extends BaseActivity {

    /**
     * Parsed from the intent extra in onCreate. Its url feeds both loadImage and downloadImage,
     * and its id gives the saved file name.
     */
    private ImageDetail imageDetail;
    /**
     * Wraps the loading image found in onCreate, and is shown before the bitmap request and hidden
     * in both of its callbacks.
     */
    private LoadingView progressHelper;
    private SubsamplingScaleImageView imageView;
    /** The zoom and position saved before the screen was re-created, applied to the image. */
    private ImageViewState savedState;
    /**
     * Supplies the string resources for the download description and the activity used for the
     * exit transition.
     */
    private Init appInit;
    /**
     * Cached in onCreate so that onResume and onWindowFocusChanged can reapply the immersive flags
     * without looking it up again.
     */
    private View decorView;

    /**
     * With no network it returns before showing the spinner or sending a request, so the view
     * stays empty.
     */
    private void loadImage() {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        progressHelper.show();
        ANRequest.GetRequestBuilder anRequest = AndroidNetworking.get(imageDetail.url);
        anRequest.setUserAgent(AppUtils.defaultUserAgent(this));
        // Both callbacks hide the spinner, so it never stays on screen after the request ends,
        // whether it succeeds or fails.
        anRequest.build().getAsBitmap(new BitmapRequestListener() {

            @Override
            public void onResponse(Bitmap imgData) {
                progressHelper.hide();
                if (imgData != null) {
                    try {
                        // savedState is null on a first launch, so the image opens at its default
                        // scale; after a re-creation it restores the earlier zoom and center.
                        imageView.setImage(ImageSource.bitmap(imgData), savedState);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onError(ANError error) {
                progressHelper.hide();
            }
        });
    }

    /**
     * Saves imageDetail.url into DCIM under a name taken from imageDetail.id. Every early return
     * shows a toast first, except a missing DownloadManager service, which ends silently; a
     * failing enqueue shows its error.
     */
    private void downloadImage() {

        // Only a single missing folder level is created, because mkdir does not create parent
        // directories.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!folder.exists()) {
            if (!folder.mkdir()) {
                AppUtils.showToast(ViewImageGallery.this, String.format(MessageStrings.folderCreateFailed, folder.getAbsolutePath()));
                return;
            }
        }
        String downloadFileName;
        // The file name comes from the last slash-separated part of id; for example, an id of
        // "a/b/c" gives "c.jpg".
        String[] filePaths = imageDetail.id.split("/");

        // Used only when split returns an empty array, as it does for an id that consists only of
        // slashes.
        downloadFileName = imageDetail.id + ".jpg";

        if (filePaths.length > 0) {
            // get file name
            downloadFileName = filePaths[filePaths.length - 1] + ".jpg";
        }

        File file = new File(folder + "/" + downloadFileName);

        // An existing file with the same name is removed first. If it can't be removed, the
        // download is not started.
        if (file.exists()) {
            if (file.delete()) {
                // success
            } else {
                AppUtils.showToast(ViewImageGallery.this, String.format(MessageStrings.fileDeleteFailed, downloadFileName, folder.getAbsolutePath()));
                return;
            }
        }

        // Checked before the system service is fetched, so a disabled DownloadManager ends with a
        // toast and no request is made.
        if (!AppUtils.isDownloadManagerEnabled(this)) {
            AppUtils.showToast(this, MessageStrings.downloadManagerDisabled);
            return;
        }

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        String mimeType = "image/jpg";

        Uri uri = Uri.parse(imageDetail.url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Both mobile and Wi-Fi networks are allowed, but roaming is not.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);

        request.setTitle(downloadFileName);
        request.setMimeType(mimeType);

        String description = downloadFileName + " " + appInit.resources.getString(R.string.text_downloads);
        request.setDescription(description);
        request.setVisibleInDownloadsUi(true);

        // The notification that stays up after completion is requested only on Android Q and
        // later; older versions keep the default visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        request.allowScanningByMediaScanner();

        // Uses the same DCIM folder and name as the existence check above, so the deleted file and
        // the download target are the same path.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, "/" + downloadFileName);
        if (downloadManager != null) {
            try {
                downloadManager.enqueue(request);
                AppUtils.showToast(ViewImageGallery.this, String.format(MessageStrings.downloadStarted, downloadFileName));
            } catch (Exception exception) {
                AppUtils.showToast(ViewImageGallery.this, String.format(MessageStrings.errorFormat, exception.getMessage()));
            }
        }
    }

    /**
     * Returns true only when the Unity interstitial was ready and has been shown. Otherwise it
     * starts a load for the next attempt and returns false, and it also returns false when Unity
     * ads are not in use.
     */
    private boolean showInterstitialAd() {
        if (adManager.usesUnityAds()) {
            if (UnityAds.isReady(adManager.getUnityConfig().interstitialId)) {
                UnityAds.show(this, adManager.getUnityConfig().interstitialId);
                return true;
            }
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // finish and the exit transition run inside the callback given to adManager, together with
        // whether an ad was shown.
        adManager.showInterstitial(showInterstitialAd(), () -> {
            finish();
            AppUtils.applyTransitionExit(appInit.activity);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);

        // The decor view is kept for later calls, because the immersive flags have to be set again
        // after focus or resume changes.
        decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(SystemUiFlags.immersive());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        appInit = new Init(this);
        Gson gson = new Gson();

        imageView = findViewById(R.id.imageView);
        // Only a re-created activity has a bundle; the state stays null when the image had no
        // state at save time.
        if (savedInstanceState != null) {
            savedState = (ImageViewState) savedInstanceState.getSerializable("ImageViewState");
        }

        ImageView imgLoading = findViewById(R.id.img_loading);
        // Brought to the front so that the spinner is drawn above the zoomable image view.
        imgLoading.bringToFront();
        progressHelper = new LoadingView(imgLoading);

        Intent intent = getIntent();
        String intentData = intent.getStringExtra("imageDetail");
        if (intentData == null || intentData.isEmpty()) {
            finish();
        }
        try {
            // Parsing, loading and setting the title share one try block, so malformed JSON or a
            // missing caption ends the activity.
            imageDetail = gson.fromJson(intentData, ImageDetail.class);
            loadImage();
            toolbar.setTitle(imageDetail.caption);
        } catch (Exception e) {
            finish();
        }
        // The interstitial is loaded up front so that a later back press or showInterstitialAd
        // call can find it ready.
        adManager.loadInterstitial();
        if (adManager.usesUnityAds()) {
            UnityAds.initialize(this, adManager.getUnityConfig().appId, adManager.getUnityConfig().testMode);
            UnityAds.load(adManager.getUnityConfig().interstitialId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_gallery, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The download item saves the image, and the other item opens the system downloads screen.
        if (id == R.id.action_download_libs) {
            downloadImage();
            return true;
        } else if (id == R.id.action_downloaded_libs) {
            try {
                Intent intent = new Intent();
                intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                startActivity(intent);
                AppUtils.applyTransitionEnter(this);
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        decorView.setSystemUiVisibility(SystemUiFlags.immersive());
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The state is null before an image has been set, and in that case no key is written.
        ImageViewState state = imageView.getState();
        if (state != null) {
            savedInstanceState.putSerializable("ImageViewState", imageView.getState());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs or system panels, which can clear the immersive flags, so
        // they are set again here.
        if (hasFocus) {
            decorView.setSystemUiVisibility(SystemUiFlags.immersive());
        }
    }
}
