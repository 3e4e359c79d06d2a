package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses.RecordResponseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * REST client of one hardware audio-guide player, reached at its own base URL.
 */
public class PlayerApi {

    private final PlayerInterface service;

    /**
     * Retrofit rejects a baseUrl not ending in "/"; "records" resolves against its path, so a base
     * ending in /api/ gives /api/records.
     */
    public PlayerApi(String baseUrl) {
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PlayerInterface.class);
    }

    public PlayerInterface getService() {
        return service;
    }

    public interface PlayerInterface {
        /** The audio records stored on the player. */
        @GET("records")
        Call<List<RecordResponseModel>> getRecords();
    }
}
