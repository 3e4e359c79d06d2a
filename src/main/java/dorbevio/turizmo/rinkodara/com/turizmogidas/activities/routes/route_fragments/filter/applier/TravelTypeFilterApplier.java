/*
 * Keeps a route when any enabled filter's data equals its travel type, and drops it when none
 * does.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;

import java.util.List;

/**
 * Keeps a route whose travel type id is any of the enabled ones.
 */
public class TravelTypeFilterApplier extends FiltersApplier<RouteModel> {
    public TravelTypeFilterApplier(List<Filter> enabledFilters, RouteFilterType filterType) {
        super(enabledFilters, filterType);
    }

    @Override
    protected boolean shouldFilterOut(RouteModel item) {
        for (Filter filter : enabledFilters) {
            // The match uses equals on the filter data, so the data must be of the same class as
            // the result of getTravelType for any route to match.
            if (filter.getData().equals(item.getTravelType())) return false;
        }
        return true;
    }
}
