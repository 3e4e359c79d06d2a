/*
 * Keeps a route only when its distance lies inside every enabled range; enabled ranges combine by
 * all, not any.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Range;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;

import java.util.List;

/**
 * Keeps a route whose distance in metres lies inside the range.
 */
public class DistanceFilterApplier extends FiltersApplier<RouteModel> {
    public DistanceFilterApplier(List<Filter> enabledFilters, RouteFilterType filterType) {
        super(enabledFilters, filterType);
    }

    @Override
    protected boolean shouldFilterOut(RouteModel item) {
        // A route without a distance counts as 0 metres, so it passes only ranges whose low bound
        // is 0 or below.
        int distance = item.distance == null ? 0 : item.distance.intValue();
        for (Filter filter : enabledFilters) {
            Range range = (Range) filter.getData();
            // Bounds are inclusive: with low 1000 and high 5000, a distance of 5000 is kept and
            // 5001 dropped.
            if (distance < range.low || distance > range.high) return true;
        }
        return false;
    }
}
