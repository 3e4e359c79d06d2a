// Stand-in for the Mapbox Maps SDK location render modes.
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int COMPASS = 1;
    public static final int GPS = 2;

    private RenderMode() {}
}
