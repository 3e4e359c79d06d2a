package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.PushTripListRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.AppDescriptionData;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseArgumentResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.UserInfoReference;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.ApiFunctions;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The main API (FlavorConfig.getAPIUrl()): one endpoint that dispatches on the "function" query
 * variable, plus the REST-style game unlock endpoints.
 */
public interface ApiService {

    /**
     * "." resolves to the base URL itself, so every "function" call goes to one address; the
     * "?function=..." paths below likewise keep the base path and only set the query.
     */
    @GET(".")
    Call<BaseResponse> baseRequest(@Query("function") String function, @QueryMap Map<String, String> query);

    /**
     * The trip list is sent as the request body through the converter, the rest as query
     * parameters.
     */
    @POST(".")
    Call<BaseResponse> pushTripList(@Query("function") String function, @QueryMap Map<String, String> query, @Body PushTripListRequest body);

    /** The query carries "function" and "lang_code" itself. */
    @GET(".")
    Call<BaseArgumentResponse<AppDescriptionData>> getAppDescription(@QueryMap Map<String, String> query);

    /** code = lower-case hex MD5 of the code the user typed. */
    @GET("?function=unlockOpenCode")
    Call<UnlockResponse> routeUnlockRequest(@Query("code") String md5Code);

    /** Consumes the code after a successful unlock. */
    @GET("?function=" + ApiFunctions.LOCK_OPEN_CODE)
    Call<UnlockResponse> lockRouteCode(@Query("code") String md5Code);

    @Multipart
    @POST("games/unlock")
    Call<UnlockResponse> unlockGame(@Part MultipartBody.Part code);

    @Multipart
    @POST("games/lock")
    Call<UnlockResponse> lockGameCode(@Part MultipartBody.Part code);

    /**
     * The session id is sent in the query string, as in the game API.
     */
    @GET("?function=getUserInfo")
    Call<BaseArgumentResponse<UserInfoReference>> getUserInfo(@Query("session_id") String sessionId);

    /** The citizen card application: the user's details as form fields and the document photos as files. */
    @Multipart
    @POST("?function=pushUserInfo")
    Call<BaseResponse> pushUserInfo(@Query("session_id") String sessionId, @Part List<MultipartBody.Part> parts);
}
