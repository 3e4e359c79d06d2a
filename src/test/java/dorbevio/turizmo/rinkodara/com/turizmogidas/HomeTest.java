/*
 * Robolectric tests for the home screen and its drawer, and for switching the app's language. The
 * home helper loads server data and waits for the stored app description, because drawer items
 * depend on stored preferences. The select helper requires a drawer item to be visible, triggers
 * it and returns the intent it started, and most checks go through it. Language switching goes
 * from the drawer to the language screen, waits for the data reload, and rebuilds home from the
 * intent the app starts. A final test sets the stored description directly and checks which about
 * items appear.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.AppDescriptionActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.LoginActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameRegionListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.home.AllTourismObjectsFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Loads the server's data in lang and waits for the app description, which arrives on its own call. */
    static HomeActivity home(String lang) throws InterruptedException {
        AppData.load(lang);
        // Polls at most 100 times, 50 ms apart, for the description preference; it does not
        // assert, so home is still built if the description never arrives.
        for (int i = 0; i < 100 && PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getPrefValue("APP_DESCRIPTION", true) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static Intent select(HomeActivity home, int itemId) {
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Visibility is checked before the action, and the failure message names the item's
        // resource entry.
        assertTrue("visible " + home.getResources().getResourceEntryName(itemId), menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        // Returns null if the item started no activity.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeShowsBlocksAndDrawerItemsOpenTheirScreensWithServerData() throws Exception {
        HomeActivity home = home("en");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof AllTourismObjectsFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.block_games).getVisibility());
        // The games block is shown while the events block is hidden for this data.
        assertEquals(View.GONE, home.findViewById(R.id.block_events).getVisibility());
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.my_trips).isVisible());

        for (String type : BuildConfig.POI_TYPES) {
            // Each POI type maps to a drawer item with id poi_<type>; getIdentifier returns 0 for
            // a missing one, and then findItem yields null and the visibility check throws.
            Intent poiList = select(home, home.getResources().getIdentifier("poi_" + type, "id", home.getPackageName()));
            assertEquals(PoisnewActivity.class.getName(), poiList.getComponent().getClassName());
            assertEquals(type, poiList.getStringExtra("type"));
        }
        assertEquals(GameRegionListActivity.class.getName(), select(home, R.id.game).getComponent().getClassName());
        assertEquals(LanguageSelectActivity.class.getName(), select(home, R.id.options).getComponent().getClassName());
        Intent about = select(home, R.id.about);
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        // The about item opens its stored link for the current language in an external viewer, not
        // in an app screen.
        assertEquals("https://tourguide-api.example/en/about", about.getDataString());
        Intent logout = select(home, R.id.logout);
        assertEquals(LoginActivity.class.getName(), logout.getComponent().getClassName());
        // Logout goes back to the login screen with the logout flag set.
        assertTrue(logout.getBooleanExtra("logout", false));
        Intent appDescription = select(home, R.id.app_description);
        AppCompatActivity description = Robolectric.buildActivity(AppDescriptionActivity.class, appDescription).setup().get();
        assertEquals(home.getString(R.string.main_menu_app_description), description.getSupportActionBar().getTitle().toString());
        // The description is rendered from HTML handed to the WebView, so the loaded data is
        // searched for the expected text.
        String html = shadowOf((WebView) description.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Sights, routes and games."));

        home.findViewById(R.id.block_games).performClick();
        assertEquals(GameRegionListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back must close the drawer, not finish the activity.
        home.onBackPressed();
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Up to 40 steps of 50 ms each, about 2 s, are allowed for the closing animation.
        for (int i = 0; i < 40 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            home.getWindow().getDecorView().draw(frame); // the drawer slides shut as frames are drawn
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
    }

    @Test
    public void choosingAnotherLanguageReloadsDataAndTranslatesTheLabels() throws Exception {
        // Switches to lt and then back to en, so both directions of the reload are covered.
        HomeActivity home = chooseLanguage(home("en"), "lt");
        assertEquals("lt", LanguageSetting.getLanguage(home).getLanguage());
        // The reload stores the about link for the newly chosen language.
        assertEquals("https://tourguide-api.example/lt/about", PreferencesManager.getInstance(home).getPrefValue("ABOUT_LINK", true));
        assertEquals("Kalba", ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.options).getTitle().toString());
        home = chooseLanguage(home, "en");
        assertEquals("Language", ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.options).getTitle().toString());
    }

    /** Opens the language screen from home's drawer, taps lang, awaits the data reload and opens the home screen the app then starts. */
    private static HomeActivity chooseLanguage(HomeActivity home, String lang) {
        LanguageSelectActivity languages = Robolectric.buildActivity(LanguageSelectActivity.class, select(home, R.id.options)).setup().get();
        RecyclerView list = languages.findViewById(R.id.languageRecycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Rows are matched by their view tag, which holds the language code; with no match nothing
        // is clicked and the update wait below has nothing to finish.
        for (int i = 0; i < list.getChildCount(); i++) if (lang.equals(list.getChildAt(i).getTag())) list.getChildAt(i).performClick();
        // The await helper must report a count of exactly 2 for the reload triggered by the
        // choice.
        assertEquals(2, AppData.awaitUpdate());
        Intent next = shadowOf(languages).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // A new home is built from the started intent, so the labels are read in the new locale.
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    @Test
    public void aboutItemsFollowTheStoredLinkAndDescription() {
        // With nothing stored, both about items are hidden.
        Menu bare = ((NavigationView) Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.nav_view)).getMenu();
        assertFalse(bare.findItem(R.id.about).isVisible());
        assertFalse(bare.findItem(R.id.app_description).isVisible());

        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).writeToPreferences("APP_DESCRIPTION", "<p>About us</p>");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // With only a description stored and no link, the link item stays hidden, and the
        // description item takes the about title instead.
        assertFalse(menu.findItem(R.id.about).isVisible());
        assertEquals(home.getString(R.string.main_menu_about), menu.findItem(R.id.app_description).getTitle().toString());
    }
}
