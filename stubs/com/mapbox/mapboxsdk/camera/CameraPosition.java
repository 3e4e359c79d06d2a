// Stand-in for the Mapbox Maps SDK CameraPosition: target, zoom, tilt and bearing values.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class CameraPosition {
    public final LatLng target;
    public final double zoom;
    public final double tilt;
    public final double bearing;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() { return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt; }

    public static final class Builder {
        private LatLng target;
        private double zoom, tilt, bearing;

        public Builder() {}

        public Builder(CameraPosition p) {
            if (p != null) { target = p.target; zoom = p.zoom; tilt = p.tilt; bearing = p.bearing; }
        }

        /**
         * This builder has no tilt setter, unlike the SDK's; tilt only comes from a copied
         * position.
         */
        public Builder target(LatLng target) { this.target = target; return this; }
        public Builder zoom(double zoom) { this.zoom = Math.max(0, Math.min(25.5, zoom)); return this; }
        public Builder bearing(double bearing) { this.bearing = ((bearing % 360) + 360) % 360; return this; }
        public CameraPosition build() { return new CameraPosition(target, zoom, tilt, bearing); }
    }
}
