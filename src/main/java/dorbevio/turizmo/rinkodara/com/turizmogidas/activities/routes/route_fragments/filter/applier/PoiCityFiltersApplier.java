/*
 * Decides whether a POI is dropped by the city filters. A POI is kept when its city id equals the
 * city id of any enabled filter, with one extra case that pairs city id 0 with filter city 8. It
 * is filtered out otherwise, including when no filter is enabled.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiFilterType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;

import java.util.List;

public class PoiCityFiltersApplier extends FiltersApplier<PoiModel2> {
    public PoiCityFiltersApplier(List<Filter> enabledFilters, PoiFilterType filterType) {
        super(enabledFilters, filterType);
    }

    @Override
    protected boolean shouldFilterOut(PoiModel2 item) {
        for (Filter filter : enabledFilters) {
            int cityId = (Integer) filter.getData();
            // item.cityId is unboxed here, so it must be non-null. Example: an item with city 0
            // and filters {8} is kept, while the same item with filters {3} is filtered out.
            if (item.cityId.intValue() == cityId
                    //MINE: also match cityId==0 against filter city 8
                    || (item.cityId.intValue() == 0 && cityId == 8)
                    ) return false;
        }
        return true;
    }
}
