/*
 * Robolectric tests for the POI maps on a phone-sized and a tablet-sized screen, driven through
 * Mapbox map objects obtained by getMapAsync. Markers are told apart by their snippet, which holds
 * a POI id or a cluster id list. The tests cover clustering, opening a cluster, the bottom card,
 * icon state, centring on the user and the filter switch. The tablet layout shows the list beside
 * the map, with the detail or filter in a sidebar. Helpers poll through PoisTest until
 * asynchronous marker updates land. A last test checks that recreating either screen keeps exactly
 * one map fragment.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewFilterFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewMapActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.LockedRoutesDialog;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    static MapboxMap map(View root) {
        // A one-slot array carries the map out of the callback, which runs during the idle; if the
        // callback never fires, null is returned.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) root.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static List<String> snippets(MapboxMap map) {
        List<String> snippets = new ArrayList<>();
        for (Marker m : map.getMarkers()) snippets.add(m.getSnippet());
        // Sorting makes comparisons independent of marker order; digits sort before letters, so
        // "5" precedes "cluser_1,2".
        Collections.sort(snippets);
        return snippets;
    }

    static Marker marker(MapboxMap map, String snippet) {
        for (Marker m : map.getMarkers()) if (m.getSnippet().equals(snippet)) return m;
        // The failure lists every snippet on the map, to show what was there instead.
        throw new AssertionError("no marker " + snippet + " in " + snippets(map));
    }

    @Test
    public void poiMapClustersMarkersOpensCardAndDetail() throws Exception {
        AudioTest.audioService();
        PoisnewActivity list = PoisTest.openList("poi");
        shadowOf(list).clickMenuItem(R.id.poi_menu_map);
        PoisnewMapActivity screen = Robolectric.buildActivity(PoisnewMapActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        PoisnewMapFragment fragment = (PoisnewMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
        MapboxMap map = map(fragment.getView());
        // Two markers are expected at first: one single POI and one cluster holding ids 1 and 2.
        PoisTest.waitFor("markers", () -> map.getMarkers().size() == 2);
        // the two Vilnius sights are one cluster at the zoom that fits Vilnius and Riga
        assertEquals(List.of("5", "cluser_1,2"), snippets(map));

        fragment.onMarkerClick(marker(map, "cluser_1,2"));
        // Opening the cluster replaces it with its two members and zooms in past level 15.
        PoisTest.waitFor("cluster opened", () -> snippets(map).equals(List.of("1", "2", "5")));
        assertTrue(map.getCameraPosition().zoom > 15);

        // the cathedral lies on the priced route 1: its card gives no audio guide, and its header the locked-routes dialog
        fragment.onMarkerClick(marker(map, "1"));
        View card = fragment.getView().findViewById(R.id.bottom_sheet55);
        PoisTest.waitFor("card", () -> ((TextView) card.findViewById(R.id.poi_card_name)).getText().toString().equals("Vilnius Cathedral"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, card.findViewById(R.id.audio_player_frame).getVisibility());
        // Earlier starts are cleared so that the null check below proves the header click started
        // nothing.
        shadowOf(screen).clearNextStartedActivities(); // the list below, left resumed here, follows the active POI too
        card.findViewById(R.id.poi_card_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The locked-routes dialog is added as the first child fragment of the map fragment.
        assertTrue(fragment.getChildFragmentManager().getFragments().get(0) instanceof LockedRoutesDialog);

        fragment.onMarkerClick(marker(map, "5"));
        // The audio player frame becomes visible for POI 5, unlike the card for POI 1.
        PoisTest.waitFor("card 5", () -> card.findViewById(R.id.audio_player_frame).getVisibility() == View.VISIBLE);
        assertEquals("House of the Blackheads", ((TextView) card.findViewById(R.id.poi_card_name)).getText().toString());
        shadowOf(screen).clearNextStartedActivities();
        card.findViewById(R.id.poi_card_header).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(PoisnewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("poiId", 0));
        // The detail is opened with the mapCall flag set, marking that it was reached from the
        // map.
        assertTrue(detail.getBooleanExtra("mapCall", false));
        // the tapped marker alone has its category's active icon; the one tapped before is back to normal
        assertSame(marker(map, "2").getIcon(), marker(map, "1").getIcon());
        assertNotSame(marker(map, "1").getIcon(), marker(map, "5").getIcon());

        // the centre-me button moves the camera to the user
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        fragment.getView().findViewById(R.id.center_me_button).performClick();
        // Once permission is granted, the button waits for a fix, and the camera target must end
        // up exactly on the simulated position.
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(PoisTest.location(54.69, 25.28));
        PoisTest.waitFor("centred on the user", () -> new LatLng(54.69, 25.28).equals(map.getCameraPosition().target));

        shadowOf(screen).clickMenuItem(R.id.menu_filter_icon);
        shadowOf(Looper.getMainLooper()).idle();
        // The filter replaces the map in the same holder on this screen.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) instanceof PoisnewFilterFragment);
    }

    @Test
    public void singlePoiMapShowsThatPoiAlone() throws Exception {
        AppData.load("en");
        AudioTest.audioService();
        Application app = RuntimeEnvironment.getApplication();
        // The detail is opened directly for POI 7, without going through the list.
        PoisnewDetailActivity detail = Robolectric.buildActivity(PoisnewDetailActivity.class, PoisnewDetailActivity.newInstance(app, 7)).setup().get();
        shadowOf(detail).clickMenuItem(R.id.menu_single_poi_map);
        PoisnewMapActivity screen = Robolectric.buildActivity(PoisnewMapActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        MapboxMap map = map(screen.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder).getView());
        PoisTest.waitFor("marker", () -> !map.getMarkers().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("7"), snippets(map));
        // The camera centres exactly on the only marker.
        assertEquals(map.getMarkers().get(0).getPosition(), map.getCameraPosition().target);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void dualPaneShowsListBesideMapAndFiltersInTheList() throws Exception {
        AudioTest.audioService();
        PoisnewActivity list = PoisTest.openList("poi");
        // At sw720dp-land the list screen itself holds the map in mapFrame, so no separate map
        // screen is started.
        PoisnewMapFragment fragment = (PoisnewMapFragment) list.getSupportFragmentManager().findFragmentById(R.id.mapFrame);
        MapboxMap map = map(fragment.getView());
        PoisTest.waitFor("markers", () -> map.getMarkers().size() == 2);
        // a search in the list redraws the markers once
        ((SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("cathedral", false);
        PoisTest.waitFor("search on the map", () -> snippets(map).equals(List.of("1")));
        // a row opens its detail beside the map; its call waits for the permission, whose answer reaches the detail
        ((SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("blackheads", false);
        PoisTest.waitFor("one row", () -> PoisTest.names(list, 0).equals(List.of("House of the Blackheads")));
        PoisTest.laidOut(PoisTest.tab(list, 0).findViewById(R.id.objects_recycler_view)).getChildAt(0).performClick();
        PoisTest.waitFor("detail beside the map", () -> list.getSupportFragmentManager().findFragmentById(R.id.sidebar) instanceof PoisnewDetailFragment);
        shadowOf(Looper.getMainLooper()).idle();
        list.getSupportFragmentManager().findFragmentById(R.id.sidebar).getView().findViewById(R.id.contact_block_phone).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is delivered to the list activity, using the request code of its last
        // permission request, and the call intent must come from it.
        list.onRequestPermissionsResult(shadowOf(list).getLastRequestedPermission().requestCode, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+37167043678", shadowOf(list).getNextStartedActivity().getDataString());
        shadowOf(list).clickMenuItem(R.id.menu_filter_icon);
        shadowOf(Looper.getMainLooper()).idle();
        // On this layout the filter opens in the sidebar, leaving the map in place.
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.sidebar) instanceof PoisnewFilterFragment);
    }

    static long mapFragments(FragmentActivity activity) {
        // Counts only map fragments attached to the activity's support fragment manager, not those
        // in child managers.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PoisnewMapFragment).count();
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void recreatedScreensKeepOneMap() throws Exception {
        AppData.load("en");
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PoisnewActivity> list = Robolectric.buildActivity(PoisnewActivity.class, PoisnewActivity.newInstanceByMainCat(app, "poi")).setup();
        // Recreation restores saved fragments, and the screen must reuse them instead of adding a
        // second map.
        list.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mapFragments(list.get()));
        // Adding the port qualifier switches the configuration before the map screen is built,
        // since it runs in portrait only.
        RuntimeEnvironment.setQualifiers("+port"); // the map screen is portrait only
        ActivityController<PoisnewMapActivity> screen = Robolectric.buildActivity(PoisnewMapActivity.class, PoisnewMapActivity.newInstanceByMainCat(list.get(), "poi")).setup();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mapFragments(screen.get()));
    }
}
