package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.location.Location;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;

import java.util.Collections;
import java.util.List;

/**
 * All stored POIs, which can be ordered by distance to the user.
 */
public class PoiListModel {
    private final List<PoiModel2> poiList = new PoiDao().getAll();

    /**
     * Call before sortByDistanceToUser, which compares by the no-argument getDistanceToUser().
     */
    public void updateDistances(Location userLocation) {
        for (PoiModel2 poi : poiList) {
            poi.getDistanceToUser(userLocation);
        }
    }

    /** Nearest first; POIs without a location go last. */
    public void sortByDistanceToUser() {
        // Integer.compare keeps MAX_VALUE from overflowing as a subtraction would.
        // Collections.sort is stable, so POIs without a location keep their relative order.
        Collections.sort(poiList, (a, b) -> Integer.compare(
                a.isLocation() ? a.getDistanceToUser() : Integer.MAX_VALUE,
                b.isLocation() ? b.getDistanceToUser() : Integer.MAX_VALUE));
    }

    public List<PoiModel2> getPoiList() {
        return poiList;
    }
}
