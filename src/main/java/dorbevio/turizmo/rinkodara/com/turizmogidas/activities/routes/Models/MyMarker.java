package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

import com.mapbox.mapboxsdk.annotations.Marker;

import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

/**
 * A route POI marker on the map with the icon set used to draw it in its normal and active state.
 */
public class MyMarker {
    private final int poiId;
    private final Marker mbMarker;
    private final IconManager.MyIcon myIcon;

    /**
     * The POI id is how setActiveMarker finds a marker. The icon set supplies both the normal and
     * the active image.
     */
    public MyMarker(int poiId, Marker mbMarker, IconManager.MyIcon myIcon) {
        this.poiId = poiId;
        this.mbMarker = mbMarker;
        this.myIcon = myIcon;
    }

    public int getPoiId() {
        return poiId;
    }

    public Marker getMbMarker() {
        return mbMarker;
    }

    public IconManager.MyIcon getMyIcon() {
        return myIcon;
    }
}
