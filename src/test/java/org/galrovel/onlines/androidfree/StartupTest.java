/*
 * Start-up tests drive SplashScreen through the AppHost rule against its test server. Flags on
 * host.server (promote, updateMessage, needLogin, imdbDown, stop) are set before host.launch()
 * because launching starts the config fetch that they steer. Each test then checks where start-up
 * ends: the next started activity, the dialog and its buttons, or what PreferenceStore,
 * FavoriteDatabase and the Movies folder hold afterwards. AppHost.waitFor polls, so asynchronous
 * loads can finish before an assertion gives up.
 */
package org.galrovel.onlines.androidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.database.FavoriteDatabase;

import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.PreferenceStore;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Reads the text of the dialog's standard message view. It is used inside waitFor, which keeps
     * polling until the expected text appears.
     */
    private static String message(AlertDialog dialog) {
        return String.valueOf(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void startUpStoresTheConfigAndOpensTheMainPageWithMovies() {
        SplashScreen splash = host.launch();
        // nextStarted returns only after start-up has handed off, so the stored state checked
        // below is complete.
        Intent intent = AppHost.nextStarted(splash);
        assertEquals(MainPage.class.getName(), intent.getComponent().getClassName());
        // No promotion flag is set on the server, so the intent carries no "promote" extra.
        assertNull(intent.getStringExtra("promote"));
        PreferenceStore store = new PreferenceStore(splash);
        assertNotNull(store.getAdsConfig());
        assertNotNull(store.getImdbConfig().token);
        assertFalse("the notice is not shown again", store.isTosAccepted());
        // Start-up creates the "subtitle" folder under Movies; the subtitle screens save files
        // there.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "subtitle").isDirectory());

        // MainPage is built from the intent that the splash actually produced, so it gets whatever
        // extras start-up passed.
        MainPage main = Robolectric.buildActivity(MainPage.class, intent).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The movie list loads asynchronously, so the test polls until the server's three titles
        // are shown.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() == 3));
    }

    @Test
    public void promotionOfTheConfigGoesToTheMainPage() {
        host.server.promote = true;
        Intent intent = AppHost.nextStarted(host.launch());
        // When the server promotes, the promotion text travels to MainPage as the "promote" extra.
        assertTrue(intent.getStringExtra("promote").contains("Night Desk season 2"));
    }

    @Test
    public void updateNoticeStopsStartUpAtADialogThatOpensTheUpdate() {
        host.server.updateMessage = "Version 1.3.7 is out";
        SplashScreen splash = host.launch();
        AlertDialog dialog = AppHost.dialog();
        // The update dialog may not be the one open right after launch, so the test waits for its
        // message and then reads the dialog again.
        assertTrue(AppHost.waitFor(() -> message(AppHost.dialog()).equals("Version 1.3.7 is out")));
        dialog = AppHost.dialog();
        // An update notice stops start-up before the ads config is saved.
        assertNull("the config is not stored", new PreferenceStore(splash).getAdsConfig());
        AppHost.press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The positive button opens a store page addressed by this app's package name.
        assertTrue(open.getDataString().endsWith("/store?id=" + splash.getPackageName()));
        // Nothing else starts after the store page, so MainPage is never reached.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unreachableConfigShowsRetryThatTriesAgain() {
        host.server.stop();
        SplashScreen splash = host.launch();
        // With the server stopped, the config fetch fails and a dialog shows configLoadError with
        // a retry button.
        assertTrue(AppHost.waitFor(() -> message(AppHost.dialog()).equals(MessageStrings.configLoadError)));
        AlertDialog dialog = AppHost.dialog();
        assertEquals(MessageStrings.retryButton, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        AppHost.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Retry makes a new attempt that fails again and shows a new dialog instance, which is why
        // the check compares against the old one.
        assertTrue(AppHost.waitFor(() -> message(AppHost.dialog()).equals(MessageStrings.configLoadError) && AppHost.dialog() != dialog));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loginConfigWithoutPlayServicesShowsItsDialog() {
        host.server.needLogin = true;
        host.launch();
        // A config that asks for login ends at the playServicesError dialog in this environment.
        assertTrue(AppHost.waitFor(() -> message(AppHost.dialog()).equals(MessageStrings.playServicesError)));
    }

    @Test
    public void failedImdbSetupShowsRetryDialog() {
        host.server.imdbDown = true;
        SplashScreen splash = host.launch();
        assertTrue(AppHost.waitFor(() -> message(AppHost.dialog()).equals(MessageStrings.imdbConfigError)));
        // The flag is cleared before retry is pressed, so the retry succeeds and start-up
        // continues to MainPage.
        host.server.imdbDown = false;
        AppHost.press(AppHost.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainPage.class.getName(), AppHost.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void deniedStoragePermissionAsksAgain() {
        SplashScreen splash = host.launch();
        // -1 is PackageManager.PERMISSION_DENIED; denying storage access brings up the
        // permissionDenied dialog.
        splash.onRequestPermissionsResult(212, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1});
        assertTrue(AppHost.waitFor(() -> message(AppHost.dialog()).equals(MessageStrings.permissionDenied)));
    }

    @Test
    public void withoutNetworkOnlyExitIsOffered() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info means the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The Robolectric clock is advanced 3.1 seconds before the dialog is read.
        AppHost.pass(Duration.ofMillis(3100));
        AlertDialog dialog = AppHost.dialog();
        assertEquals(MessageStrings.noConnection, message(dialog));
        // Only the negative (exit) button is visible and the positive button is gone, so the user
        // cannot continue.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void favouritesAreRestoredFromTheirBackup() throws Exception {
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "example_favorite_5.json");
        // The backup sits in the Movies folder and holds one favorite in JSON, with its id in the
        // "/title/…/" form.
        FileUtils.writeStringToFile(backup, "[{\"id\":\"/title/tt0100003/\",\"title\":\"Quiet Frontier\",\"year\":2015}]", StandardCharsets.UTF_8);
        SplashScreen splash = host.launch();
        // This waits for start-up to finish so that the restore has run before the database is
        // read.
        AppHost.nextStarted(splash);
        FavoriteDatabase favorites = new FavoriteDatabase(splash);
        assertEquals(1, favorites.count());
        assertEquals("Quiet Frontier", favorites.getAll().get(0).title);
    }
}
