/*
 * Robolectric tests for the route map screen and for the MyNavigation class behind it. The first
 * test opens the map for route 2 with navigation on. It waits for Mapbox to draw the track,
 * markers and polygons, then feeds simulated GPS positions east of the route start to walk through
 * the waiting, on-track, off-track and back-on-track states. It also covers camera rotation, the
 * navigate toggle, and the hand-off to LocationUpdatesService in the background. The second test
 * drives MyNavigation directly through a listener that records each callback as a string, then
 * compares the whole sequence. Both tests reuse RoutesTest's audio binding and looper helpers, and
 * every position comes from east(), which advances one static clock.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static dorbevio.turizmo.rinkodara.com.turizmogidas.RoutesTest.idle;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.RoutesTest.sleep;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewMapActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MyNavigation;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataCacheService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.LocationUpdatesService;

/** The route map and navigation along its track. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Metres per degree of longitude at the start of route 2 (Bernardine Garden, 54.684 N 25.292 E). */
    private static final double M_PER_DEG_LNG = 111_320 * Math.cos(Math.toRadians(54.684));

    @Before
    public void load() {
        // Runs before each test so that the names compared below, such as "Bernardine Garden" and
        // "Vilnius bike loop", come from the English data.
        AppData.load("en");
        // Without this, the activity's bind to AudioService2 would find no binder to connect to.
        RoutesTest.bindAudioService();
        // Reports a 300 ms duration and no preparation delay for any data source, so the shadow
        // player accepts whatever source the screen sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /**
     * Static, so it is shared by every east() call in every test of the class, and each call moves
     * it forward.
     */
    private static long fixTime = System.currentTimeMillis();

    /** A fix the given metres east of the start of route 2, two seconds after the last one. */
    static Location east(double metres) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(54.684);
        // At 54.684 N a degree of longitude is about 64,350 m, so east(300) adds about 0.00466
        // degrees; the latitude stays fixed.
        location.setLongitude(25.292 + metres / M_PER_DEG_LNG);
        location.setAccuracy(5);
        // The clock is advanced before it is used, so each position is stamped 2000 ms after the
        // previous one.
        location.setTime(fixTime += 2000);
        // Derived from the same millisecond clock (ms × 1,000,000), so the wall time and the
        // elapsed time move together.
        location.setElapsedRealtimeNanos(fixTime * 1_000_000L);
        return location;
    }

    @Test
    public void mapShowsTrackAndPoisAndNavigationFollowsTheUser() throws Exception {
        // Granted before setup() so that the activity's location requests go through when it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<RoutesnewMapActivity> controller = Robolectric.buildActivity(RoutesnewMapActivity.class,
                RoutesnewMapActivity.newInstance(app, "routeClick", 2, -1, true)).setup();
        RoutesnewMapActivity activity = controller.get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        // A one-element array lets the lambda store the map, because a captured local must be
        // effectively final.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // Polls for up to 200 rounds of looper idle plus a 50 ms real sleep, because both the map
        // and its track arrive through callbacks.
        for (int i = 0; i < 200 && (map[0] == null || map[0].getPolylines().isEmpty()); i++) {
            idle();
            sleep();
        }
        assertEquals(5, map[0].getPolylines().get(0).getPoints().size());
        List<String> markers = new ArrayList<>();
        // Title and snippet are joined for each marker, so every list entry describes one marker
        // in the map's order.
        for (Marker marker : map[0].getMarkers()) markers.add(marker.getTitle() + marker.getSnippet());
        assertEquals(asList("routePoi7", "routePoi2", "routePoi1"), markers);
        assertEquals(3, map[0].getPolygons().size());

        // "Play route" started the navigation, which waits for the first fix.
        TextView alert = activity.findViewById(R.id.alert_label);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_icon_navigate).getVisibility());
        assertEquals(app.getString(R.string.navigation_waiting_for_gps), alert.getText().toString());

        ShadowLocationManager gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // At least one registered listener shows that navigation asked for updates before any
        // position exists.
        assertTrue(gps.getLocationUpdateListeners().size() > 0);
        // The first position is exactly at the route start, which hides the waiting alert and
        // shows the card of the POI there.
        gps.simulateLocation(east(0));
        idle();
        assertEquals(View.GONE, alert.getVisibility());
        assertEquals("Bernardine Garden", ((TextView) activity.findViewById(R.id.poi_card_name)).getText().toString());

        // Three positions in a row, each 300 m off the track; the third brings the off-track alert
        // text and a 500 ms vibration.
        for (int i = 0; i < 3; i++) {
            gps.simulateLocation(east(300));
            idle();
        }
        assertTrue(alert.getText().toString().startsWith(app.getString(R.string.map_you_are_offtrack_x)));
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // 10 m east is back within the 50 m limit, so a toast announces it and the alert is
        // hidden.
        gps.simulateLocation(east(10));
        idle();
        assertEquals(app.getString(R.string.map_back_on_track), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, alert.getVisibility());

        // Quaternion (0, 0, 0.7071, 0.7071) is a 90 degree turn about the vertical axis, so the
        // camera bearing moves well past 45 degrees.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                .setValues(new float[]{0f, 0f, 0.7071f, 0.7071f}).setTimestamp(1).build());
        assertTrue(Math.abs(map[0].getCameraPosition().bearing) > 45);

        // The navigate button stops and restarts the navigation.
        View navigate = activity.findViewById(R.id.action_icon_navigate);
        // The first click stops navigation, so an off-track position leaves the alert hidden. The
        // second click starts it again, and the next position shows the alert.
        navigate.performClick();
        gps.simulateLocation(east(300));
        idle();
        assertEquals(View.GONE, alert.getVisibility());
        navigate.performClick();
        gps.simulateLocation(east(300));
        idle();
        assertEquals(View.VISIBLE, alert.getVisibility());

        // In the background the updates go on under the navigation's notification; its stop action ends them.
        controller.pause().stop();
        Intent route = null, location = null, started;
        // Drains the queue of started services, keeping the last intent seen for each of the two
        // classes.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(DataCacheService.class.getName())) route = started;
            if (started.getComponent().getClassName().equals(LocationUpdatesService.class.getName())) location = started;
        }
        assertEquals(DataCacheService.ACTION_ROUTE_CACHE, route.getAction());
        assertEquals(2, route.getIntExtra(DataCacheService.BUNDLE_DOWNLOAD_ITEM_ID, -1));
        // Runs the captured intent through a fresh service with start id 1. The service goes to
        // the foreground with a notification titled after route 2.
        LocationUpdatesService service = Robolectric.buildService(LocationUpdatesService.class, location).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Vilnius bike loop", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(LocationUpdatesService.CHANNEL_ID, notification.getChannelId());
        // The channel named by the notification must also be registered with the
        // NotificationManager.
        assertTrue(service.getSystemService(NotificationManager.class).getNotificationChannel(LocationUpdatesService.CHANNEL_ID) != null);
        assertTrue(gps.getLocationUpdateListeners().size() > 0);

        // Action index 1 is the one used as stop here; the intent is pulled out of its
        // PendingIntent.
        Intent stop = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        // A second instance handles the stop intent with start id 2. It stops itself, and every
        // GPS listener is gone afterwards.
        LocationUpdatesService stopped = Robolectric.buildService(LocationUpdatesService.class, stop).create().startCommand(0, 2).get();
        idle();
        assertTrue(shadowOf(stopped).isStoppedBySelf());
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    /** Off track is farther than 50 m from every segment; the alert comes on the third off-track fix in a row. */
    @Test
    public void navigationRules() {
        List<String> events = new ArrayList<>();
        MyNavigation navigation = new MyNavigation(new MyNavigation.NavigationListener() {
            public void onStarted() { events.add("started"); }
            public void onCameraMoveRequested(Location location) { }
            public void onOutOfTrack(long meters) { events.add("off " + meters); }
            public void onOutOfTrackRepeated() { events.add("alert"); }
            public void onBackOnTrack() { events.add("back"); }
            public void onError(int type) { events.add("error " + type); }
            public void onRunning() { events.add("running"); }
            public void onPoiGeofenceTriggered(PoiModel2 poi) { events.add("poi " + poi.getId()); }
            public void onStopped() { events.add("stopped"); }
        });
        // POIs of route 2 come from RouteDao, so "poi 7" in the expected list refers to one of
        // them.
        navigation.setPois(new RouteDao().get(2).getPoiList());
        navigation.toggleNavigation();
        // The track is one segment running about 300 m north and 90 m west from the route start.
        navigation.setRouteTrack(asList(new LatLng(54.684, 25.292), new LatLng(54.6867, 25.2906)));
        // A point 40 m east projects before the start of that segment, so its distance is the 40 m
        // to the start, which is on track.
        navigation.newLocation(east(40));
        navigation.newLocation(east(0));
        // Each 70 m point is 70 m from the segment start, giving "off 70". The alert comes once,
        // after the third, and the fourth only reports the distance.
        for (int i = 0; i < 4; i++) navigation.newLocation(east(70));
        // 45 m is under the 50 m limit, so this point gives "back".
        navigation.newLocation(east(45));
        navigation.toggleNavigation();
        // After the second toggle has stopped navigation, a 300 m point adds no event.
        navigation.newLocation(east(300));
        // The error codes and the places of "running" and "poi 7" are compared exactly as listed,
        // so any change in callback order fails here.
        assertEquals(asList("started", "error 501", "error 502", "running", "poi 7",
                "off 70", "off 70", "off 70", "alert", "off 70", "back", "stopped"), events);
    }
}
