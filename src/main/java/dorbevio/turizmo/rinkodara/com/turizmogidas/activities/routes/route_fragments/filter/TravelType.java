/*
 * Lists the route travel types, each pairing the id stored in route data with the string resource
 * for its label.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

import androidx.annotation.StringRes;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Travel types of routes; id is the value of a route's travel_type.
 */
public enum TravelType {
    WALK("walk", R.string.travel_type_walk),
    BIKE("bike", R.string.travel_type_bike),
    CAR("car", R.string.travel_type_car),
    SKI("ski", R.string.travel_type_ski),
    MOTORCYCLE("motorcycle", R.string.travel_type_motorcycle),
    CANOE("canoe", R.string.travel_type_canoe);

    /**
     * A plain lowercase key, for example "walk" for WALK; the label shown to the user comes from
     * stringId instead.
     */
    public final String id;
    @StringRes
    public final int stringId;

    TravelType(String id, @StringRes int stringId) {
        this.id = id;
        this.stringId = stringId;
    }
}
