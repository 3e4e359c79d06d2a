/*
 * Names the three kinds of POI filter: by name, category and city.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

public enum PoiFilterType {
    NAME, CATEGORY, CITY
}
