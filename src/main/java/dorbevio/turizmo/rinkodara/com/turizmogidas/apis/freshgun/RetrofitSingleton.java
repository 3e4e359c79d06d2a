/*
 * Builds the main-API ApiService once, on first use, with a Gson that post-processes replies. Each
 * BaseResponse gets its raw JSON and, for a non-zero error_code, an ErrorModel; each
 * UnlockResponse is read as the subclass that its JSON shape indicates. The OkHttp client has
 * 30-second timeouts and logs full bodies, and Retrofit callbacks run on the main thread.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.UnlockRouteResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.LockRouteCodeResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockGameResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the main API.
 * Replies carry "error_code" (0 = OK, 500 = nothing changed) and "error_description"; a non-zero
 * code becomes the BaseResponse's ErrorModel. Unlock replies are read into the UnlockResponse
 * class their shape tells.
 */
public class RetrofitSingleton {

    /**
     * Created by the first getInstance call, under that method's lock.
     */
    private static RetrofitSingleton instance;
    /**
     * A Gson without the custom adapters, so toBaseResponse can read the plain fields without
     * calling itself again.
     */
    private static final Gson plainGson = new Gson();

    private final ApiService service;

    private RetrofitSingleton() {
        // Lenient parsing also accepts JSON that strict Gson would reject.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(BaseResponse.class, (JsonDeserializer<BaseResponse>) RetrofitSingleton::toBaseResponse)
                .registerTypeAdapter(UnlockResponse.class, (JsonDeserializer<UnlockResponse>) RetrofitSingleton::toUnlockResponse)
                .setLenient()
                .create();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();
        service = new Retrofit.Builder()
                .baseUrl(FlavorConfig.getAPIUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post) // as Retrofit does on Android: callbacks on the main thread
                .build()
                .create(ApiService.class);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized RetrofitSingleton getInstance() {
        if (instance == null) {
            instance = new RetrofitSingleton();
        }
        return instance;
    }

    public static ApiService getServiceInstance() {
        return getInstance().service;
    }

    public ApiService getService() {
        return service;
    }

    private static BaseResponse toBaseResponse(JsonElement json, Type type, JsonDeserializationContext context) {
        BaseResponse response = plainGson.fromJson(json, BaseResponse.class);
        JsonObject object = json.getAsJsonObject();
        // A missing or null error_code counts as 0, meaning success;
        // {"error_code":500,"error_description":"x"} gives an ErrorModel with code 500, type
        // SOFT_ERROR and devMessage "x".
        int errorCode = object.has("error_code") && !object.get("error_code").isJsonNull() ? object.get("error_code").getAsInt() : 0;
        if (errorCode != 0) {
            ErrorModel error = new ErrorModel(errorCode);
            error.errorType = ErrorModel.SOFT_ERROR;
            if (object.has("error_description") && !object.get("error_description").isJsonNull()) {
                error.devMessage = object.get("error_description").getAsString();
            }
            error.rawResponse = json.toString();
            response.setErrorObject(error);
        }
        // The raw JSON is kept on every response, and on the error too when there is one.
        response.setRawResponse(json.toString());
        return response;
    }

    /** {status,...}: a game unlock; data as an array: a route lock; anything else: a route unlock. */
    private static UnlockResponse toUnlockResponse(JsonElement json, Type type, JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        Class<? extends UnlockResponse> kind;
        // status is tested first, so {"status":1,"data":[]} is read as an UnlockGameResponse.
        if (object.has("status")) kind = UnlockGameResponse.class;
        else if (object.has("data") && object.get("data").isJsonArray()) kind = LockRouteCodeResponse.class;
        else kind = UnlockRouteResponse.class;
        // The adapter is registered for UnlockResponse only, so deserializing as a concrete
        // subclass does not call it again.
        return context.deserialize(json, kind);
    }
}
