/*
 * Kinds of route filter; a null type marks a header.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter;

public enum RouteFilterType {
    CITY,
    COUNTRY,
    PRICE_TYPE,
    TRAVEL_TYPE,
    SURFACE_TYPE,
    DIFFICULTY,
    DISTANCE
}
