/*
 * Starts a Mapbox offline download of street-style tiles that cover a route's bounds between two
 * zoom levels, and tags the stored region with the route id. Creating the region is asynchronous.
 * Once it exists, an observer is attached, then the download is switched on. When the status
 * reports completion, the download is switched off again. Errors during creation or download, and
 * hitting the tile limit, are only logged with the route id, and nothing is returned to the
 * caller.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.content.Context;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import java.nio.charset.StandardCharsets;

import timber.log.Timber;

/**
 * Downloads the map tiles of a route's area for offline use (Mapbox offline region).
 */
public class MapDownloadManager {

    public static void downloadMapRegion(Context context, LatLngBounds bounds, int minZoom, int maxZoom, int routeId) {
        // A route without bounds has no area to cover, so no region is created, and the warning is
        // the only trace of that.
        if (bounds == null) {
            Timber.w("route %d has no bounds, no offline map", routeId);
            return;
        }
        // The display density is passed as the pixel ratio, so the tiles are fetched for the
        // screen's resolution; for example, a density of 2.0 requests 2x tiles.
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                Style.MAPBOX_STREETS, bounds, minZoom, maxZoom,
                context.getResources().getDisplayMetrics().density);
        // Metadata is stored with the region as UTF-8 JSON; for example, route 7 gives
        // {"routeId":7}, which ties the stored region to its route.
        byte[] metadata = ("{\"routeId\":" + routeId + "}").getBytes(StandardCharsets.UTF_8);

        OfflineManager.getInstance(context).createOfflineRegion(definition, metadata, new OfflineManager.CreateOfflineRegionCallback() {
            @Override
            public void onCreate(OfflineRegion offlineRegion) {
                // The observer is attached before the download is switched on below, so status
                // changes from the very start are not missed.
                offlineRegion.setObserver(new OfflineRegion.OfflineRegionObserver() {
                    @Override
                    public void onStatusChanged(OfflineRegionStatus status) {
                        if (status.isComplete()) {
                            Timber.d("offline map of route %d downloaded", routeId);
                            // Status callbacks arrive repeatedly with partial progress; only a
                            // complete status turns the download off.
                            offlineRegion.setDownloadState(OfflineRegion.STATE_INACTIVE);
                        }
                    }

                    @Override
                    public void onError(OfflineRegionError error) {
                        Timber.e("offline map of route %d: %s", routeId, error.getMessage());
                    }

                    @Override
                    public void mapboxTileCountLimitExceeded(long limit) {
                        Timber.e("offline map of route %d: tile limit %d exceeded", routeId, limit);
                    }
                });
                offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
            }

            @Override
            public void onError(String error) {
                Timber.e("offline map of route %d not created: %s", routeId, error);
            }
        });
    }
}
