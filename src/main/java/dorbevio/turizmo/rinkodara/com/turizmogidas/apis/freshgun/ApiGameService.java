package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.PushAnswerResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The live game API (FlavorConfig.getGameAPIUrl()): answers are sent as query variables, a photo
 * or video answer as a multipart file.
 */
public interface ApiGameService {

    /**
     * Both methods post to "answer". The answer values go into the URL as query parameters, not
     * into the body.
     */
    @POST("answer")
    Call<PushAnswerResponse> pushAnswerOther(@Query("session_id") String sessionID, @QueryMap Map<String, Object> query);

    @Multipart
    @POST("answer")
    Call<PushAnswerResponse> pushAnswerImageOrVideo(@Query("session_id") String sessionID, @QueryMap Map<String, Object> query, @Part MultipartBody.Part file);
}
