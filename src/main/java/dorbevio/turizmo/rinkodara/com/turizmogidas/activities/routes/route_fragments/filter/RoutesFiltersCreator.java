/*
 * Builds the ordered filter list for the filter screen from a list of routes. The sections come in
 * this order: country, city, travel type, price, surface, difficulty, distance. Country and city
 * filters come from separate creators. The other sections begin with a header filter that has a
 * null id and a null type. Every filter starts disabled except the distance filter, whose Range is
 * computed once in the constructor and starts covering the full span of route distances.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

import android.content.Context;

import dorbevio.turizmo.rinkodara.com.turizmogidas.CityFiltersCreator;
import dorbevio.turizmo.rinkodara.com.turizmogidas.CountryFiltersCreator;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.SurfaceType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.ArrayList;
import java.util.List;

public class RoutesFiltersCreator {
    private final Context context;
    private List<RouteModel> routes;
    /**
     * Computed once from the routes given to the constructor, and handed by reference to the
     * distance filter, where the seek bar mutates it.
     */
    private Range distanceRange;

    public RoutesFiltersCreator(Context context, List<RouteModel> routes) {
        this.context = context;
        this.routes = routes;
        distanceRange = calculateDistanceRange();
    }

    public List<Filter> create() {
        List<Filter> filters = new ArrayList<>();
        addCountryFilters(filters);
        addCityFilters(filters);
        addTravelTypeFilters(filters);
        addPriceTypeFilters(filters);
        addSurfaceTypeFilters(filters);
        addDifficultyFilters(filters);
        addDistanceFilter(filters);
        return filters;
    }

    private void addCountryFilters(List<Filter> filters) {
        CountryFiltersCreator countryFiltersCreator = new CountryFiltersCreator(context);
        filters.addAll(countryFiltersCreator.create(RouteFilterType.COUNTRY, routes));
    }

    private void addCityFilters(List<Filter> filters) {
        // One city id per route, duplicates included, passed to CityFiltersCreator as is.
        List<Integer> cityIds = new ArrayList<>();
        for (RouteModel route : routes) {
            cityIds.add(route.cityId);
        }

        CityFiltersCreator creator = new CityFiltersCreator(context);
        filters.addAll(creator.create(RouteFilterType.CITY, cityIds));
    }

    private void addTravelTypeFilters(List<Filter> filters) {
        // Header convention: null id and null type, which the adapter renders as a section header.
        filters.add(new Filter(null, false, context.getString(R.string.travel_type), null));
        for (TravelType travelType : TravelType.values()) {
            // Each filter's id is the travel type's id, and its label is the travel type's string
            // resource.
            Filter filter = new Filter(travelType.id,
                    false,
                    context.getString(travelType.stringId),
                    RouteFilterType.TRAVEL_TYPE);
            filter.setIconId(getTravelTypeFilterIcon(travelType));
            filters.add(filter);
        }
    }

    private void addPriceTypeFilters(List<Filter> filters) {
        filters.add(new Filter(null, false, context.getString(R.string.price), null));
        filters.add(new Filter("", false, context.getString(R.string.free_only), RouteFilterType.PRICE_TYPE));
    }

    private void addSurfaceTypeFilters(List<Filter> filters) {
        filters.add(new Filter(null, false, context.getString(R.string.dominant_surface), null));
        for (SurfaceType surfaceType : SurfaceType.values()) {
            Filter filter = new Filter(surfaceType.id,
                    false,
                    context.getString(surfaceType.stringId),
                    RouteFilterType.SURFACE_TYPE);
            filter.setIconId(getSurfaceFilterIcon(surfaceType));
            filters.add(filter);
        }
    }

    private void addDifficultyFilters(List<Filter> filters) {
        filters.add(new Filter(null, false, context.getString(R.string.difficulty), null));
        // Difficulty filters use integer ids 1, 2 and 3 for easy, moderate and hard.
        filters.add(new Filter(1, false, context.getString(R.string.status_easy), RouteFilterType.DIFFICULTY));
        filters.add(new Filter(2, false, context.getString(R.string.status_moderate), RouteFilterType.DIFFICULTY));
        filters.add(new Filter(3, false, context.getString(R.string.status_hard), RouteFilterType.DIFFICULTY));
    }

    private void addDistanceFilter(List<Filter> filters) {
        filters.add(new Filter(null, false, context.getString(R.string.distance), null));
        // The only filter created enabled; its data is the shared Range, and it has an empty
        // label.
        filters.add(new Filter(distanceRange, true, "", RouteFilterType.DISTANCE));
    }

    private int getSurfaceFilterIcon(SurfaceType surfaceType) {
        if (surfaceType == SurfaceType.ASPHALT) {
            return R.drawable.surface_asphalt;
        }
        else if (surfaceType == SurfaceType.GRAVEL) {
            return R.drawable.surface_gravel;
        }
        else if (surfaceType == SurfaceType.FOREST) {
            return R.drawable.surface_forest;
        }
        else if (surfaceType == SurfaceType.SINGLETRACK) {
            return R.drawable.surface_singletrack;
        }

        // 0, the invalid resource id, for surface types without an icon here.
        return 0;
    }

    private int getTravelTypeFilterIcon(TravelType travelType) {
        if (travelType == TravelType.BIKE) {
            return R.drawable.ic_directions_bike_black_24dp;
        }
        else if (travelType == TravelType.CAR) {
            return R.drawable.ic_directions_car_black_24dp;
        }
        else if (travelType == TravelType.SKI) {
            return R.drawable.ic_nordic;
        }
        else if (travelType == TravelType.MOTORCYCLE) {
            return R.drawable.ic_motorcycle;
        }
        else if (travelType == TravelType.CANOE) {
            return R.drawable.ic_canoe;
        }

        // Any travel type not matched above gets the walking icon.
        return R.drawable.ic_walking_man;
    }

    private Range calculateDistanceRange() {
        // The bounds are the shortest and longest distances (0 for no routes). For example,
        // distances 5 and 12 give Range(5, 12, 5, 12).
        int minDistance = routes.isEmpty() ? 0 : Integer.MAX_VALUE, maxDistance = 0;

        for (RouteModel route : routes) {
            // intValue truncates a fractional distance, so 12.7 counts as 12.
            minDistance = Math.min(minDistance, route.distance.intValue());
            maxDistance = Math.max(maxDistance, route.distance.intValue());
        }

        // Low and high start equal to the bounds, so the whole span is selected and no route is
        // excluded at first.
        return new Range(minDistance, maxDistance, minDistance, maxDistance);
    }
}
