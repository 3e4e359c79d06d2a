/*
 * Finds a route's dominant surface, the type with the largest share, and keeps the route when an
 * enabled filter's data equals that type's id.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.SurfaceType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;

import java.util.List;

/**
 * Keeps a route whose dominant (largest share) surface is any of the enabled ones.
 */
public class SurfaceTypeFilterApplier extends FiltersApplier<RouteModel> {
    public SurfaceTypeFilterApplier(List<Filter> enabledFilters, RouteFilterType filterType) {
        super(enabledFilters, filterType);
    }

    @Override
    protected boolean shouldFilterOut(RouteModel item) {
        // Routes without surface info, or whose shares are all zero or below, never pass a surface
        // filter.
        if (!item.isSurfaceInfo()) return true;
        SurfaceType dominant = null;
        double dominantShare = 0;
        for (SurfaceType type : SurfaceType.values()) {
            double share = item.getSurface(type.id);
            // The strict comparison keeps the earlier type on a tie: with shares 0.4, 0.4 and 0.2,
            // the first of the two 0.4 types in SurfaceType order is dominant.
            if (share > dominantShare) {
                dominantShare = share;
                dominant = type;
            }
        }
        if (dominant == null) return true;
        for (Filter filter : enabledFilters) {
            if ((Integer) filter.getData() == dominant.id) return false;
        }
        return true;
    }
}
