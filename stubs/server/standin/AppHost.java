// The host's part of running the app here: Robolectric stands in for the device and the stand-in
// server for the internet. It starts the server, points the app at it, and drives the screens as
// a user would (the start-up chain, dialogs, waiting for answers); the app's own classes do the
// rest, joined as the app joins them. Tests use it as a JUnit rule.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.galrovel.onlines.androidfree.SplashScreen;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class AppHost extends ExternalResource {
    public final StandInServer server = new StandInServer();

    /** Starts the stand-in server and points the app's endpoints at it. */
    public AppHost start() throws IOException {
        System.setProperty("app.server", server.start());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        return this;
    }

    public void stop() {
        server.stop();
        System.clearProperty("app.server");
    }

    /** As a test rule, the server runs for the length of each test. */
    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Runs the main thread's work, answers included, until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Runs the main thread's work for a short while, for answers that should not come. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lets the screen's animations and delayed work run. */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The newest dialog shown, once one is. */
    public static AlertDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The next screen the activity started, once it has started one. */
    public static Intent nextStarted(Activity activity) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** Opens the splash screen, waits for its fade-in, and accepts the notice. */
    public SplashScreen launch() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        pass(Duration.ofMillis(3100));
        AlertDialog notice = dialog();
        press(notice, DialogInterface.BUTTON_POSITIVE);
        return controller.get();
    }

    /** Goes through the whole start-up chain; returns the intent of the main page it leads to. */
    public Intent startUp() {
        return nextStarted(launch());
    }

    /** Goes through the whole start-up chain and opens the main page it leads to. */
    public <T extends Activity> T startToMainPage(Class<T> mainPage) {
        return Robolectric.buildActivity(mainPage, startUp()).setup().get();
    }

    /** Opens a screen with the given extras, as another screen of the app would. */
    public static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
