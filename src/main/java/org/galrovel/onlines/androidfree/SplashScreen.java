/*
 * Runs the startup checks that gate entry to MainPage, each step starting the next from its
 * success callback. After the intro fades, the steps are a network check, an optional notice
 * dialog, the storage permission request, a signed config POST, an optional Play Services provider
 * install, IMDb setup, subtitle folder creation and a subtitle-site probe, then a favorites
 * restore and the launch of MainPage. A failing step stops the chain with showDialog, whose type
 * argument picks a retry button that re-enters the chain at that step. Shared config is read and
 * written through initData.config, while promote and update keep parts of the fetched config.
 */
package org.galrovel.onlines.androidfree;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;

import app.database.FavoriteDatabase;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.guava.model.config.AppConfig;
import com.google.guava.model.config.Promote;
import com.google.guava.model.config.Update;
import com.google.guava.model.main.Init;
import com.google.guava.model.main.Post;
import com.google.guava.utility.AppSetup;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.ApiEndpoints;
import com.google.guava.utility.CookieDecryptor;
import com.google.guava.utility.Core;
import com.google.guava.utility.DialogDrawables;
import com.google.guava.utility.LoadingView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.RequestHelper;
import com.google.guava.utility.SystemUiFlags;

import java.io.File;

import okhttp3.Response;

public class SplashScreen extends AppCompatActivity {
    private View decorView;
    private Gson gson;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results carrying any
     * other code skip the denial check.
     */
    private int permissionRequestCode = 212;
    /**
     * Created in onCreate before any animation listener or dialog can read it; every callback
     * below reaches config, context and activity through it.
     */
    private Init initData;
    /**
     * Set only when the fetched config has a promote section; openMainPage forwards it as JSON.
     */
    private Promote promote;
    /**
     * Holds the update section that ends startup with an open-link dialog.
     */
    private Update update;

    /**
     * Makes sure Movies/subtitle exists on public external storage, creating each level with
     * mkdir, which makes one directory and needs its parent. Only when the subtitle folder exists
     * does the chain go on to the subtitle-site probe; otherwise an exit-only dialog (type 0)
     * names the path that failed.
     */
    private void ensureSubtitleDirectory() {
        File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // A null directory has no path to report, so the message is formatted with an empty
        // string.
        if (moviesDir == null) {
            showDialog(String.format(MessageStrings.storageDirError, ""), 0, null);
            return;
        }
        if (!moviesDir.exists() && !moviesDir.mkdir()) {
            showDialog(String.format(MessageStrings.storageDirError, moviesDir.getAbsolutePath()), 0, null);
            return;
        }
        File subtitleDir = new File(moviesDir.getAbsolutePath() + "/subtitle");
        if (subtitleDir.exists() || subtitleDir.mkdir()) {
            fetchSubsceneConfig();
        } else {
            showDialog(String.format(MessageStrings.storageDirError, subtitleDir.getAbsolutePath()), 0, null);
        }
    }

    /**
     * Updates the security provider through Google Play services and only continues to
     * verifyConfig when that succeeds. Both failure kinds get the same buttons, a retry and a
     * store page link, and differ only in the type number.
     */
    private void checkPlayServices() {
        try {
            com.google.android.gms.security.ProviderInstaller.installIfNeeded(this);
            verifyConfig();
        } catch (GooglePlayServicesRepairableException e) {
            showDialog(MessageStrings.playServicesError, 5, null);
        } catch (GooglePlayServicesNotAvailableException e) {
            showDialog(MessageStrings.playServicesError, 6, null);
        }
    }

    /**
     * Runs last in the chain, on either outcome of the subtitle probe; favorites are restored from
     * their file before MainPage is started.
     */
    private void finishSetup() {
        new FavoriteDatabase(this).restoreFromFile();
        openMainPage();
    }

    // Records whether the subtitle site answers before moving on
    private void fetchSubsceneConfig() {
        // A HEAD request returns status and headers only, which is all this check reads.
        ANRequest.GetRequestBuilder request = AndroidNetworking.head(ApiEndpoints.subsceneHome);
        request.setOkHttpClient(AppUtils.buildShortTimeoutClient());
        request.setUserAgent(AppUtils.defaultUserAgent(this));
        request.doNotCacheResponse();
        request.build().getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                // isSuccessful is true only for 2xx codes, so a redirect or a 404 marks the site
                // unavailable; closing the response releases its connection.
                initData.config.setSubsceneEnabled(response.isSuccessful());
                response.close();
                finishSetup();
            }

            @Override
            public void onError(ANError error) {
                // A network failure also just turns the feature off; on either path setup
                // continues.
                initData.config.setSubsceneEnabled(false);
                finishSetup();
            }
        });
    }

    /**
     * Posts a signed request for the app config, decrypts the reply through CookieDecryptor and
     * routes on its content. An update section ends startup with an open-link dialog; otherwise
     * the config is saved and the chain moves on to checkPlayServices or verifyConfig, chosen by
     * adsConfig.needLogin.
     */
    private void fetchAppConfig() {
        Post request = new Post();
        request.action = 0;
        // The signature is computed over JSON serialized while signature is still unset, then the
        // body is serialized again so it carries the signature; doing these in the other order
        // would sign different text.
        request.signature = Core.signature(this, gson.toJson(request));
        String json = gson.toJson(request);
        ANRequest.PostRequestBuilder post = AndroidNetworking.post(String.format(ApiEndpoints.configUrl, this.getPackageName()));
        post.setOkHttpClient(AppUtils.buildOkHttpClient(this, null));
        post.addHeaders("X-Client-Name", this.getPackageName());
        // Fixed client version; it matches the 1.3.6 label set in onCreate with the dots removed.
        post.addHeaders("X-Client-Version", "136");
        post.setUserAgent(AppUtils.defaultUserAgent(this));
        post.setContentType("application/json");
        post.addStringBody(json);
        post.doNotCacheResponse();
        post.build().getAsOkHttpResponse(new OkHttpResponseListener() {
            @Override
            public void onResponse(Response response) {
                CookieDecryptor.decryptAsync(initData.context, response, configJson -> {
                    // Starts true and is cleared only after the chain has been handed on, so a
                    // null reply, a null parse result or any exception thrown while handling the
                    // config ends in the retry dialog (type 2).
                    boolean showError = true;
                    if (configJson != null) {
                        try {
                            AppConfig appConfig = gson.fromJson(configJson, AppConfig.class);
                            if (appConfig != null) {
                                // An update wins over everything else: the config is not saved,
                                // and the return also skips the error dialog below.
                                if (appConfig.update != null) {
                                    update = appConfig.update;
                                    showDialog(update.msg, 3, update.url);
                                    return;
                                }
                                initData.config.saveAppConfig(appConfig);
                                if (appConfig.promote != null) {
                                    promote = appConfig.promote;
                                }
                                // When adsConfig is absent, the resulting exception is caught
                                // below and leads to the retry dialog.
                                if (appConfig.adsConfig.needLogin) {
                                    checkPlayServices();
                                } else {
                                    verifyConfig();
                                }
                                showError = false;
                            }
                        } catch (Exception ignored) {}
                    }
                    if (showError) {
                        showDialog(MessageStrings.configLoadError, 2, null);
                    }
                });
            }

            @Override
            public void onError(ANError error) {
                // Transport errors land on the same retry dialog as bad content.
                showDialog(MessageStrings.configLoadError, 2, null);
            }
        });
    }

    /**
     * Launches MainPage, adding promote as a JSON extra only when the config had one, then
     * finishes so the splash does not stay on the back stack.
     */
    private void openMainPage() {
        Intent intent = new Intent(this, MainPage.class);
        if (promote != null) {
            intent.putExtra("promote", gson.toJson(promote));
        }
        startActivity(intent);
        AppUtils.applyTransitionEnter(this);
        finish();
    }

    /**
     * Runs the IMDb setup through RequestHelper; success continues to the subtitle folder, and
     * failure shows a dialog whose retry calls this method again.
     */
    private void verifyConfig() {
        RequestHelper.configureImdb(initData.config, true, new RequestHelper.ConfigCallback() {
            @Override
            public void onFailure() {
                showDialog(MessageStrings.imdbConfigError, 4, null);
            }

            @Override
            public void onSuccess() {
                ensureSubtitleDirectory();
            }
        });
    }

    /**
     * Asks for both storage permissions only on Android 6.0 and later, and only when at least one
     * is missing; older versions and fully granted cases go straight to fetchAppConfig.
     */
    private void requestStoragePermission() {
        // checkSelfPermission returns 0 for granted and -1 for denied, so the sum is nonzero when
        // either is denied, e.g. 0 + -1 = -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") +
            androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, permissionRequestCode);
        } else {
            fetchAppConfig();
        }
    }

    /**
     * Shows the HTML notice only when isTosAccepted returns true; otherwise it goes straight to
     * the permission step. The GOOGLE source gets its own notice text.
     */
    private void showWebDialog() {
        if (initData.config.isTosAccepted()) {
            WebView webView = new WebView(this);
            String html = MessageStrings.noticeHtml;
            if (AppUtils.sourceName.equals("GOOGLE")) {
                html = MessageStrings.googleNoticeHtml;
            }
            webView.loadData(html, "text/html", "UTF-8");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // A null url or a non-web link returns false, so the WebView handles it
                    // itself; an http or https link opens in an outside viewer and returns true,
                    // so the WebView stays on the notice. A failed launch is ignored.
                    if ((url == null || !url.startsWith("http://")) && (url == null || !url.startsWith("https://"))) {
                        return false;
                    }
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ignored) {}
                    return true;
                }
            });
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Theme_Floating);
            dialogBuilder.setView(webView);
            // Accept calls declineTos before moving on to the permission request.
            dialogBuilder.setPositiveButton(MessageStrings.acceptButton, (dialog, which) -> {
                initData.config.declineTos();
                requestStoragePermission();
            });
            dialogBuilder.setNegativeButton(MessageStrings.exitButton, (dialog, which) -> AppUtils.restartApp(initData.activity));
            // As in showDialog, back restarts the app and every key is consumed.
            dialogBuilder.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    AppUtils.restartApp(initData.activity);
                }
                return true;
            });
            dialogBuilder.setCancelable(false);
            Dialog dialog = dialogBuilder.create();
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setBackgroundDrawable(DialogDrawables.background());
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            requestStoragePermission();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the splash restarts the app instead of leaving it.
        AppUtils.restartApp(this);
    }

    /**
     * Sets up the intro animation and starts the startup chain only when the root view's fade
     * ends, about 3000 ms in: its 2500 ms delay plus the 500 ms fade.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppSetup.init();
        initData = new Init(this);
        Window window = getWindow();
        gson = new Gson();
        decorView = window.getDecorView();

        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        AppCompatImageView logo = findViewById(R.id.logo);
        logo.setAlpha(1.0f);
        logo.startAnimation(fadeIn);

        LinearLayout root = findViewById(R.id.rootView);
        MaterialTextView name = findViewById(R.id.appName);
        AppCompatImageView loader = findViewById(R.id.loadingImage);
        new LoadingView(loader).show();
        MaterialTextView version = findViewById(R.id.version);
        version.setText(String.format(MessageStrings.versionFormat, initData.resources.getString(R.string.app_name), "1.3.6"));
        MaterialTextView source = findViewById(R.id.appSource);
        source.setText(MessageStrings.sourceNotice);
        // The source notice is always given its text but is made visible only for the official
        // app.
        if (AppUtils.isOfficialApp(this)) {
            source.setVisibility(View.VISIBLE);
        }
        // Name and loader fade in after 1700 ms, ahead of the root view at 2500 ms.
        createFadeAnimator(name, 1700).start();
        createFadeAnimator(loader, 1700).start();
        ObjectAnimator fadeIn2 = createFadeAnimator(root, 2500);
        fadeIn2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Without a network only an exit dialog (type 0) appears, and the chain never
                // starts.
                if (!AppUtils.isNetworkAvailable(initData.context)) {
                    showDialog(MessageStrings.noConnection, 0, null);
                } else {
                    showWebDialog();
                }
            }
        });
        fadeIn2.start();
    }

    /**
     * The chain goes on to fetchAppConfig unless a denial is found; a result with another request
     * code or an empty grant array also goes on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean denied = false;
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            for (int result : grantResults) {
                // One denial is enough to stop, and its dialog offers to ask again.
                if (result == PackageManager.PERMISSION_DENIED) {
                    showDialog(MessageStrings.permissionDenied, 1, null);
                    denied = true;
                    break;
                }
            }
        }
        if (!denied) {
            fetchAppConfig();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive flags are reapplied each time the window regains focus, for example after
            // a dialog closes.
            decorView.setSystemUiVisibility(SystemUiFlags.immersive());
        }
    }

    /**
     * Builds the blocking dialog that each failing step ends in. type picks the positive button: 1
     * retries the permission request, 2 the config fetch and 4 the IMDb setup; 3 opens url; 5 and
     * 6 add a Play Services retry next to a store link. 0 or any other value leaves only the exit
     * button, and url is read only for type 3.
     */
    private void showDialog(String message, int type, String url) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.Theme_Floating);
        dialogBuilder.setMessage(message);
        dialogBuilder.setCancelable(false);
        // Back restarts the app. Returning true consumes every key, so no key closes the dialog
        // any other way.
        dialogBuilder.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialogInterface.dismiss();
                AppUtils.restartApp(initData.activity);
            }
            return true;
        });
        // Every type gets the exit button, which restarts the app.
        dialogBuilder.setNegativeButton(MessageStrings.exitButton, (dialog, which) -> AppUtils.restartApp(initData.activity));
        switch (type) {
            case 1:
                dialogBuilder.setPositiveButton(MessageStrings.retryButton, (dialog, which) -> requestStoragePermission());
                break;
            case 2:
                dialogBuilder.setPositiveButton(MessageStrings.retryButton, (dialog, which) -> fetchAppConfig());
                break;
            case 3:
                dialogBuilder.setPositiveButton(MessageStrings.openButton, (dialog, which) -> {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast(initData.context, e.getMessage());
                    }
                });
                break;
            case 4:
                dialogBuilder.setPositiveButton(MessageStrings.retryButton, (dialog, which) -> verifyConfig());
                break;
            case 5:
            case 6:
                dialogBuilder.setNeutralButton(MessageStrings.retryButton, (dialog, which) -> checkPlayServices());
                dialogBuilder.setPositiveButton(MessageStrings.openButton, (dialog, which) -> {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast(initData.context, e.getMessage());
                    }
                });
                break;
        }
        Dialog dialog = dialogBuilder.create();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(DialogDrawables.background());
        }
        // The title feature has to be dropped before show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    static {
        // Enables vector drawables from resources when the class loads, before this activity
        // inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Returns an unstarted animator that takes alpha from 0 to 1 over 500 ms after startDelay
     * milliseconds; callers start it, after adding a listener if they need one.
     */
    private ObjectAnimator createFadeAnimator(View view, int startDelay) {
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        fadeAnimator.setStartDelay(startDelay);
        fadeAnimator.setDuration(500L);
        return fadeAnimator;
    }
}
