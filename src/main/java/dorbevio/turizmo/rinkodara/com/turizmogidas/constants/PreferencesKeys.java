/*
 * Key names for stored preference values: language, database version and timestamp, app texts and
 * links, and the user's session, identity, photo and token.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.constants;

public interface PreferencesKeys {

  String LANGUAGE = "LANGUAGE";
  String DB_VERSION = "DB_VERSION";
  String DOCUMENT_PHOTOS_UPLOAD_TIME = "DOCUMENT_PHOTOS_UPLOAD_TIME";
  String APP_DESCRIPTION = "APP_DESCRIPTION";
  String ABOUT_LINK = "ABOUT_LINK";
  /**
   * Unlike the other keys, this value is lowercase, so entries must be read with exactly this
   * spelling.
   */
  String INDIVIDUAL_ROUTES_ORDER_LINK = "individual_routes_order_link";
  String LOGIN_TYPE = "LOGIN_TYPE";
  String USER_ID = "USER_ID";
  String SESSION_ID = "SESSION_ID";
  String USER_PHOTO_URL = "USER_PHOTO_URL";
  String USER_NAME = "USER_NAME";
  String USER_EMAIL = "USER_EMAIL";
  String USER_TOKEN = "USER_TOKEN";
  String DB_TIMESTAMP = "DB_TIMESTAMP";
  String BASE_MAP_LOADED = "BASE_MAP_LOADED";
}
