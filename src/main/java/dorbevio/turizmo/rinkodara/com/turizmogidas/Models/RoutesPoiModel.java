package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.ArrayList;
import java.util.List;

/**
 * One POI of a route: its place in the route and the geofence radius (m) around it.
 */
public class RoutesPoiModel extends MyObject {
    public Integer id;
    public Integer poiId;
    public Integer routeId;
    public Integer orderNr;
    public Integer geofenceRadius;

    @Override
    public int getId() {
        // An unset id reads as 0.
        return id == null ? 0 : id;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        // Holds no media. A new list is returned each call, so callers may add to it.
        return new ArrayList<>();
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        return new ArrayList<>();
    }
}
