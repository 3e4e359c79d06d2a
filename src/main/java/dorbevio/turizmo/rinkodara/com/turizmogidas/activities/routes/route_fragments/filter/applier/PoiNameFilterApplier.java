/*
 * Narrows POIs by search text. Each enabled filter's text is trimmed and lowercased, blank texts
 * are ignored, and a POI must contain every remaining text in its lowercased name.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiFilterType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;

import java.util.List;

/**
 * Keeps a POI whose name contains the search text, ignoring case; an empty text keeps all.
 */
public class PoiNameFilterApplier extends FiltersApplier<PoiModel2> {
    public PoiNameFilterApplier(List<Filter> enabledFilters, PoiFilterType filterType) {
        super(enabledFilters, filterType);
    }

    @Override
    protected boolean shouldFilterOut(PoiModel2 item) {
        for (Filter filter : enabledFilters) {
            String text = ((String) filter.getData()).trim().toLowerCase();
            if (text.isEmpty()) continue;
            String name = item.getName();
            // A POI without a name is dropped once any text is set; the text " Cafe " becomes
            // "cafe" and keeps a POI named "Old Cafe".
            if (name == null || !name.toLowerCase().contains(text)) return true;
        }
        return false;
    }
}
