// Stand-in for the Mapbox Maps SDK offline download error.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {
    private final String message;

    OfflineRegionError(String message) { this.message = message; }

    public String getMessage() { return message; }
}
