package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.content.Context;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a "city" header and one disabled filter per city; the filter data is the city id.
 */
public class CityFiltersCreator {
    private final Context context;

    public CityFiltersCreator(Context context) {
        this.context = context;
    }

    /**
     * @param cityIds the cities to offer, or null for all cities
     */
    public List<Filter> create(Enum<?> filterType, List<Integer> cityIds) {
        List<Filter> filters = new ArrayList<>();
        // The header comes first, with null data and type, so position 0 is never a city.
        filters.add(new Filter(null, false, context.getString(R.string.filter_city), null));
        for (CityModel city : new CityDao().getAll()) {
            // An empty list yields only the header. City order follows CityDao.getAll().
            if (cityIds == null || cityIds.contains(city.getId())) {
                filters.add(new Filter(city.getId(), false, city.getName(), filterType));
            }
        }
        return filters;
    }
}
