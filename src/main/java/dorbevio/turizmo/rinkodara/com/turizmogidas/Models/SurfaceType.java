package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import androidx.annotation.StringRes;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Road surfaces of a route; the order is the order of the surface columns in the routes table.
 */
public enum SurfaceType {
    /**
     * The ids key RouteModel.setSurface and getSurface. Changing an id breaks that mapping, and
     * the declaration order must follow the table columns.
     */
    ASPHALT(1, R.string.surface_type_asphalt),
    GRAVEL(2, R.string.surface_type_gravel),
    FOREST(3, R.string.surface_type_forest),
    SINGLETRACK(4, R.string.surface_type_singletrack);

    public final int id;
    @StringRes
    public final int stringId;

    SurfaceType(int id, @StringRes int stringId) {
        this.id = id;
        this.stringId = stringId;
    }
}
