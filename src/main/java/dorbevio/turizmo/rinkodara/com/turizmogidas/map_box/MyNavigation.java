/*
 * Follows the user along a route while navigation is started. Each location fix, and each new
 * track, runs update. update reports a missing track or location once per cause; otherwise it
 * moves the camera, measures the distance to the track and checks the POI geofences. Every
 * off-track fix is reported with its distance. The stronger alert fires on the third off-track fix
 * in a row, then at most once per 30 seconds. Each POI geofence fires once per start, because
 * triggered ids are cleared only when navigation is toggled on.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.location.Location;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the user along a route track: reports leaving and returning to the track, repeats an
 * alert while off track, and reports entering the geofence of each route POI once per run.
 */
public class MyNavigation {

    public static final int ERROR_NO_TRACK = 501;
    public static final int ERROR_NO_LOCATION = 502;
    /** Farther than this from the track counts as off track. */
    static final double OFF_TRACK_METERS = 50;
    /** Off-track fixes in a row before the first alert, so GPS jitter does not alert. */
    static final int OFF_TRACK_FIXES_TO_ALERT = 3;
    /**
     * Least gap between repeated off-track alerts after the first one.
     */
    static final long ALERT_REPEAT_MS = 30_000;

    public interface NavigationListener {
        void onStarted();

        void onCameraMoveRequested(Location location);

        void onOutOfTrack(long meters);

        void onOutOfTrackRepeated();

        void onBackOnTrack();

        void onError(int type);

        void onRunning();

        void onPoiGeofenceTriggered(PoiModel2 poi);

        void onStopped();
    }

    private final NavigationListener listener;
    private List<LatLng> track;
    private List<PoiModel2> pois = new ArrayList<>();
    /**
     * Ids of POIs whose geofence has already fired since navigation was last started.
     */
    private final Set<Integer> triggeredPoiIds = new HashSet<>();
    private Location lastLocation;
    private boolean started;
    /**
     * Last error sent to the listener, or 0 when none, so the same cause is not reported twice in
     * a row.
     */
    private int reportedError;
    /**
     * Whether onRunning has been sent since the last start or error.
     */
    private boolean running;
    /**
     * Off-track fixes in a row; 0 means on track.
     */
    private int offTrackFixes;
    private long lastAlertAt;

    public MyNavigation(NavigationListener listener) {
        this.listener = listener;
    }

    public void setPois(List<PoiModel2> pois) {
        // A null list becomes empty so checkGeofences can iterate it. New POIs are only checked
        // from the next update on.
        this.pois = pois == null ? new ArrayList<>() : pois;
    }

    public void setRouteTrack(List<LatLng> track) {
        this.track = track;
        // The new track is checked at once against the last known location.
        if (started) update();
    }

    /**
     * Starting resets the error, running, off-track and triggered-POI state, then runs update at
     * once, so onError or onRunning follows onStarted straight away.
     */
    public void toggleNavigation() {
        if (started) {
            stop();
        } else {
            started = true;
            reportedError = 0;
            running = false;
            offTrackFixes = 0;
            triggeredPoiIds.clear();
            listener.onStarted();
            update();
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        running = false;
        listener.onStopped();
    }

    public void newLocation(Location location) {
        // The fix is kept even while stopped, so starting later can use it immediately.
        lastLocation = location;
        if (started) update();
    }

    private void update() {
        // The track is checked first: with neither a track nor a location, ERROR_NO_TRACK is
        // reported, and ERROR_NO_LOCATION follows once the track arrives.
        int error = track == null || track.isEmpty() ? ERROR_NO_TRACK : lastLocation == null ? ERROR_NO_LOCATION : 0;
        if (error != 0) {
            running = false;
            // Reported once per cause, as the listener reacts by loading the track or asking for GPS.
            if (error != reportedError) {
                reportedError = error;
                listener.onError(error);
            }
            return;
        }
        // Clearing the error means the same cause is reported again if it comes back after a good
        // fix.
        reportedError = 0;
        if (!running) {
            running = true;
            listener.onRunning();
        }
        listener.onCameraMoveRequested(lastLocation);
        checkTrack();
        checkGeofences();
    }

    private void checkTrack() {
        // The distance is rounded to whole metres: 50.4 m rounds to 50 and counts as on track,
        // while 50.6 m rounds to 51 and counts as off.
        long meters = Math.round(distanceToTrack(lastLocation.getLatitude(), lastLocation.getLongitude()));
        if (meters <= OFF_TRACK_METERS) {
            // Sent after any off-track fix, even one or two that raised no alert.
            if (offTrackFixes > 0) listener.onBackOnTrack();
            offTrackFixes = 0;
            return;
        }
        offTrackFixes++;
        listener.onOutOfTrack(meters);
        long now = System.currentTimeMillis();
        // Fixes 1 and 2 raise no alert, fix 3 raises one and stamps the time. After that, a fix 10
        // s later does not alert, but one 31 s after the last alert does.
        if (offTrackFixes == OFF_TRACK_FIXES_TO_ALERT
                || (offTrackFixes > OFF_TRACK_FIXES_TO_ALERT && now - lastAlertAt >= ALERT_REPEAT_MS)) {
            lastAlertAt = now;
            listener.onOutOfTrackRepeated();
        }
    }

    private void checkGeofences() {
        float[] result = new float[1];
        for (PoiModel2 poi : pois) {
            Integer radius = poi.getGeofenceRadius();
            // POIs with a null, zero or negative radius never trigger. Already triggered POIs skip
            // the distance work.
            if (radius == null || radius <= 0 || triggeredPoiIds.contains(poi.getId())) continue;
            // distanceBetween writes metres into result[0]; the one array is reused for every POI.
            Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), poi.getLat(), poi.getLon(), result);
            // The boundary is inclusive: exactly on the radius triggers.
            if (result[0] <= radius) {
                triggeredPoiIds.add(poi.getId());
                listener.onPoiGeofenceTriggered(poi);
            }
        }
    }

    /**
     * Metres to the nearest track segment, on a local flat projection around the given point.
     */
    private double distanceToTrack(double lat, double lng) {
        double metersPerDegLat = 110_574;
        // A degree of longitude shrinks with the cosine of latitude; at 60 degrees it is about
        // 55,660 m.
        double metersPerDegLng = 111_320 * Math.cos(Math.toRadians(lat));
        double best = Double.MAX_VALUE;
        // A track of n points gives n-1 segments. A single point still runs once with a and b
        // equal, giving the straight distance to that point.
        for (int i = 0; i < Math.max(1, track.size() - 1); i++) {
            LatLng a = track.get(i);
            LatLng b = track.get(Math.min(i + 1, track.size() - 1));
            // Coordinates are shifted so the user is at the origin: (ax, ay) is point a, and (dx,
            // dy) runs from a to b.
            double ax = (a.getLongitude() - lng) * metersPerDegLng, ay = (a.getLatitude() - lat) * metersPerDegLat;
            double dx = (b.getLongitude() - lng) * metersPerDegLng - ax, dy = (b.getLatitude() - lat) * metersPerDegLat - ay;
            double lengthSquared = dx * dx + dy * dy;
            // t projects the origin onto the segment, clamped to its ends. For example, with a =
            // (-10, 5) and b = (10, 5): dx = 20, t = 200 / 400 = 0.5, so the nearest point is (0,
            // 5), 5 m away. A zero-length segment uses t = 0.
            double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
            best = Math.min(best, Math.hypot(ax + t * dx, ay + t * dy));
        }
        return best;
    }
}
