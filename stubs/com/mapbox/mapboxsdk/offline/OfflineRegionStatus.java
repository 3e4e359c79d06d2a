// Stand-in for the Mapbox Maps SDK offline download status.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {
    private final boolean complete;

    OfflineRegionStatus(boolean complete) { this.complete = complete; }

    public boolean isComplete() { return complete; }
}
