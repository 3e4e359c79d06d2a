/*
 * Offers a country filter only when a route lies in one of its cities. Each country's city ids are
 * gathered by matching the city's country code. The first route whose city is among them adds the
 * filter, and the filter's data is that id list, so choosing the country can match routes by city.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.content.Context;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CountryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CountryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a "country" header and one disabled filter per country that has any of the routes; the
 * filter data is the list of that country's city ids.
 */
public class CountryFiltersCreator {
    private final Context context;

    public CountryFiltersCreator(Context context) {
        this.context = context;
    }

    public List<Filter> create(Enum<?> filterType, List<RouteModel> routes) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter(null, false, context.getString(R.string.filter_country), null));
        // Cities are read once and reused for every country.
        List<CityModel> cities = new CityDao().getAll();
        for (CountryModel country : new CountryDao().getAll()) {
            List<Integer> cityIds = new ArrayList<>();
            for (CityModel city : cities) {
                // A country with a null code collects no cities and so never gets a filter.
                if (country.code != null && country.code.equals(city.getCountryCode())) {
                    cityIds.add(city.getId());
                }
            }
            for (RouteModel route : routes) {
                if (cityIds.contains(route.cityId)) {
                    filters.add(new Filter(cityIds, false, country.name, filterType));
                    // Stopping at the first matching route adds each country at most once.
                    break;
                }
            }
        }
        return filters;
    }
}
