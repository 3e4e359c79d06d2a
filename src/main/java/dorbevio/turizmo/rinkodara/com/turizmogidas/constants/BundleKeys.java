/*
 * String keys for values stored in and read from Android Bundles.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.constants;

public interface BundleKeys {
  String ROUTES_IDS = "routes_ids";
  String USER_INFO = "user_info";
  String TITLE = "title";
}
