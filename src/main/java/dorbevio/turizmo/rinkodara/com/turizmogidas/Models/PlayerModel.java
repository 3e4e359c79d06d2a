/*
 * Represents a player reachable at its own API base URL. It keeps the player's records as a map
 * from media id to MediaModel. That map is compared against a given media list, either to collect
 * the entries it lacks or to count the entries it has. The API client is created lazily on the
 * first apiService call and reused afterwards.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.PlayerApi;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.Player.responses.RecordResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerModel {
    private final String TAG = "PlayerModel";
    private int id;
    private String playerApiUrl;
    private PlayerApi api;
    private Map<Integer, MediaModel> records = new HashMap<>();
    private boolean isOnline;

    public PlayerModel(int id, String playerApiUrl){
        this.id = id;
        this.playerApiUrl = playerApiUrl;
        isOnline = false;
    }

    public void setRecords(List<RecordResponseModel> records) {
        // Replaces the whole map rather than merging. When two responses share an id, the later
        // one wins.
        this.records = new HashMap<>();
        for (RecordResponseModel response : records) {
            MediaModel mediaModel = new MediaModel.Builder()
                    .setId(response.id)
                    .addFile(response)
                    .build();
            this.records.put(response.id, mediaModel);
        }
    }

    public void addRecord(MediaModel mediaModel) {
        getRecords().put(mediaModel.getId(), mediaModel);
    }

    public Map<Integer, MediaModel> getRecords() {
        return records;
    }

    public int getId() {
        return id;
    }

    public PlayerApi.PlayerInterface apiService() {
        if (api == null) {
            api = new PlayerApi(playerApiUrl);
        }
        // Creates the PlayerApi once, using the URL given to the constructor.
        return api.getService();
    }

    public List<MediaModel> matchMissingRecords(List<MediaModel> mediaList) {
        Log.d(TAG, "matchMissingRecords()");
        List<MediaModel> missingRecords = new ArrayList<>();
        try {
            for (MediaModel media : mediaList) {
                // A media item counts as missing when its id is absent or is mapped to null.
                if (!records.containsKey(media.getId()) || records.get(media.getId()) == null) {
                    Log.d(TAG, "missing record: " + media.getId());
                    missingRecords.add(media);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return missingRecords;
    }

    public Integer countMatches(List<MediaModel> mediaList) {
        Integer matchNumber = 0;
        for (MediaModel media : mediaList) {
            // Checks only the key, so an id mapped to null is counted here even though
            // matchMissingRecords treats it as missing.
            if (records.containsKey(media.getId())){
                matchNumber++;
            }
        }
        return matchNumber;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public void removeRecord(int recordId) {
        try {
            // The int argument is boxed and passed to Map.remove(Object), so it removes by record
            // id key.
            getRecords().remove(recordId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
