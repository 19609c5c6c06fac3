/*
 * Robolectric tests for the app's self-contained rules. They cover reply decryption and signing
 * tied to the package name and a token, payload decryption with a key and IV, host matching, IMDb
 * id, runtime and image helpers, label fallbacks, credit grouping order, banner rows in the movie
 * list, the rate prompt's timing and the interstitial callback. Several tests share the
 * SharedPreferences file named after the package. They write "ads_config" or "ratetime" there
 * before building AdManager or RateAppDialog, because those objects read the file, so the write
 * has to come first.
 */
package org.galrovel.onlines.androidfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.adapter.MovieAdapter;

import com.google.gson.Gson;
import com.google.guava.model.config.AdsConfig;
import com.google.guava.model.config.ApiAccess;
import com.google.guava.model.enums.JobCategory;
import com.google.guava.model.enums.TitleType;
import com.google.guava.model.imdb.CastCrew;
import com.google.guava.model.imdb.FilmographyData;
import com.google.guava.model.movie.Movie;
import com.google.guava.utility.AdManager;
import com.google.guava.utility.AppUtils;
import com.google.guava.utility.Core;
import com.google.guava.utility.HashUtil;
import com.google.guava.utility.MessageStrings;
import com.google.guava.utility.PreferenceStore;
import com.google.guava.utility.RequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Crypto;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The Robolectric application. Its package name goes into both the Crypto helper and Core, and
     * it also names the preferences file that the helpers below write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void repliesDecryptOnlyWithTheirTokenAndSignaturesFollowTheText() {
        // The reply is encrypted with the same package name and token that Core.decrypt gets next,
        // so a clean round trip shows the decrypt key depends on both.
        String reply = Crypto.encrypt(context.getPackageName(), "token-1", "{\"next\":2}");
        assertEquals("{\"next\":2}", Core.decrypt(context, reply, "token-1"));
        // A wrong token gives null rather than an exception, so callers must check for null.
        assertNull(Core.decrypt(context, reply, "token-2"));
        // Input that cannot be decoded also gives null, even when the token is null.
        assertNull(Core.decrypt(context, "not base64 at all", null));
        // Core.signature must equal the helper's signature over the package name and the exact
        // text, so both sides have to sign the same string.
        assertEquals(Crypto.signature(context.getPackageName(), "{\"action\":1}"), Core.signature(context, "{\"action\":1}"));
        assertNotEquals(Core.signature(context, "{\"action\":1}"), Core.signature(context, "{\"action\":2}"));
    }

    @Test
    public void payloadsDecryptOnlyWithTheirKeyAndIv() {
        String payload = Crypto.encryptPayload("{\"data\":[]}", "key", "iv");
        // The payload round-trips only when both the key and the IV match those used to encrypt
        // it.
        assertEquals("{\"data\":[]}", HashUtil.decryptPayload(payload, "key", "iv"));
        assertNull(HashUtil.decryptPayload(payload, "other", "iv"));
        // The digest of this short string is 64 characters long.
        assertEquals(64, HashUtil.hash("secret123").length());
    }

    @Test
    public void hostRulesCompareTheAuthorityOnly() {
        // The host field carries a port, so the rule is the whole authority ("host:port"), not
        // just the host name.
        ApiAccess access = new ApiAccess();
        access.host = "api.example.org:8080";
        // Only the authority is compared, so the path "/media/a.mp4" has no effect on the result.
        assertTrue(HashUtil.matches(access, "http://api.example.org:8080/media/a.mp4"));
        // The same host without ":8080" is a different authority and does not match.
        assertFalse(HashUtil.matches(access, "http://api.example.org/media/a.mp4"));
        assertFalse(HashUtil.matches(null, "http://api.example.org:8080/"));
        // The second pattern matches because only its authority "b.org" is compared; its "%s"
        // placeholder and "/extra" path are ignored.
        assertTrue(HashUtil.matchesAny(Arrays.asList("http://a.org/x", "https://b.org/%s/extra"), "https://b.org/file.mp4"));
        // A null pattern list matches nothing instead of throwing.
        assertFalse(HashUtil.matchesAny(null, "https://b.org/file.mp4"));
    }

    @Test
    public void clientIsBuiltBeforeAnyPinningIsStored() {
        // A brand-new PreferenceStore with nothing saved must still yield a client, so the builder
        // cannot depend on stored pinning data.
        assertNotNull(AppUtils.buildOkHttpClient(context, new PreferenceStore(context)));
    }

    @Test
    public void idsRuntimesAndPayloadsOfTheImdbApi() {
        // The "/title/…/" and "/name/…/" wrappers are stripped, and a bare id comes back
        // unchanged.
        assertEquals("tt0111161", RequestHelper.toImdbId("/title/tt0111161/"));
        assertEquals("nm0000001", RequestHelper.toImdbId("/name/nm0000001/"));
        assertEquals("tt1", RequestHelper.toImdbId("tt1"));
        // Under an hour only minutes are shown. 125 minutes becomes 2 hours plus 5 minutes, and
        // the minutes are zero-padded to "05m".
        assertEquals("58m", RequestHelper.formatRuntime(58));
        assertEquals("2h 05m", RequestHelper.formatRuntime(125));
        // The target width is 320 for a 400x600 source, so the height keeps the 2:3 ratio: 320 *
        // 600 / 400 = 480. Both values are appended as w and h query parameters.
        assertEquals("http://i/a.png?w=320&h=480", RequestHelper.cropImage("http://i/a.png", 400, 600, 320).url);
        // The callback wrapper and trailing ");" are removed, and the nested braces inside are
        // kept whole.
        assertEquals("{\"a\":{\"b\":1}}", RequestHelper.extractPayload("callback({\"a\":{\"b\":1}});"));
    }

    @Test
    public void labelsFallBackForUnknownValues() {
        assertEquals("TV Series", TitleType.desc("tvSeries"));
        assertEquals("Short", TitleType.desc("short"));
        // An unknown id and a null id both fall back to FALLBACK_TEXT instead of throwing.
        assertEquals(MessageStrings.FALLBACK_TEXT, TitleType.desc("podcast"));
        assertEquals(MessageStrings.FALLBACK_TEXT, TitleType.desc(null));
        // The label is trimmed before lookup, so the padded " Actress " still resolves.
        assertEquals("Actress", JobCategory.valueOfLabel(" Actress ").getAsLabel());
        // An unknown label resolves to a constant whose label is FALLBACK_TEXT; a null label
        // resolves to JobCategory.unknown.
        assertEquals(MessageStrings.FALLBACK_TEXT, JobCategory.valueOfLabel("stunts").getAsLabel());
        assertEquals(JobCategory.unknown, JobCategory.valueOfLabel(null));
    }

    @Test
    public void castAndFilmographyAreGroupedInTheOrderTheyCome() {
        // Crew B and D are writers and C is a director. E has no category.
        CastCrew credits = new Gson().fromJson("{\"cast\":[{\"name\":\"A\"}],\"crew\":[{\"name\":\"B\",\"category\":\"writer\"},"
                + "{\"name\":\"C\",\"category\":\"director\"},{\"name\":\"D\",\"category\":\"writer\"},{\"name\":\"E\"}]}", CastCrew.class);
        // Keys follow first appearance: "Cast" first, then writer (from B), then director (from
        // C). E, which has no category, is grouped under "Crew".
        assertEquals(Arrays.asList("Cast", "writer", "director", "Crew"), new ArrayList<>(credits.list().keySet()));
        // D joins the existing writer group rather than creating a second key, so that group holds
        // B and D.
        assertEquals(2, credits.list().get("writer").size());
        // Empty cast and crew lists produce no keys at all, not even an empty "Cast" group.
        assertTrue(new Gson().fromJson("{\"cast\":[],\"crew\":[]}", CastCrew.class).list().isEmpty());
        FilmographyData films = new Gson().fromJson("{\"filmographys\":[{\"title\":\"X\",\"category\":\"actor\"},{\"title\":\"Y\",\"category\":\"self\"},{\"title\":\"Z\",\"category\":\"actor\"}]}", FilmographyData.class);
        assertEquals(Arrays.asList("actor", "self"), new ArrayList<>(films.list().keySet()));
        // A FilmographyData built with no parsed list returns an empty map rather than failing.
        assertEquals(Collections.emptySet(), new FilmographyData().list().keySet());
    }

    @Test
    public void listsPutABannerRowAfterEveryNineItemsWhenTheConfigAsks() {
        // Only ad_list is set, which is enough to turn on banner rows in the adapter.
        AdsConfig config = new Gson().fromJson("{\"ad_setting\":{\"ad_list\":true}}", AdsConfig.class);
        List<Movie> movies = new ArrayList<>();
        for (int i = 0; i < 19; i++) movies.add(new Movie());
        MovieAdapter withAds = new MovieAdapter(config, adManager(), movie -> { });
        // The 19 items arrive in two batches (10, then 9) to show that banner placement keeps
        // counting across addItems calls.
        withAds.addItems(movies.subList(0, 10));
        withAds.addItems(movies.subList(10, 19));
        // Banners land after every ninth item: items 0–8 at positions 0–8, a banner at 9, items
        // 9–17 at positions 10–18, a banner at 19 and item 18 at 20. That gives 19 + 2 = 21 rows.
        assertEquals(21, withAds.getItemCount());
        assertTrue(withAds.isFullSpan(9));
        assertTrue(withAds.isFullSpan(19));
        // Position 10 holds item 9, which came in the first batch, so it is a normal row, not full
        // span.
        assertFalse(withAds.isFullSpan(10));
        // With ad_list off, the same 19 movies produce exactly 19 rows and no banner position.
        config.adSetting.adList = false;
        MovieAdapter plain = new MovieAdapter(config, adManager(), movie -> { });
        plain.addItems(movies);
        assertEquals(19, plain.getItemCount());
        assertFalse(plain.isFullSpan(9));
    }

    private AdManager adManager() {
        // show_ad false is committed synchronously before AdManager is built, so the manager reads
        // a config with ads switched off.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("ads_config", "{\"show_ad\":false,\"ad_setting\":{}}").commit();
        // AdManager needs a started activity, so one is built and set up through Robolectric.
        return new AdManager(org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get());
    }

    @Test
    public void rateDialogWaitsThreeDaysAndLaterWaitsAgainWhileNeverStopsIt() {
        com.google.guava.utility.PreferenceStore store = new com.google.guava.utility.PreferenceStore(context);
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        new core.base.ui.dialog.RateAppDialog(screen, store).show();
        // With the store as freshly created, show() puts up no dialog.
        assertNull("not before three days", org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // Four days back is past the three-day wait, so the next show() displays the dialog.
        askedForRatingAt(System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
        new core.base.ui.dialog.RateAppDialog(screen, store).show();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The neutral ("later") button stores the current time as the rate time, which restarts
        // the wait.
        standin.AppHost.press(dialog, android.content.DialogInterface.BUTTON_NEUTRAL);
        assertTrue("later waits again", store.getRateTime() > System.currentTimeMillis() - 60_000);
        // Time 0 is far enough in the past for the dialog to appear again.
        askedForRatingAt(0);
        new core.base.ui.dialog.RateAppDialog(screen, store).show();
        // After the negative button, isRateShown reads false.
        standin.AppHost.press((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog(), android.content.DialogInterface.BUTTON_NEGATIVE);
        assertFalse(store.isRateShown());
    }

    /** Moves the time the app last asked for a rating. */
    private void askedForRatingAt(long time) {
        // Writes the same preferences file and "ratetime" key that PreferenceStore.getRateTime
        // reads, so the dialog's wait can be moved without waiting.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putLong("ratetime", time).commit();
    }

    @Test
    public void withoutAdsTheNextStepRunsAtOnceAndUnityHoldsItUntilTheAdEnds() {
        // A one-element array lets the lambdas increment a count that the test can read
        // afterwards.
        int[] runs = {0};
        // With show_ad false from adManager(), the callback runs synchronously, so the count is 1
        // right away.
        adManager().showInterstitial(true, () -> runs[0]++);
        assertEquals(1, runs[0]);
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("ads_config", "{\"show_ad\":true,\"ad_setting\":{\"used_ad\":2},\"unity\":{\"interstitial_id\":\"video\"}}").commit();
        // UnityAds keeps static state, so it is reset here and again at the end so that no other
        // test inherits a ready or showing ad.
        com.unity3d.ads.UnityAds.reset();
        AdManager unity = new AdManager(org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get());
        com.unity3d.ads.UnityAds.initialize(context, "1", true);
        com.unity3d.ads.UnityAds.setReady("video", true);
        // An ad is put on screen before the manager is asked, so the next callback must wait for
        // it.
        com.unity3d.ads.UnityAds.show(null, "video");
        unity.showInterstitial(true, () -> runs[0]++);
        // While the ad shows, the callback is held and the count stays at 1.
        assertEquals("held while the ad shows", 1, runs[0]);
        // Letting pending work finish ends the ad, and the held callback then runs, so the count
        // becomes 2.
        standin.AppHost.settle();
        assertEquals(2, runs[0]);
        // Passing false skips the ad and runs the callback at once, so the count becomes 3.
        unity.showInterstitial(false, () -> runs[0]++);
        assertEquals(3, runs[0]);
        com.unity3d.ads.UnityAds.reset();
    }
}
