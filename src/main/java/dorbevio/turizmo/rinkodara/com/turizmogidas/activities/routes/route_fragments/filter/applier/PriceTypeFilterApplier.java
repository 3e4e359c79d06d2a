/*
 * Drops every route whose price is not zero; the filter data is not read, since only whether the
 * filter is enabled matters.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterType;

import java.util.List;

/**
 * With "free only" enabled, keeps the free routes.
 */
public class PriceTypeFilterApplier extends FiltersApplier<RouteModel> {
    public PriceTypeFilterApplier(List<Filter> enabledFilters, RouteFilterType filterType) {
        super(enabledFilters, filterType);
    }

    /**
     * Called only when some price filter is enabled, because the base apply keeps all items
     * otherwise, so the result is the free routes only.
     */
    @Override
    protected boolean shouldFilterOut(RouteModel item) {
        // The only price filter is "free only".
        return !CurrencyAmount.isZero(item.price);
    }
}
