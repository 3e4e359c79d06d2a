// Stand-in for the Mapbox Maps SDK LatLngBounds: the box around the included points.
package com.mapbox.mapboxsdk.geometry;

import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {
    private final double latNorth, lonEast, latSouth, lonWest;

    LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public double getLatNorth() { return latNorth; }
    public double getLatSouth() { return latSouth; }
    public double getLonEast() { return lonEast; }
    public double getLonWest() { return lonWest; }

    @Override
    public String toString() { return "N:" + latNorth + "; E:" + lonEast + "; S:" + latSouth + "; W:" + lonWest; }

    public static final class Builder {
        private final List<LatLng> points = new ArrayList<>();

        public Builder include(LatLng point) {
            points.add(point);
            return this;
        }

        public Builder includes(List<LatLng> list) {
            points.addAll(list);
            return this;
        }

        /** Like the SDK, needs at least two points. */
        public LatLngBounds build() {
            if (points.size() < 2) throw new IllegalStateException("Cannot create a LatLngBounds from " + points.size() + " items");
            double n = -90, s = 90, e = -180, w = 180;
            for (LatLng p : points) {
                n = Math.max(n, p.getLatitude());
                s = Math.min(s, p.getLatitude());
                e = Math.max(e, p.getLongitude());
                w = Math.min(w, p.getLongitude());
            }
            return new LatLngBounds(n, e, s, w);
        }
    }
}
