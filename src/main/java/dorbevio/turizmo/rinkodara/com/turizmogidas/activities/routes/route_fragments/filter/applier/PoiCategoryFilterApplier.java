/*
 * Decides whether a POI is dropped by the category filters. A POI is kept as soon as any one of
 * its category ids equals the category id of any enabled filter. Otherwise it is filtered out,
 * which also happens when no filter is enabled.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiFilterType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;

import java.util.List;

public class PoiCategoryFilterApplier extends FiltersApplier<PoiModel2> {

    public PoiCategoryFilterApplier(List<Filter> enabledFilters, PoiFilterType filterType) {
        super(enabledFilters, filterType);
    }

    @Override
    protected boolean shouldFilterOut(PoiModel2 item) {
        for (Filter filter : enabledFilters) {
            //MINE: if has any enabled category, keep it in...
            int poiCategoryId = (Integer) filter.getData();
            // A null category list can match nothing, so such a POI falls through to filtered out.
            // Example: enabled filters 3 and 5 with item categories [1, 5] returns false at 5, so
            // the POI is kept.
            if (item.categoryIds != null) {
                for (int myCategoryId : item.categoryIds) {
                    if (myCategoryId == poiCategoryId) return false;
                }
            }
        }
        return true;
    }

}
