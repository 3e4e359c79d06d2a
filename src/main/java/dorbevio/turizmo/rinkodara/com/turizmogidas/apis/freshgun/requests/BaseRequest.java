/*
 * Builds and sends one call to the server API. execute checks the function name against
 * ApiFunctions.ALL and checks network availability, adds the language code and last-update
 * timestamp to the query map, then enqueues a Retrofit call through ApiService.
 * BaseResponseCallback passes the call's outcome to an onAPICallCallback. The setters and
 * addQueryVar change instance state that execute reads, so they must run before execute. The two
 * early checks report failure synchronously, before any network call; otherwise the result arrives
 * later through the callback.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.ApiService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.ApiFunctions;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest {

    /**
     * Receives the outcome of one execute call; in the paths shown, each call ends in exactly one
     * of these two methods.
     */
    public interface onAPICallCallback<T> {
        public void onSuccess(T t);

        public void onFailure(ErrorModel error);
    }

    public static String ITEM_TYPE_POI = "poi";
    public static String ITEM_TYPE_ROUTE = "route";

    public static int ANSWER_TEXT_ABCD_TYPE = 1;
    public static int ANSWER_IMAGE_ABCD_TYPE = 2;
    public static int ANSWER_QR_TYPE = 3;
    public static int ANSWER_API_IMAGE_NO_VARIANT = 4;
    public static int ANSWER_API_VIDEO_NO_VARIANT = 5;


    public static String VAR_LOGIN_TYPE = "login_type";
    public static String VAR_USER_TOKEN = "user_token";
    public static String VAR_SESSION_ID = "session_id";
    public static String VAR_TRIPS = "trips";
    public static String VAR_DELETE_MISSING_TRIPS = "delete_missing_trips";
    public static String VAR_ITEM_TYPE = "item_type";
    public static String VAR_ITEM_ID = "item_id";
    public static String VAR_USER_VOTE = "user_rate";
    public static String VAR_DEVICE = "device";
    public static String VAR_OS = "os";

    public static int REQ_GET_POIS = 1;
    public static int REQ_GET_ROUTES = 2;
    public static int REQ_GET_GENERAL_APP_DATA = 3;

    static final String TAG = "BaseRequest";
    private ApiService service;
    /**
     * Sent as lang_code on every call; it keeps the flavor's default language until
     * setRequestLangCode replaces it.
     */
    private String requestLangCode = FlavorConfig.getDefaultLang();
    /**
     * Sent as last_update_timestamp; it stays 0 unless setRequestUpdatedTimestamp is called.
     */
    private Long requestUpdatedTimestamp = 0L;
    /**
     * Values build up across addQueryVar calls, and every execute on this instance reuses them.
     */
    private Map<String, String> queryVars = new HashMap<>();

    public BaseRequest(ApiService service) {
        this.service = service;
    }

    @SuppressWarnings("unchecked")
    public void execute(String functionName, final onAPICallCallback<BaseResponse> callback) {
        Log.d(TAG, "onFinished() function: " + functionName);
        final BaseResponseCallback responseCallback = new BaseResponseCallback(callback, functionName);

        // An unknown name fails with API_PARSE_ERROR carrying a developer message, and nothing is
        // sent.
        if (!ApiFunctions.ALL.contains(functionName)) {
            ErrorModel errorModel = new ErrorModel(ErrorModel.API_PARSE_ERROR);
            errorModel.devMessage = "API request function " + functionName + " not found. Add it to availableFunctions array";
            callback.onFailure(errorModel);
            Log.d(TAG, "ERROR: Function "+functionName+" does not exist!");
            return;
        }

        if (!InternetState.isNetworkAvailable(App.getAppContext())) {
            callback.onFailure(new ErrorModel(ErrorModel.API_ERROR_NO_INTERNET));
            return;
        }

        // These are written after any addQueryVar values, so a caller-added lang_code or
        // last_update_timestamp is overwritten here.
        queryVars.put("lang_code", requestLangCode);
        queryVars.put("last_update_timestamp", String.valueOf(requestUpdatedTimestamp));

        Log.d(TAG, "queryVars " + queryVars.toString());

        switch (functionName) {
            case "pushTripList":
                // pushTripList is the one function that sends a body: the request object loads the
                // user's trips before it is passed along with the query map.
                PushTripListRequest req = new PushTripListRequest();
                req.loadUserTrips();
                service.pushTripList(functionName, queryVars, req).enqueue(responseCallback);
                break;
            // Every other function is a plain call carrying only the function name and the query
            // map.
            default:
                service.baseRequest(functionName, queryVars).enqueue(responseCallback);
        }

    }

    /**
     * A duplicate name replaces the earlier value, which only takes effect on a later execute.
     */
    public void addQueryVar(String name, String value){
        queryVars.put(name, value);
    }

    public void setRequestLangCode(String requestLangCode) {
        Log.d(TAG, "setRequestLangCode(): " + requestLangCode);
        this.requestLangCode = requestLangCode;
    }

    public void setRequestUpdatedTimestamp(Long requestUpdatedTimestamp) {
        this.requestUpdatedTimestamp = requestUpdatedTimestamp;
    }

}
