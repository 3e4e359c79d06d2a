/*
 * Robolectric tests for the route list activity and its filter sidebar and RoutesViewModel, the
 * home screen's country groups and individual-routes entry, the route detail tabs, the list
 * adapter and the wide-screen map. Each test loads English data and binds the audio service first,
 * then logs out afterwards, so a user set by logIn does not carry into the next test. The static
 * helpers idle, sleep, rows, texts, row, fragment and bindAudioService are also used by
 * RouteMapTest. In this data routes 1 and 2 are Lithuanian, and route 3 is an individual Riga
 * route visible to user 7.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailAboutFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.RouteDetailPoisFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Range;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.NewRouteListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.LoginToViewIndividualRoutesActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.AudioService2;

/** Routes: the list with its filters, routes by country, individual routes, the route detail. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    /**
     * Route names as the English data gives them; list rows are matched against these texts.
     */
    private static final String OLD_TOWN = "Vilnius Old Town walk", BIKE_LOOP = "Vilnius bike loop", RIGA = "Personal Riga tour";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void load() {
        AppData.load("en");
        bindAudioService();
    }

    static void bindAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        // Maps AudioService2's component to the binder of an already created instance, so any
        // bindService call for it connects to that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService2.class),
                Robolectric.setupService(AudioService2.class).onBind(null));
    }

    @After
    public void logOut() {
        // App.user is reached statically and outlives the test's activities, so the session has to
        // be cleared after every test.
        App.user.logOut();
    }

    static void idle() {
        // Runs main looper tasks due within the next 100 ms, moving the looper clock forward by
        // that amount.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Lays the list out in full and returns its rows. */
    static List<View> rows(RecyclerView list) {
        // A RecyclerView only creates rows for the space it has. A fixed 1080 px width and up to
        // 50000 px of height let every row of these small lists be laid out at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        // Children come back in layout order, which is the order the list shows them.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Rows without the given view, such as a header, are skipped instead of failing.
        for (View row : rows(list)) if (row.findViewById(textId) != null) texts.add(((TextView) row.findViewById(textId)).getText().toString());
        return texts;
    }

    static View row(RecyclerView list, int textId, String text) {
        for (View row : rows(list)) if (row.findViewById(textId) != null && text.equals(((TextView) row.findViewById(textId)).getText().toString())) return row;
        // The failure lists every text found, so a mismatch shows what the list held instead.
        throw new AssertionError("no row " + text + " in " + texts(list, textId));
    }

    private RoutesnewActivity start(Intent intent) {
        // setup() takes the activity to resumed; the idle then runs work posted during startup,
        // such as filling the list.
        RoutesnewActivity activity = Robolectric.buildActivity(RoutesnewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static List<String> shownRoutes(RoutesnewActivity activity) {
        // Route names in the list sit in the view with id audio_guide_text.
        return texts(activity.findViewById(R.id.routes_recycler_view), R.id.audio_guide_text);
    }

    private static void logIn(int userId) {
        // Stores a profile for the given user id; the session string is built from the id, and
        // individual routes depend on that id.
        App.user.saveUserProfile(userId, "session-" + userId, "google", null, "Test User", "test.user@example.com", "token");
    }

    @Test
    public void listShowsServerRoutesAndFilterScreenNarrowsAndClears() {
        RoutesnewActivity activity = start(RoutesnewActivity.newInstance(app));
        // Route 3 is user 7's individual route: not listed for a logged-out user.
        assertEquals(asList(OLD_TOWN, BIKE_LOOP), shownRoutes(activity));

        activity.findViewById(R.id.filterFloatingButton).performClick();
        idle();
        // The sidebar fragment's root view is itself the RecyclerView of filter rows.
        RecyclerView filters = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.sidebar).getView();
        assertTrue(texts(filters, R.id.filterTitle).containsAll(asList("Lithuania", "Vilnius", "Walking", "Bike", "Free only", "Asphalt", "Easy", "Moderate")));
        // Enabling "Free only" drops route 1, which is not free, and leaves the bike loop.
        row(filters, R.id.filterTitle, "Free only").performClick();
        idle();
        assertEquals(asList(BIKE_LOOP), shownRoutes(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_clear);
        idle();
        assertEquals(asList(OLD_TOWN, BIKE_LOOP), shownRoutes(activity));
        // After clearing, the sidebar shows a new view rather than the old filter list.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sidebar).getView() != filters);
    }

    /** Each filter kind keeps the routes matching any of its enabled rows; kinds combine with AND. */
    @Test
    public void eachFilterKindNarrowsTheList() {
        // Logged in as user 7, so individual route 3 joins the list and the ids start as 1, 2, 3.
        logIn(7);
        RoutesViewModel vm = new ViewModelProvider(start(RoutesnewActivity.newInstance(app))).get(RoutesViewModel.class);
        assertEquals(asList(1, 2, 3), ids(vm));
        assertEquals(asList(3), withFilters(vm, "Latvia"));
        assertEquals(asList(1, 2), withFilters(vm, "Lithuania"));
        assertEquals(asList(3), withFilters(vm, "Riga"));
        assertEquals(asList(2), withFilters(vm, "Bike"));
        // Two rows of the same kind widen the result, so Bike or Walking keeps all three routes.
        assertEquals(asList(1, 2, 3), withFilters(vm, "Bike", "Walking"));
        assertEquals(asList(2, 3), withFilters(vm, "Free only"));
        assertEquals(asList(1, 2, 3), withFilters(vm, "Asphalt"));
        assertEquals(asList(), withFilters(vm, "Gravel"));
        assertEquals(asList(1, 3), withFilters(vm, "Easy"));
        // Different kinds are combined with AND, and no route is both Bike and Easy.
        assertEquals(asList(), withFilters(vm, "Bike", "Easy"));
        // Range filters are set directly on their data and stay set, so the next ids() call sees
        // the range applied.
        for (Filter f : vm.getRouteFilters()) {
            if (f.getData() instanceof Range) {
                ((Range) f.getData()).low = 100;
                ((Range) f.getData()).high = 600;
            }
        }
        assertEquals(asList(2, 3), ids(vm));
    }

    private static List<Integer> ids(RoutesViewModel vm) {
        List<Integer> ids = new ArrayList<>();
        for (RouteModel route : vm.getRouteList()) ids.add(route.getId());
        return ids;
    }

    private static List<Integer> withFilters(RoutesViewModel vm, String... titles) {
        // Only entries with a non-null type are enabled, so a title shared with an entry whose
        // type is null does not turn it on.
        for (Filter f : vm.getRouteFilters()) if (f.getType() != null && asList(titles).contains(f.getTitle())) f.setEnabled(true);
        List<Integer> ids = ids(vm);
        // Rebuilding the filters after reading the ids resets them, so each call starts with
        // nothing enabled.
        vm.createRouteFilters();
        return ids;
    }

    @Test
    public void countryScreenListsCountriesWithRouteCountsAndOpensTheirRoutes() {
        logIn(7);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView groups = null;
        // Polls for up to 100 rounds until the adapter holds three items: the logo and two
        // countries.
        for (int i = 0; i < 100 && (groups == null || groups.getAdapter() == null || groups.getAdapter().getItemCount() < 3); i++) {
            idle();
            sleep();
            groups = home.findViewById(R.id.routes_groups_list);
        }
        List<View> rows = rows(groups);
        assertEquals(3, rows.size()); // the logo, then the countries
        assertEquals(asList("Lithuania", "Latvia"), asList(name(rows.get(1), R.id.country_name_label), name(rows.get(2), R.id.country_name_label)));
        // The count text is compared as the app builds it, including "1 routes".
        assertEquals(asList("2 routes", "1 routes"), asList(name(rows.get(1), R.id.routes_count_label), name(rows.get(2), R.id.routes_count_label)));
        assertTrue(home.findViewById(R.id.block_games).getVisibility() == View.VISIBLE);

        // Clicking the Latvia row starts a route list limited to the ids in "routes_ids", which
        // here is only route 3.
        rows.get(2).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(asList(3), opened.getIntegerArrayListExtra("routes_ids"));
        assertEquals(asList(RIGA), shownRoutes(start(opened)));
    }

    private static String name(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void individualRoutesFollowTheUser() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Logged out, the individual-routes entry opens the login screen instead of a route list.
        home.onIndividualRoutesMenuClicked(null);
        assertEquals(LoginToViewIndividualRoutesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        logIn(7);
        home.onIndividualRoutesMenuClicked(null);
        assertEquals(asList(RIGA), shownRoutes(start(shadowOf(home).getNextStartedActivity())));

        logIn(8);
        // User 8 has no individual routes, so the list is empty and the label explains why.
        RoutesnewActivity other = start(RoutesnewActivity.newIndividualRoutesInstance(app));
        assertEquals(asList(), shownRoutes(other));
        assertEquals(app.getString(R.string.no_individual_routes_prepared_for_you), ((TextView) other.findViewById(R.id.noObjLabel)).getText().toString());
    }

    @Test
    public void detailTabsShowTheRouteAndItsPoisInOrder() {
        RoutesnewActivity activity = start(RoutesnewActivity.newInstance(app));
        // Clicking a route opens its detail tabs in the same activity.
        row(activity.findViewById(R.id.routes_recycler_view), R.id.audio_guide_text, BIKE_LOOP).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());

        View about = fragment(activity, RouteDetailAboutFragment.class).getView();
        assertEquals(BIKE_LOOP, ((TextView) about.findViewById(R.id.guide_name)).getText().toString());
        // Only the leading number is checked, so the unit text that follows it can vary.
        assertTrue(((TextView) about.findViewById(R.id.route_distance)).getText().toString().startsWith("525"));
        assertEquals(View.VISIBLE, about.findViewById(R.id.playRouteButton).getVisibility());

        RecyclerView pois = fragment(activity, RouteDetailPoisFragment.class).getView().findViewById(R.id.tour_obj_recycle_view);
        assertEquals(View.VISIBLE, pois.getVisibility());
        assertEquals(asList("Bernardine Garden", "Gediminas Castle Tower", "Vilnius Cathedral"), texts(pois, R.id.poi_name));
        assertEquals(asList("1", "2", "3"), texts(pois, R.id.route_poi_position));

        // The first POI row opens that POI's detail in the sidebar, with the POI id and the route
        // id as arguments.
        rows(pois).get(0).performClick();
        idle();
        Fragment poi = activity.getSupportFragmentManager().findFragmentById(R.id.sidebar);
        assertTrue(poi instanceof PoisnewDetailFragment);
        assertEquals(7, poi.requireArguments().getInt("poiId"));
        assertEquals(2, poi.requireArguments().getInt("routeId"));
    }

    /** A card bound to a route without distance and rating shows both again for the next route. */
    @Test
    public void recycledCardShowsDistanceAndRatingAgain() {
        RouteModel plain = new RouteDao().get(1);
        // Zero distance and zero rating make the first bind hide both blocks.
        plain.distance = 0;
        plain.thumbRate = 0;
        NewRouteListAdapter adapter = new NewRouteListAdapter(route -> { });
        adapter.setDataList(asList(plain, new RouteDao().get(2)));
        // The activity's list only serves as the parent for inflation; view type 0 is the route
        // card.
        RecyclerView.ViewHolder card = adapter.createViewHolder(start(RoutesnewActivity.newInstance(app)).findViewById(R.id.routes_recycler_view), 0);
        adapter.bindViewHolder(card, 0);
        // Binding the same holder again, as recycling does, must show the blocks again for route
        // 2.
        adapter.bindViewHolder(card, 1);
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.distance_block).getVisibility());
        assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.thumb_block).getVisibility());
    }

    /** On a wide screen the map beside the list draws a route's points each time it is opened, also after back to the list. */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void wideMapDrawsTheRouteAgainAfterTheList() {
        RoutesnewActivity activity = start(RoutesnewActivity.newInstance(app));
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        idle();
        // Two rounds show that the route's markers are drawn each time it opens and the list's
        // markers come back after each back press.
        for (int i = 0; i < 2; i++) {
            row(activity.findViewById(R.id.routes_recycler_view), R.id.audio_guide_text, BIKE_LOOP).performClick();
            idle();
            assertEquals("routePoi", map[0].getMarkers().get(0).getTitle());
            activity.onBackPressed();
            idle();
            assertEquals("route", map[0].getMarkers().get(0).getTitle());
        }
    }

    static <T extends Fragment> T fragment(RoutesnewActivity activity, Class<T> type) {
        // Searches only fragments added directly to the activity's manager, not child fragments,
        // and returns the first one of the type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void sleep() {
        try {
            // A real 50 ms wait gives work on other threads time to finish while the pollers loop.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}
