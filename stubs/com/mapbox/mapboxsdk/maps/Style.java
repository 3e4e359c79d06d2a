// Stand-in for the Mapbox Maps SDK Style: style URLs are accepted, nothing is rendered.
package com.mapbox.mapboxsdk.maps;

public class Style {
    public static final String MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v11";

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    Style() {}
}
