/*
 * Robolectric tests of POI browsing. The list screen for one main category shows A-Z, nearest and
 * thumb-rate tabs, search, a category filter sidebar and pull-to-refresh, including a failing
 * server. The detail screen shows server texts, contact intents, a media gallery, video playback
 * and voting, and an unknown id is handled. The lists fill asynchronously, so checks go through
 * waitFor, which alternates main-looper idling with short sleeps. tab finds a tab's fragment among
 * PoisnewListFragment's child fragments by its tab-type argument, and texts lays out a list before
 * reading its rows. FlavorConfig.POIS_TAB_THUMB_RATE is a static switch, which the thumb-rate test
 * turns on and then restores.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.MediaFoto360Fragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.MediaSliderActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.Test360VideoActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TestVideoActivityExo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewListFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewListTabFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModelFactory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

@RunWith(RobolectricTestRunner.class)
public class PoisTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * The condition is checked before each round, so this returns at once when it already holds.
     * Otherwise it tries up to 250 rounds of idle plus 20 ms sleep, roughly 5 s, which gives
     * background loading time to post its results. The final assertTrue fails with the message
     * what.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** The texts of the views with this id in the laid-out rows of the list. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /**
     * Exact specs give a fixed 1000x3000 viewport, so the rows bound here are the same on every
     * call.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Only the children of PoisnewListFragment are searched, and other top-level fragments give an
     * empty list. The matching tab's view is returned, and an AssertionError is thrown when no tab
     * of this type exists.
     */
    static View tab(PoisnewActivity list, int tabType) {
        for (Fragment top : list.getSupportFragmentManager().getFragments())
            for (Fragment f : top instanceof PoisnewListFragment ? top.getChildFragmentManager().getFragments() : new ArrayList<Fragment>())
                if (f.getArguments().getInt(PoisnewListTabFragment.BUNDLE_TAB_TYPE) == tabType) return f.getView();
        throw new AssertionError("no tab " + tabType);
    }

    static List<String> names(PoisnewActivity list, int tabType) {
        return texts(tab(list, tabType).findViewById(R.id.objects_recycler_view), R.id.poi_name);
    }

    static PoisnewActivity openList(String type) throws InterruptedException {
        AppData.load("en");
        // Builds the list for one main category from its factory intent, then waits until the A-Z
        // tab shows the three POIs this test data has for "poi".
        PoisnewActivity list = Robolectric.buildActivity(PoisnewActivity.class, PoisnewActivity.newInstanceByMainCat(RuntimeEnvironment.getApplication(), type)).setup().get();
        waitFor("list filled", () -> names(list, PoisnewListTabFragment.POIS_TAB_AZ).size() == 3);
        return list;
    }

    /**
     * Builds a GPS fix stamped with the current time, so it does not carry a zero timestamp.
     */
    static Location location(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void listOfATypeWithTabsSearchFilterAndRefresh() throws Exception {
        // Location is granted before the list opens, so the nearest tab can use the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PoisnewActivity list = openList("poi");
        assertEquals("Sights", list.getSupportActionBar().getTitle().toString());
        // A-Z, unlocked first: the cathedral and the tower lie on the priced route 1
        assertEquals(Arrays.asList("House of the Blackheads", "Gediminas Castle Tower", "Vilnius Cathedral"), names(list, PoisnewListTabFragment.POIS_TAB_AZ));
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location(54.6858, 25.2877));
        // The nearest tab re-sorts only after the location update, so its order is awaited rather
        // than asserted at once.
        waitFor("near me sorted", () -> names(list, PoisnewListTabFragment.POIS_TAB_NEAREST).equals(
                Arrays.asList("House of the Blackheads", "Vilnius Cathedral", "Gediminas Castle Tower")));

        // The search box is the action view of the options menu item. Submitting with false means
        // filtering follows the typed text alone, and the upper-case query shows that matching
        // ignores case.
        SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("CATHEDRAL", false);
        waitFor("search", () -> names(list, PoisnewListTabFragment.POIS_TAB_AZ).equals(Arrays.asList("Vilnius Cathedral")));
        search.setQuery("no such place", false);
        // With no match, the A-Z tab shows its empty label with the search-empty text. The query
        // is cleared afterwards, so the category checks start from all three POIs.
        TextView empty = tab(list, PoisnewListTabFragment.POIS_TAB_AZ).findViewById(R.id.noObjLabel);
        waitFor("empty label", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.pois_search_empty), empty.getText().toString());
        search.setQuery("", false);

        shadowOf(list).clickMenuItem(R.id.menu_filter_icon);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView categories = list.getSupportFragmentManager().findFragmentById(R.id.sidebar).getView().findViewById(R.id.cat_list);
        // Row 0 is the "Category" header, so rows 1 and 2 are Sights and Museums. Clicking a row
        // toggles its category.
        waitFor("category rows", () -> texts(categories, R.id.filterTitle).equals(Arrays.asList("Category", "Sights", "Museums")));
        categories.getChildAt(2).performClick(); // Museums: no POI
        waitFor("nothing in museums", () -> empty.getVisibility() == View.VISIBLE);
        categories.getChildAt(1).performClick(); // and Sights: either one
        waitFor("sights or museums", () -> empty.getVisibility() != View.VISIBLE);
        assertEquals(3, names(list, PoisnewListTabFragment.POIS_TAB_AZ).size());
        // Unticking Sights leaves Museums alone, which empties the list again. The clear menu item
        // then drops every filter.
        categories.getChildAt(1).performClick();
        waitFor("museums again", () -> empty.getVisibility() == View.VISIBLE);
        shadowOf(list).clickMenuItem(R.id.menu_clear);
        waitFor("filters cleared", () -> empty.getVisibility() != View.VISIBLE);
        assertEquals(3, names(list, PoisnewListTabFragment.POIS_TAB_AZ).size());
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.sidebar) instanceof PoisnewListFragment);

        // pull to refresh loads getPoiList again, in the language now chosen
        LanguageSetting.setLanguage(app, new Locale("lt"));
        SwipeRefreshLayout refresh = tab(list, PoisnewListTabFragment.POIS_TAB_AZ).findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is read from SwipeRefreshLayout's private field, so the test can
        // fire a refresh the way a pull gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // a refresh the server fails keeps the stored POIs
        AppData.server().failing.add("getPoiList");
        try {
            refresh.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            waitFor("failed refresh ended", () -> !refresh.isRefreshing());
        } finally {
            AppData.server().failing.clear();
        }
        // All seven stored POIs are still in the database after the failed refresh.
        assertEquals(7, new PoiDao().getAll().size());
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The Lithuanian name in the A-Z tab shows that the refresh reloaded the list in the
        // language chosen above. The wait also needs the spinner to have stopped.
        waitFor("refreshed", () -> names(list, PoisnewListTabFragment.POIS_TAB_AZ).contains("Vilniaus katedra") && !refresh.isRefreshing());

        laidOut(tab(list, PoisnewListTabFragment.POIS_TAB_AZ).findViewById(R.id.objects_recycler_view)).getChildAt(0).performClick();
        // The detail start is awaited with peek, which leaves the intent for
        // getNextStartedActivity. The first A-Z row after the refresh is POI 5.
        waitFor("detail opened", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(PoisnewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("poiId", 0));
    }

    @Test
    public void detailShowsServerTextsMediaContactsAndVotes() throws Exception {
        AppData.load("en");
        // Sets up the audio service binding that AudioTest uses, before the detail screen is
        // built.
        AudioTest.audioService();
        PoisnewDetailActivity detail = Robolectric.buildActivity(PoisnewDetailActivity.class, PoisnewDetailActivity.newInstance(app, 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Vilnius Cathedral", text(detail, R.id.poi_name));
        assertEquals("Sights", text(detail, R.id.poi_category));
        assertEquals("The main Catholic cathedral of Lithuania.", text(detail, R.id.description).trim());
        // c1 and c2 hold the opening days and hours, which are joined here into a single checked
        // string.
        assertEquals("I - VII | 07:00 - 19:00", text(detail, R.id.c1) + " | " + text(detail, R.id.c2));

        detail.findViewById(R.id.contact_block_url).performClick();
        assertEquals("https://katedra.example/", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.contact_block_address).performClick();
        // The address opens a geo: URI with the POI's coordinates and the URL-encoded address as
        // the query.
        assertEquals("geo:54.6858,25.2877?q=Katedros%20a.%201%2C%20Vilnius", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.contact_block_email).performClick();
        // The email action starts a chooser, so the mail intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@katedra.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // the call waits for the permission, whose answer reaches the fragment
        detail.findViewById(R.id.contact_block_phone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests by itself. The permission is granted,
        // and the result is then delivered by hand with the request's own code, after which the
        // tel: intent starts.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+37052610731", shadowOf(detail).getNextStartedActivity().getDataString());
        shadowOf(detail).clickMenuItem(R.id.menu_directions);
        // Directions use the POI's coordinates both as the geo: point and as its query.
        assertEquals("geo:54.6858,25.2877?q=54.6858,25.2877", shadowOf(detail).getNextStartedActivity().getDataString());

        // photos (a 360 one first) open the slider, the video the player
        laidOut(detail.findViewById(R.id.galleryScrollView)).getChildAt(0).findViewById(R.id.galleryImg).performClick();
        MediaSliderActivity slider = Robolectric.buildActivity(MediaSliderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The slider opens on the 360 photo fragment and has two pages.
        assertTrue(slider.getSupportFragmentManager().getFragments().get(0) instanceof MediaFoto360Fragment);
        assertEquals(2, ((ViewPager) slider.findViewById(R.id.sliderView)).getAdapter().getCount());
        laidOut(detail.findViewById(R.id.videoGalleryScrollView)).getChildAt(0).findViewById(R.id.galleryImg).performClick();
        ActivityController<TestVideoActivityExo> video = Robolectric.buildActivity(TestVideoActivityExo.class, shadowOf(detail).getNextStartedActivity()).setup();
        Player player = ((PlayerView) video.get().findViewById(R.id.player_view)).getPlayer();
        // The player must exist once the activity is set up, and it stops and resumes with the
        // screen.
        assertTrue(player != null);
        video.pause(); // the video stops while its screen is away and goes on when it is back
        assertFalse(player.getPlayWhenReady());
        video.resume();
        assertTrue(player.getPlayWhenReady());
        // POI 1's AR gallery block is visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ar_gallery_block).getVisibility());
        // POI 2's first video is a 360 one. Its player activity is only built, to show that it
        // starts from the gallery intent.
        PoisnewDetailActivity tower = Robolectric.buildActivity(PoisnewDetailActivity.class, PoisnewDetailActivity.newInstance(app, 2)).setup().get();
        laidOut(tower.findViewById(R.id.videoGalleryScrollView)).getChildAt(0).findViewById(R.id.galleryImg).performClick();
        Robolectric.buildActivity(Test360VideoActivity.class, shadowOf(tower).getNextStartedActivity()).setup();

        TextView rate = detail.findViewById(R.id.rate);
        // The server's rate of 12 must be shown before the like. The like raises it to 13, the
        // fake server's last recorded vote must carry exactly these fields, and the saved-vote
        // toast appears.
        waitFor("rate shown", () -> rate.getVisibility() == View.VISIBLE && text(detail, R.id.rate).equals("12"));
        detail.findViewById(R.id.like_img).performClick();
        waitFor("vote counted", () -> text(detail, R.id.rate).equals("13"));
        assertEquals(Map.of("item_type", "poi", "item_id", "1", "user_rate", "1"), AppData.server().votes.get(AppData.server().votes.size() - 1));
        assertEquals(detail.getString(R.string.msg_thumb_vote_saved), ShadowToast.getTextOfLatestToast());
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thumbRateTabSortsByVotes() throws Exception {
        // The static switch adds the thumb-rate tab. It is turned off again in finally, so other
        // tests keep the default tab set.
        FlavorConfig.POIS_TAB_THUMB_RATE = true;
        try {
            PoisnewActivity list = openList("poi");
            // The thumb-rate tab orders the three POIs by their votes.
            assertEquals(Arrays.asList("Vilnius Cathedral", "House of the Blackheads", "Gediminas Castle Tower"), names(list, PoisnewListTabFragment.POIS_TAB_THUMB_RATE));
            // paging to the third tab and back makes the first tab's view anew: the old view's list observer goes with it
            LiveData<?> pois = new ViewModelProvider(list, PoisViewModelFactory.getInstance(app)).get(PoisViewModel.class).getFilteredPoiList();
            // The observer count is taken before paging, so the equality after paging back shows
            // that no extra observer was left on the shared LiveData.
            int observers = observers(pois);
            ViewPager pager = list.findViewById(R.id.viewpager);
            pager.setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            pager.setCurrentItem(0, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(observers, observers(pois));
        } finally {
            FlavorConfig.POIS_TAB_THUMB_RATE = false;
        }
    }

    /**
     * Reads LiveData's private observer map through reflection and calls its public size method,
     * giving the number of observers currently registered.
     */
    static int observers(LiveData<?> data) throws Exception {
        java.lang.reflect.Field field = LiveData.class.getDeclaredField("mObservers");
        field.setAccessible(true);
        Object map = field.get(data);
        return (Integer) map.getClass().getMethod("size").invoke(map);
    }

    @Test
    public void unknownPoiToastsAndGoesHome() throws Exception {
        AppData.load("en");
        // POI 999 is not in the data. The screen shows a toast naming the id, starts Home and
        // finishes itself.
        PoisnewDetailActivity detail = Robolectric.buildActivity(PoisnewDetailActivity.class, PoisnewDetailActivity.newInstance(app, 999)).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("999"));
        assertEquals(HomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }
}
