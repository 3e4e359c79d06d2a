// Stand-in for the Mapbox Maps SDK OfflineManager: creates offline regions in memory (see OfflineRegion).
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class OfflineManager {
    private static OfflineManager instance;
    private final List<OfflineRegion> regions = new ArrayList<>();

    public interface CreateOfflineRegionCallback {
        void onCreate(OfflineRegion offlineRegion);
        void onError(String error);
    }

    public static synchronized OfflineManager getInstance(Context context) {
        if (instance == null) instance = new OfflineManager();
        return instance;
    }

    public void createOfflineRegion(OfflineTilePyramidRegionDefinition definition, byte[] metadata, CreateOfflineRegionCallback callback) {
        OfflineRegion region = new OfflineRegion(definition, metadata);
        regions.add(region);
        // Creation always succeeds here and nothing is written to disk, so regions last only as
        // long as the process; onError is never called.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCreate(region));
    }

    /** The regions created so far. */
    public List<OfflineRegion> getRegions() { return new ArrayList<>(regions); }
}
