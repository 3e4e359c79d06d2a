package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

/**
 * The base flavor's configuration. The API addresses can be pointed elsewhere (e.g. a local
 * server) with the system properties "turizmogidas.api_url" and "turizmogidas.game_api_url".
 */
public class FlavorConfig extends FlavorConfigBase {

    public static String getAPIUrl() {
        // Read on every call. When the property is unset, the base flavor's address is used.
        return System.getProperty("turizmogidas.api_url", FlavorConfigBase.getAPIUrl());
    }

    public static String getGameAPIUrl() {
        return System.getProperty("turizmogidas.game_api_url", FlavorConfigBase.getGameAPIUrl());
    }
}
