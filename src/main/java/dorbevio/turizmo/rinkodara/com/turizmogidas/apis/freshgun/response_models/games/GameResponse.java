/*
 * Maps a game and its tasks from the server's JSON, and saves a downloaded list of games as
 * GameModel records. saveGamesList opens one MediaDao transaction, converts every response, and
 * lets each task and game photo URL register media in that transaction. Only after
 * executeTransaction does it write the models through GameDao, so the media is stored before the
 * games that refer to it. Task parsing is delegated to GameTaskResponse, which takes the game id
 * and the shared MediaDao.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games;

import android.net.Uri;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GameResponse {
    private static String TAG = "GameResponse";

    @Expose
    @SerializedName("game_id")
    public Integer game_id;

    @Expose
    @SerializedName("tasks")
    public List<GameTaskResponse> tasks;

    @Expose
    @SerializedName("game_type")
    public Integer gameType;

    @Expose
    @SerializedName("order_nr")
    public Integer orderNr;

    @Expose
    @SerializedName("travel_type")
    public String travelType;

    @Expose
    @SerializedName("photo_url")
    public String photoUrl;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("start_lat")
    public Double startLat;

    @Expose
    @SerializedName("start_lng")
    public Double startLng;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("difficulty")
    public Integer difficulty;

    @Expose
    @SerializedName("distance")
    public Integer distance;

    @Expose
    @SerializedName("download_data_size")
    public Long downloadDataSize;

    /**
     * Arrives as a string and is parsed as an integer when saving; see setIsCached.
     */
    @Expose
    @SerializedName("games_is_cached")
    public String gameIsCached;

    @Expose
    @SerializedName("price")
    public String priceAmount;

    @SerializedName("google_play_item_id")
    public String googlePlayItemId;

    @SerializedName("purchase_cart_link")
    public String purchaseLink;

    @Expose
    @SerializedName("city_id")
    public Integer cityId;

    @Expose
    @SerializedName("duration")
    public Integer duration;

    /**
     * The list order becomes the order of assetsList; the game's own ordering comes from orderNr.
     */
    public static void saveGamesList(List<GameResponse> list){
        Log.d(TAG, "saveGamesList()");

        MediaDao mediaDao = new MediaDao();
        mediaDao.startSingleTransaction();
        // Only measures how long the conversion takes, for the debug log.
        long timeStart = System.nanoTime();
        List<GameModel> assetsList = new ArrayList<>();
        for (GameResponse src : list)
            assetsList.add(parseToModelStoringMediaToDB(src, mediaDao));
        Log.d(TAG, "save(): prepared data in " + Utils.duration(timeStart) );

        // Must come before GameDao.create so the media rows exist when the games are written.
        mediaDao.executeTransaction();
        new GameDao()
                .create(assetsList);
    }

    /**
     * Parses the tasks first, so their media is added to the transaction before the game photo.
     */
    private static GameModel parseToModelStoringMediaToDB(GameResponse src, MediaDao mediaDao){
        GameModel result = new GameModel();

        result.setQuestions(
                GameTaskResponse.parseGameTaskListStoringMediaToDB(
                        src.tasks,
                        src.game_id,
                        mediaDao));

	    // An empty or missing photo URL gives a null resource id rather than adding an empty
	    // entry.
	    Integer gamePhotoId = Utils.isEmpty(src.photoUrl) ? null: mediaDao.add(src.photoUrl);

        result.setGameID                (src.game_id);
        // The numeric game_type value is passed straight to setIsLiveGame.
        result.setIsLiveGame            (src.gameType);
        result.setName                  (src.name);
        result.setDescription           (src.description);
        result.setOrderNr               (src.orderNr);
        result.setCityId                (src.cityId);
        result.setStartLat              (src.startLat);
        result.setStartLng              (src.startLng);
        result.setDuration              (src.duration);
        result.setDistance              (src.distance);
        result.setDifficulty            (src.difficulty);
        result.setPhotosResId           (gamePhotoId);
        result.setTravelType            (src.travelType);
        result.setDataSize              (src.downloadDataSize);
        // Null counts as not cached; "0" gives false and "2" gives true. A non-numeric string
        // makes Integer.parseInt throw NumberFormatException, which aborts the whole save.
        result.setIsCached              (src.gameIsCached != null && (Integer.parseInt(src.gameIsCached) > 0));
        // Games carry no currency field, so only the amount is passed and the currency is null.
        result.setPrice                 (CurrencyAmount.fromStrings(src.priceAmount, null));
        result.setGooglePlayItemId      (src.googlePlayItemId);

        // Without a link, the purchase cart link on the model is left unset.
        if(src.purchaseLink != null)
            result.setPurchaseCartLink(Uri.parse(src.purchaseLink));

        return result;
    }

}
