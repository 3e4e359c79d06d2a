// Stand-in for the Mapbox Maps SDK offline region definition: the area and zoom range to keep offline.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineTilePyramidRegionDefinition {
    private final LatLngBounds bounds;
    private final double minZoom, maxZoom;

    /**
     * styleURL and pixelRatio are dropped here.
     */
    public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom, double maxZoom, float pixelRatio) {
        this.bounds = bounds;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public LatLngBounds getBounds() { return bounds; }
    public double getMinZoom() { return minZoom; }
    public double getMaxZoom() { return maxZoom; }
}
