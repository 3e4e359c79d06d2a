// Stand-in for the Mapbox Maps SDK entry point (SDK not served here): keeps the access token, loads no renderer.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private final String accessToken;

    private Mapbox(String accessToken) {
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null || !String.valueOf(accessToken).equals(instance.accessToken)) instance = new Mapbox(accessToken);
        return instance;
    }
}
