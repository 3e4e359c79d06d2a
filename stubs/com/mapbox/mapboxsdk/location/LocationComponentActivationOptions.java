// Stand-in for the Mapbox Maps SDK location component options: the context and loaded style.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public final class LocationComponentActivationOptions {
    private LocationComponentActivationOptions() {}

    /**
     * Both arguments are ignored here.
     */
    public static Builder builder(Context context, Style style) { return new Builder(); }

    public static final class Builder {
        public LocationComponentActivationOptions build() { return new LocationComponentActivationOptions(); }
    }
}
