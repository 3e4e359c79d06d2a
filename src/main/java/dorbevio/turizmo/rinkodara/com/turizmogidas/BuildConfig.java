// Stand-in for the Gradle-generated BuildConfig of the base flavor.
package dorbevio.turizmo.rinkodara.com.turizmogidas;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "dorbevio.turizmo.rinkodara.com.turizmogidas";
    public static final String[] LANGS = {"lt", "en"};
    public static final String[] ALL_POI_TYPES = {"trade", "poi", "leisure", "services", "education", "excursions", "accommodation", "feeding"};
    public static final String[] POI_TYPES = ALL_POI_TYPES;
}
