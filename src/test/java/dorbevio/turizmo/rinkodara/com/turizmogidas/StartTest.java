/*
 * Robolectric tests of app start-up and the data update. On a first run the splash leads to the
 * language screen. Tapping a language there runs DataUpdateService, which fills the database, and
 * then the app goes home. On later starts the splash runs the update itself and goes home after
 * its delay. AppData.awaitUpdate returns the status the update ended with. The database contents
 * are compared, in order, with the names in the JSON file that StandInServer.setting selects.
 * Tests that add call names to the server's failing set clear it in finally, because that server
 * is shared by every test.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.SplashScreenActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CountryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataUpdateService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Loader;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunTapsALanguageLoadsTheServersDataAndGoesHome() throws Exception {
        // Called for its side effect before any screen is built.
        AppData.server();
        LanguageSelectActivity langs = languageScreen();
        RecyclerView list = langs.findViewById(R.id.languageRecycler);
        // Each row's tag holds its language code, and their order must match BuildConfig.LANGS.
        // This needs all rows laid out, which languageScreen ensures with visible().
        String[] shown = new String[list.getChildCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = (String) list.getChildAt(i).getTag();
        assertArrayEquals(BuildConfig.LANGS, shown);

        // Choosing the first language starts the update in that language.
        list.getChildAt(0).performClick();
        assertEquals(DataUpdateService.STATUS_UPDATED, AppData.awaitUpdate());
        assertStarted(HomeActivity.class, langs);

        // The language the first row stands for, used to pick the expected names.
        String lang = shown[0];
        // Each table must hold the same names, in the same order, as the matching array in the
        // data file. Games are read ordered by games_order_nr.
        assertEquals(names("routes", lang), map(new RouteDao().getAll(), m -> m.getName()));
        assertEquals(names("pois", lang), map(new PoiDao().getAll(), m -> m.getName()));
        assertEquals(names("poi_categories", lang), map(new CategoryDao().getAll(), m -> m.getName()));
        assertEquals(names("cities", lang), map(new CityDao().getAll(), m -> m.getName()));
        assertEquals(names("countries", lang), map(new CountryDao().getAll(), m -> m.name));
        assertEquals(names("games", lang), map(new GameDao().getWhere(null, DbHelper.games_order_nr, null), m -> m.getName()));
    }

    @Test
    public void laterStartsUpdateIncrementallyAndGoHome() throws Exception {
        AppData.load("en");
        // With data already loaded for "en", a start finds nothing newer.
        assertEquals(DataUpdateService.STATUS_ALREADY_UPTODATE, splashToHome());

        // The server's data is newer than the last update: the app takes it all again.
        App.user.setDbTimestamp(1);
        // Renaming every game lets the later assertion prove the rows were replaced, not kept. A
        // stamp of 1 is older than the server's data, so everything is taken again.
        App.getDb().execSQL("UPDATE " + DbHelper.T_GAMES + " SET " + DbHelper.games_name + " = ?", new Object[]{"stale"});
        assertEquals(DataUpdateService.STATUS_UPDATED, splashToHome());
        // A completed update is announced with the data_updated toast.
        assertEquals(string(R.string.data_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(names("games", "en"), map(new GameDao().getWhere(null, DbHelper.games_order_nr, null), m -> m.getName()));
        assertEquals(names("countries", "en"), map(new CountryDao().getAll(), m -> m.name));

        // Another language than the stored one: the data is wiped and taken again whole, in that language.
        RuntimeEnvironment.getApplication().startService(DataUpdateService.newInstance("lt", App.user.getDbTimestamp()));
        assertEquals(DataUpdateService.STATUS_UPDATED, AppData.awaitUpdate());
        assertEquals(names("pois", "lt"), map(new PoiDao().getAll(), m -> m.getName()));
    }

    /** The loader's remove takes down each spinner shown, and one still waiting for its delay. */
    @Test
    public void loaderRemoveTakesDownEverySpinner() {
        // Timeline: display() shows one spinner at once, and the first displayDelayed(1000) shows
        // a second after the 1 s idle. The second displayDelayed is still pending when remove() is
        // called. Idling 2 s more would let it appear if remove() had not cancelled it, so a null
        // progressBar proves none shown or pending survived.
        LanguageSelectActivity langs = languageScreen();
        Loader loader = new Loader(langs);
        loader.display();
        loader.displayDelayed(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        loader.displayDelayed(1000);
        loader.remove();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(langs.findViewById(R.id.progressBar));
    }

    @Test
    public void anUpdateEndingWhileTheSplashIsAwayStillGoesHome() {
        AppData.load("en");
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash is stopped before the update ends, so the update's result arrives while it is
        // away.
        splash.pause().stop();
        assertEquals(DataUpdateService.STATUS_ALREADY_UPTODATE, AppData.awaitUpdate());
        // Once resumed and past its 3 s idle, the splash must still start HomeActivity.
        splash.start().resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertStarted(HomeActivity.class, splash.get());
    }

    @Test
    public void aFailingServerLeavesTheLanguageScreenWithTheFailureToast() {
        LanguageSelectActivity langs = languageScreen();
        // These call names make the server answer those calls with a failure. The finally clears
        // them so later tests on the shared server are unaffected.
        Collections.addAll(AppData.server().failing, "getGeneralAppData", "getAppDescription", "getGamesList");
        try {
            ((RecyclerView) langs.findViewById(R.id.languageRecycler)).getChildAt(0).performClick();
            assertEquals(DataUpdateService.STATUS_FAILED, AppData.awaitUpdate());
        } finally {
            AppData.server().failing.clear();
        }
        // On failure the language screen starts nothing and stays open.
        assertNull(shadowOf(langs).getNextStartedActivity());
        assertEquals(string(R.string.data_update_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdateWithOneCallFailingIsAFailureAndKeepsTheStampSoTheNextStartRetries() {
        AppData.load("en");
        // A stamp of 1 forces an update on this start.
        App.user.setDbTimestamp(1);
        AppData.server().failing.add("getGamesList");
        try {
            // splashToHome also asserts the app still goes home after the failed update.
            assertEquals(DataUpdateService.STATUS_FAILED, splashToHome());
        } finally {
            AppData.server().failing.clear();
        }
        // The stamp is unchanged, so the next start sees older data and retries.
        assertEquals(1, App.user.getDbTimestamp());
    }

    /** The launcher on a first run: the splash, then after its delay the language screen. */
    private static LanguageSelectActivity languageScreen() {
        // On a first run the splash starts the language screen after a delay that the 3 s idle
        // covers.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = assertStarted(LanguageSelectActivity.class, splash);
        // visible() attaches the window so the RecyclerView lays out its rows, which the callers
        // read as children.
        LanguageSelectActivity langs = Robolectric.buildActivity(LanguageSelectActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return langs;
    }

    /** A launch with data: the splash runs the update, then goes home after its minimum display time. */
    private static int splashToHome() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waits for the update to end before idling. The 3 s idle that follows then covers the
        // splash's minimum display time.
        int status = AppData.awaitUpdate();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertStarted(HomeActivity.class, splash);
        return status;
    }

    private static Intent assertStarted(Class<? extends Activity> cls, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent compares as null, so the assertion reports the expected class instead
        // of throwing a NullPointerException. The intent is returned so callers can build the next
        // screen from it.
        assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    private static List<String> names(String list, String lang) throws Exception {
        // The file is chosen by StandInServer.setting from the "data" key, with
        // "standin/data.json" as the default.
        JsonObject data = StandInServer.loadData(StandInServer.setting("data", "standin/data.json"));
        List<String> names = new ArrayList<>();
        // Each element's "name" object is keyed by language code; a language missing there makes
        // getAsString fail on null.
        for (JsonElement e : data.getAsJsonArray(list)) names.add(e.getAsJsonObject().getAsJsonObject("name").get(lang).getAsString());
        return names;
    }

    /**
     * Keeps the input order, so list equality also checks the order of rows.
     */
    private static <T> List<String> map(List<T> items, Function<T, String> name) {
        List<String> names = new ArrayList<>();
        for (T item : items) names.add(name.apply(item));
        return names;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
