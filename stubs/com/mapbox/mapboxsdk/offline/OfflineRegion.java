// Stand-in for the Mapbox Maps SDK OfflineRegion: there is no tile server here, so an activated download reports
// itself complete at once (on the main thread).
package com.mapbox.mapboxsdk.offline;

import android.os.Handler;
import android.os.Looper;

public class OfflineRegion {
    public static final int STATE_INACTIVE = 0;
    public static final int STATE_ACTIVE = 1;
    private final OfflineTilePyramidRegionDefinition definition;
    private final byte[] metadata;
    private OfflineRegionObserver observer;

    public interface OfflineRegionObserver {
        void onStatusChanged(OfflineRegionStatus status);
        void onError(OfflineRegionError error);
        void mapboxTileCountLimitExceeded(long limit);
    }

    OfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata) {
        this.definition = definition;
        this.metadata = metadata;
    }

    public OfflineTilePyramidRegionDefinition getDefinition() { return definition; }
    public byte[] getMetadata() { return metadata; }
    public void setObserver(OfflineRegionObserver observer) { this.observer = observer; }

    public void setDownloadState(int state) {
        OfflineRegionObserver o = observer;
        // STATE_INACTIVE is ignored here; the SDK pauses the download.
        if (state == STATE_ACTIVE && o != null) new Handler(Looper.getMainLooper()).post(() -> o.onStatusChanged(new OfflineRegionStatus(true)));
    }
}
