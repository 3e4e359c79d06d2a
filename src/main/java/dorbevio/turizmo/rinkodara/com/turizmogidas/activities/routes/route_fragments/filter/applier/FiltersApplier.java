package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrows a list by the enabled filters of one type. With no such filter enabled nothing is
 * narrowed; apply() always returns a new list.
 */
public abstract class FiltersApplier<T> {
    protected final List<Filter> enabledFilters = new ArrayList<>();

    /**
     * Filters are picked once, here, by type identity and enabled state; toggling a filter later
     * does not change an existing applier.
     */
    public FiltersApplier(List<Filter> filters, Enum<?> filterType) {
        for (Filter filter : filters) {
            if (filter.getType() == filterType && filter.isEnabled()) {
                enabledFilters.add(filter);
            }
        }
    }

    protected abstract boolean shouldFilterOut(T item);

    public List<T> apply(List<T> items) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            // The isEmpty check comes first, so shouldFilterOut only runs with at least one filter
            // enabled; the price applier relies on this. Input order is kept.
            if (enabledFilters.isEmpty() || !shouldFilterOut(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
