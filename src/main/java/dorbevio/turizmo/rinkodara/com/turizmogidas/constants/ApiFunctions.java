/*
 * Names of the server API functions, kept as string constants. ALL gathers all thirteen of them in
 * a fixed-size list built by Arrays.asList, so entries can be replaced but not added or removed.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.constants;

import java.util.Arrays;
import java.util.List;

public class ApiFunctions {

  public static final String GET_APP_DESCRIPTION = "getAppDescription";
  public static final String LOCK_OPEN_CODE = "lockOpenCode";
  public static final String CREATE_SESSION = "createSession";
  /**
   * Constant names do not always match their values; for example, GET_ROUTE_LIST holds
   * "getRoutesList". Compare by value, not by name.
   */
  public static final String GET_ROUTE_LIST = "getRoutesList";
  public static final String GET_MYTRIP_LIST = "getTripList";
  public static final String PUSH_MYTRIP_LIST = "pushTripList";
  public static final String GET_GENERAL_DATA = "getGeneralAppData";
  public static final String GET_POI_LIST = "getPoiList";
  public static final String GET_THUMB_RATE = "getThumbRate";
  public static final String PUSH_THUMB_RATE = "pushThumbRate";
  public static final String GET_REVIEWS = "getReviews";
  public static final String PUSH_REVIEW = "pushReview";
  public static final String GET_GAMES_LIST = "getGamesList";

  /**
   * The order here differs from the order of declaration, and code that walks through ALL gets
   * this order.
   */
  public static List<String> ALL = Arrays.asList(
      GET_GENERAL_DATA,
      GET_ROUTE_LIST,
      GET_POI_LIST,
      GET_THUMB_RATE,
      PUSH_THUMB_RATE,
      GET_REVIEWS,
      PUSH_REVIEW,
      GET_GAMES_LIST,
      CREATE_SESSION,
      GET_MYTRIP_LIST,
      PUSH_MYTRIP_LIST,
      GET_APP_DESCRIPTION,
      LOCK_OPEN_CODE
  );
}
