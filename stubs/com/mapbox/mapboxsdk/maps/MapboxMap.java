// Stand-in for the Mapbox Maps SDK MapboxMap: keeps markers, polylines, polygons and the camera in memory so results can be read.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private OnMarkerClickListener onMarkerClickListener;
    private final LocationComponent locationComponent = new LocationComponent();

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        polylines.add(options.getPolyline());
        return options.getPolyline();
    }

    public Polygon addPolygon(PolygonOptions options) {
        polygons.add(options.getPolygon());
        return options.getPolygon();
    }

    /** Removes all markers, polylines and polygons. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
    }

    public List<Marker> getMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    public List<Polygon> getPolygons() { return new ArrayList<>(polygons); }

    public CameraPosition getCameraPosition() { return cameraPosition; }
    public void setCameraPosition(CameraPosition position) { moveCamera(CameraUpdateFactory.newCameraPosition(position)); }

    public void moveCamera(CameraUpdate update) { changeCamera(update, false); }
    /**
     * No animation runs here: the camera jumps at once, and listeners are told the change was
     * animated.
     */
    public void animateCamera(CameraUpdate update) { changeCamera(update, true); }
    public void easeCamera(CameraUpdate update) { changeCamera(update, true); }

    /** Web-Mercator fit of the box into the view (512 dp world tiles, as the SDK), keeping bearing and tilt. */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        float density = mapView.getResources().getDisplayMetrics().density;
        double w = mapView.getWidth() > 0 ? mapView.getWidth() : 512 * density, h = mapView.getHeight() > 0 ? mapView.getHeight() : 512 * density;
        double availW = Math.max(1, (w - padding[0] - padding[2]) / density), availH = Math.max(1, (h - padding[1] - padding[3]) / density);
        double west = mercatorX(bounds.getLonWest()), east = mercatorX(bounds.getLonEast());
        double north = mercatorY(bounds.getLatNorth()), south = mercatorY(bounds.getLatSouth());
        double zoom = Math.min(log2(availW / (512 * Math.max(1e-12, east - west))), log2(availH / (512 * Math.max(1e-12, south - north))));
        double y = (north + south) / 2;
        LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), (bounds.getLonWest() + bounds.getLonEast()) / 2);
        return new CameraPosition.Builder(cameraPosition).target(center).zoom(zoom).build();
    }

    private static double mercatorX(double lon) { return (lon + 180) / 360; }
    private static double mercatorY(double lat) { return (1 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) / Math.PI) / 2; }
    private static double log2(double v) { return Math.log(v) / Math.log(2); }

    private void changeCamera(CameraUpdate update, boolean animated) {
        CameraPosition p = update.getCameraPosition(this);
        if (p == null) return;
        cameraPosition = new CameraPosition.Builder(p).target(p.target != null ? p.target : cameraPosition.target).build();
        mapView.onCameraChanged(animated);
    }

    /** The style "loads" on the main thread after the call, as in the SDK. */
    public void setStyle(String styleUri, Style.OnStyleLoaded onStyleLoaded) {
        // The style URI is ignored and an empty Style is passed, whereas the SDK loads the named
        // style.
        mapView.postIfAlive(() -> onStyleLoaded.onStyleLoaded(new Style()));
    }

    public LocationComponent getLocationComponent() { return locationComponent; }

    /**
     * The listener is only stored; with no rendering or touch handling here it is never called,
     * whereas the SDK calls it when a marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }
}
