/*
 * Rotates a Mapbox map to follow the device heading. Location updates refresh the magnetic
 * declination for the current place and time. Sensor events, treated as rotation vectors, give an
 * azimuth that is corrected by that declination and applied as the camera bearing once it changes
 * by a degree or more. Until a location arrives the declination is 0, so the heading is magnetic
 * rather than true.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;

public class MapRotatingSensorListener extends BaseActivity.LocationCallback implements SensorEventListener {
    private final MapboxMap map;
    /**
     * 16 elements hold a 4x4 matrix, a size that both getRotationMatrixFromVector and
     * getOrientation accept.
     */
    private final float[] rotationMatrix = new float[16];
    private float bearing;
    private float declination;

    public MapRotatingSensorListener(MapboxMap map) {
        this.map = map;
    }

    @Override
    public void onLocationChanged(Location location) {
        GeomagneticField field = new GeomagneticField(
                (float) location.getLatitude(),
                (float) location.getLongitude(),
                (float) location.getAltitude(),
                System.currentTimeMillis()
        );

        declination = field.getDeclination();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotationMatrix, orientation);
        // orientation[0] is the azimuth in radians, from -π to π; 0.5 rad becomes about 28.6°, and
        // adding a declination of 6 gives 34.6.
        float newCompassHeading = (float) Math.toDegrees(orientation[0]) + declination;

        // If the change in camera bearing is at least one degree,
        // then update the bearing.
        boolean isBearingOverThreshold = Math.abs(bearing - newCompassHeading) >= 1;
        // With a stored bearing of 34.2, a new heading of 34.6 differs by 0.4 and is dropped, so
        // small jitter does not move the camera.
        if (isBearingOverThreshold) {
            bearing = newCompassHeading;
            updateCamera(bearing);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void updateCamera(float bearing) {

        // Move the camera to the users new bearing
        CameraPosition.Builder mapCameraPositionBuilder = new CameraPosition.Builder(map.getCameraPosition());
        // Copying the current position keeps target, zoom and tilt and changes only the bearing;
        // moveCamera applies it at once, without animation.
        mapCameraPositionBuilder.bearing(bearing);
        map.moveCamera(CameraUpdateFactory.newCameraPosition(mapCameraPositionBuilder.build()));
    }
}
