// The start example: runs the app as its users would, with Robolectric as the device and the
// stand-in server as the internet, and prints what each screen shows. Run it with
//   mvn test -Dtest=StartApp
package standin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.galrovel.onlines.androidfree.MainPage;
import org.galrovel.onlines.androidfree.R;
import org.galrovel.onlines.androidfree.SplashScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().start();
        System.out.println("Stand-in server at " + host.server.baseUrl());
        SplashScreen splash = host.launch();
        System.out.println("== SplashScreen");
        printTexts(splash.getWindow().getDecorView(), "  ");
        MainPage main = org.robolectric.Robolectric.buildActivity(MainPage.class, AppHost.nextStarted(splash)).setup().get();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        System.out.println("== MainPage: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        printTexts(list, "  ");
        host.stop();
    }
}
