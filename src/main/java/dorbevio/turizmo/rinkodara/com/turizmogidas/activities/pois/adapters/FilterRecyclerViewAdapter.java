package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterAdapter;

import java.util.List;

/**
 * The POI category filter list: the same header and multi-choice rows as the route filters.
 */
public class FilterRecyclerViewAdapter extends RouteFilterAdapter {

    /**
     * Adds nothing to RouteFilterAdapter; the filters are passed to it unchanged.
     */
    public FilterRecyclerViewAdapter(List<Filter> filters) {
        super(filters);
    }
}
