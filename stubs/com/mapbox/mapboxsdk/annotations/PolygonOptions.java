// Stand-in for the Mapbox Maps SDK PolygonOptions: builds the Polygon the map keeps.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class PolygonOptions {
    private final Polygon polygon = new Polygon();

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng p : points) polygon.points.add(p);
        return this;
    }

    public PolygonOptions fillColor(int color) { polygon.fillColor = color; return this; }
    public PolygonOptions strokeColor(int color) { polygon.strokeColor = color; return this; }
    public Polygon getPolygon() { return polygon; }
}
