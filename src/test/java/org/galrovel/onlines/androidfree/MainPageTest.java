/*
 * Drives MainPage through paging, drawer navigation, genre and sort menus, sharing, and start-up
 * config from the server. open starts the app to the main page and waits for the first page, so
 * every test begins with rows listed. drawer runs a navigation item by its identifier, and started
 * reads the class of the next launched activity. Server flags such as holdLists, showMenu, promote
 * and subtitleSiteDown change what the app receives, and are set before open when start-up reads
 * them.
 */
package org.galrovel.onlines.androidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import standin.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    @Rule
    public final AppHost host = new AppHost();
    private MainPage main;
    private RecyclerView list;

    private void open() {
        main = host.startToMainPage(MainPage.class);
        list = main.findViewById(R.id.recycler_view);
        // The first page arrives asynchronously, and later title checks rely on it being there.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    private void drawer(int item) {
        NavigationView navigation = main.findViewById(R.id.nav_view_main);
        // Items are selected by their menu identifiers; drawer(2) switches the list to shows, and
        // the others open the screens paired below.
        navigation.getMenu().performIdentifierAction(item, 0);
    }

    private String started() {
        return AppHost.nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void browsesMoviesPageByPageAndOpensOne() {
        open();
        // The first page has three titles, and an idle scroll brings a fourth.
        assertEquals(Arrays.asList("Harbor Lights", "Iron Orchard", "Quiet Frontier"), Lists.titles(list));
        Lists.scrolled(list);
        assertTrue(AppHost.waitFor(() -> Lists.titles(list).size() == 4));
        assertEquals("Paper Comets", Lists.titles(list).get(3));
        // Counting requests before and after the next idle scroll shows that nothing more is asked
        // once the last page is in.
        int requests = host.server.requestsTo("/api/").size();
        Lists.scrolled(list);
        AppHost.settle();
        assertEquals("no page after the last", requests, host.server.requestsTo("/api/").size());

        Lists.tap(list, 1);
        Intent intent = AppHost.nextStarted(main);
        assertEquals(ViewMovie.class.getName(), intent.getComponent().getClassName());
        // Row 1 is Iron Orchard, whose imdb id tt0100002 goes to ViewMovie.
        assertEquals("tt0100002", intent.getStringExtra("imdb"));
    }

    @Test
    public void aPageAskedForBeforeTheTypeChangedIsDropped() {
        open();
        // Holding list answers leaves the movie page request pending while drawer(2) switches the
        // type to shows.
        host.server.holdLists = true;
        int asked = host.server.requestsTo("/api/").size();
        Lists.scrolled(list);
        assertTrue(AppHost.waitFor(() -> host.server.requestsTo("/api/").size() == asked + 1));
        drawer(2);
        host.server.holdLists = false;
        assertTrue(AppHost.waitFor(() -> Lists.titles(list).contains("Garden Club")));
        AppHost.settle();
        // Only the shows are listed, so the late movie page was not appended.
        assertEquals(Arrays.asList("Night Desk", "Garden Club"), Lists.titles(list));
    }

    @Test
    public void showsFromTheDrawerFilteredByGenreAndOpenTheShowScreen() {
        open();
        drawer(2);
        assertTrue(AppHost.waitFor(() -> Lists.titles(list).equals(Arrays.asList("Night Desk", "Garden Club"))));
        shadowOf(main).clickMenuItem(R.id.genre);
        AlertDialog genres = AppHost.dialog();
        // Picks genre entry 5 from the dialog; only Garden Club matches it.
        shadowOf(genres.getListView()).performItemClick(5);
        assertTrue(AppHost.waitFor(() -> Lists.titles(list).equals(Collections.singletonList("Garden Club"))));
        Lists.tap(list, 0);
        Intent intent = AppHost.nextStarted(main);
        assertEquals(ViewTVShow.class.getName(), intent.getComponent().getClassName());
        assertEquals("tt0300002", intent.getStringExtra("imdb"));
    }

    @Test
    public void sortsByRatingAndRefreshesFromTheFirstPage() {
        open();
        shadowOf(main).clickMenuItem(R.id.menu_sort_rating);
        // Each sort reloads from the first page, so the list holds three rows in the new order
        // rather than an appended page.
        assertTrue(AppHost.waitFor(() -> Lists.titles(list).equals(Arrays.asList("Quiet Frontier", "Paper Comets", "Harbor Lights"))));
        shadowOf(main).clickMenuItem(R.id.menu_sort_latest);
        assertTrue(AppHost.waitFor(() -> Lists.titles(list).equals(Arrays.asList("Paper Comets", "Iron Orchard", "Harbor Lights"))));
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh);
        Lists.pull(refresh);
        // After a pull the list is back to three rows and the spinner is off.
        assertTrue(AppHost.waitFor(() -> Lists.titles(list).size() == 3 && !refresh.isRefreshing()));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        open();
        // Drawer ids paired by index with the screen each one starts; id 6 and the search_imdb
        // options item are checked separately.
        int[] ids = {0, 3, 4, 5, 7, 8, 9};
        Class<?>[] screens = {MostPopular.class, MovieRequest.class, LocalMovie.class, LocalSubtitle.class, Favorite.class, History.class, About.class};
        for (int i = 0; i < ids.length; i++) {
            drawer(ids[i]);
            assertEquals(screens[i].getName(), started());
        }
        drawer(6);
        assertEquals(SearchSubtitle.class.getName(), started());
        shadowOf(main).clickMenuItem(R.id.search_imdb);
        assertEquals(SearchImdb.class.getName(), started());
    }

    @Test
    public void subtitleSearchIsUnavailableWhenTheSiteDidNotAnswerAtStart() {
        // With the subtitle site down at start, item 6 shows the unavailable toast and starts
        // nothing.
        host.server.subtitleSiteDown = true;
        open();
        drawer(6);
        assertEquals(MessageStrings.unavailableMessage, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void basicMenuPutsFavouriteAndHistoryWhereRequestAndLocalMoviesStand() {
        // With showMenu false the drawer has six items, and ids 3 and 4 open Favorite and History.
        host.server.showMenu = false;
        open();
        assertEquals(6, ((NavigationView) main.findViewById(R.id.nav_view_main)).getMenu().size());
        drawer(3);
        assertEquals(Favorite.class.getName(), started());
        drawer(4);
        assertEquals(History.class.getName(), started());
    }

    @Test
    public void promotionIsShown() {
        // promote makes a dialog appear at start, titled with the promoted item.
        host.server.promote = true;
        open();
        AlertDialog dialog = AppHost.dialog();
        assertEquals("Night Desk season 2", ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void shareSendsTheStoreLink() {
        open();
        NavigationView navigation = main.findViewById(R.id.nav_view_main);
        LinearLayout share = navigation.getHeaderView(0).findViewById(R.id.background_email);
        share.performClick();
        Intent chooser = AppHost.nextStarted(main);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share sends the store link built from the package name, after one request to the
        // server's store endpoint for that package.
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, host.server.requestsTo("/store?id=" + main.getPackageName()).size());
    }

    @Test
    public void shareFallsBackToTheStorePageWhenTheLinkFails() {
        open();
        // Stopping the server makes the link request fail, yet the shared text still falls back to
        // the plain store url.
        host.server.stop();
        NavigationView navigation = main.findViewById(R.id.nav_view_main);
        navigation.getHeaderView(0).findViewById(R.id.background_email).performClick();
        Intent send = AppHost.nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void subtitleSiteCookiesAreFetchedWhenItsConfigAsks() {
        // needCookies makes the app fetch the subtitle site's cookies at start and keep them in
        // PreferenceStore.
        host.server.needCookies = true;
        open();
        assertTrue(AppHost.waitFor(() -> new PreferenceStore(main).getSubCookies().startsWith("session=")));
    }
}
