package dorbevio.turizmo.rinkodara.com.turizmogidas.constants;

/**
 * SharedPreferences keys; renaming one loses values already stored under the old key.
 */
public interface PreferencesKeys {

  String LANGUAGE = "LANGUAGE";
  String DB_VERSION = "DB_VERSION";
  String DOCUMENT_PHOTOS_UPLOAD_TIME = "DOCUMENT_PHOTOS_UPLOAD_TIME";
  String APP_DESCRIPTION = "APP_DESCRIPTION";
  String ABOUT_LINK = "ABOUT_LINK";
  String INDIVIDUAL_ROUTES_ORDER_LINK = "individual_routes_order_link";
}
