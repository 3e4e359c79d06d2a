package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

/**
 * A country row, keyed by its alpha code.
 */
public class CountryModel {
    /**
     * Matched against CityModel.getCountryCode() to find the country's cities.
     */
    public String code;
    public String name;
    public String photoUrl;
}
