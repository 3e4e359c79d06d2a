/*
 * Keeps a route when its difficulty matches any enabled filter; the filters are alternatives, so
 * enabling 1 and 3 keeps easy and hard routes and drops moderate ones.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;

import java.util.List;

/**
 * Keeps a route whose difficulty (1 easy, 2 moderate, 3 hard) is any of the enabled ones.
 */
public class DifficultyFilterApplier extends FiltersApplier<RouteModel> {
    public DifficultyFilterApplier(List<Filter> enabledFilters, RouteFilterType filterType) {
        super(enabledFilters, filterType);
    }

    @Override
    protected boolean shouldFilterOut(RouteModel item) {
        for (Filter filter : enabledFilters) {
            // The data is cast to Integer and unboxed, so each difficulty filter must carry a
            // non-null Integer.
            if ((Integer) filter.getData() == item.getDifficulty()) return false;
        }
        return true;
    }
}
