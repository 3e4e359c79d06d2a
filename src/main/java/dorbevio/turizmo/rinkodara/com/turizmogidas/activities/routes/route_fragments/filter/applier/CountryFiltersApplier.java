/*
 * Decides whether a route is dropped by the country/city filter. Only the first enabled filter
 * counts: the route is kept when its city id is in that filter's id list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;

import java.util.List;

public class CountryFiltersApplier extends FiltersApplier<RouteModel> {
    public CountryFiltersApplier(List<Filter> enabledFilters, RouteFilterType filterType) {
        super(enabledFilters, filterType);
    }

    @Override
    protected boolean shouldFilterOut(RouteModel item) {
        // only the first enabled filter decides
        for (Filter filter : enabledFilters) {
            // The filter data must be a list of integer city ids. The cast is unchecked, so a
            // wrong element type only shows up later.
            List<Integer> citiesList = (List<Integer>) filter.getData();
            return !citiesList.contains(item.cityId);
        }
        // Only reached when no filter is enabled, in which case every route is reported as
        // filtered out.
        return true;
    }
}
