package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The route POI markers on the map; at most one of them is active (drawn with its active icon).
 */
public class MarkerCollection {
    private final List<MyMarker> markers = new ArrayList<>();
    private MyMarker activeMarker;

    public void add(MyMarker marker) {
        markers.add(marker);
    }

    public void clear() {
        // Icons are not reset here; only the references are dropped.
        markers.clear();
        activeMarker = null;
    }

    /**
     * Does nothing when no marker has this POI id.
     */
    public void setActiveMarker(int poiId) {
        // The first marker with the id wins. The previous active marker keeps its active icon, so
        // call removeActiveMarker first to keep at most one active.
        for (MyMarker marker : markers) {
            if (marker.getPoiId() == poiId) {
                activeMarker = marker;
                marker.getMbMarker().setIcon(marker.getMyIcon().getIcon(IconManager.STATE_ACTIVE));
                return;
            }
        }
    }

    public void removeActiveMarker() {
        if (activeMarker != null) {
            activeMarker.getMbMarker().setIcon(activeMarker.getMyIcon().getIcon(IconManager.STATE_NORMAL));
            activeMarker = null;
        }
    }

    public MyMarker getActiveMarker() {
        return activeMarker;
    }
}
