// Stand-in for the Mapbox Maps SDK MarkerOptions: builds the Marker the map keeps.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerOptions {
    private final Marker marker = new Marker();

    public MarkerOptions position(LatLng position) { marker.position = position; return this; }
    public MarkerOptions icon(Icon icon) { marker.icon = icon; return this; }
    public MarkerOptions title(String title) { marker.title = title; return this; }
    public MarkerOptions setTitle(String title) { return title(title); }
    public MarkerOptions setSnippet(String snippet) { marker.snippet = snippet; return this; }

    public Marker getMarker() {
        // A missing position throws IllegalStateException here; the SDK throws its own exception
        // type instead.
        if (marker.position == null) throw new IllegalStateException("Adding an invalid Marker to a Map: no position");
        return marker;
    }
}
