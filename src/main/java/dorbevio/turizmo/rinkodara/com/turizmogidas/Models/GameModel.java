/*
 * Holds a game row from the games table in nullable boxed fields; the getters turn several missing
 * numbers into 0 and missing text into an empty string. The photo media row is fetched by id on
 * first use and kept until the photo id changes. getAllMedia gathers the photo and each task's
 * media, using the tasks already set or else loading them by game id. deleteCache hands that list
 * to CacheController to remove the files, then stores the cached flag as false.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.net.Uri;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One game (a quiz walk) as stored in the games table, with its tasks when loaded by id.
 */
public class GameModel extends MyObject implements LockableItem {

    public static final String GAME_ID = "game_id";
    public static final String GAME_TEAM_NAME = "game_team_name";
    public static final String GAME_SESSION = "game_session";
    public static final String GAME_UNLOCK_CODE = "game_unlock_code";

    /**
     * Boxed so an absent column can stay null; isLiveGame is read through isGameLive, which maps
     * null to 0.
     */
    private Integer gameID, orderNr, cityId, duration, distance, difficulty, photosResId, isLiveGame;
    private String name, description, travelType, googlePlayItemId;
    private Double startLat, startLng;
    private Long dataSizeKb;
    private boolean isCached;
    private CurrencyAmount price;
    private Uri purchaseCartLink;
    private List<GameQuestionModel> questions;
    private MediaModel photoMedia;

    public GameModel() {
    }

    /**
     * A null id is reported as 0.
     */
    @Override
    public int getId() { return gameID == null ? 0 : gameID; }
    public void setGameID(Integer gameID) { this.gameID = gameID; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * Name and description are parsed as HTML for display, and a null value becomes empty text
     * first.
     */
    public CharSequence getNameForUI() { return Utils.fromHtml(name == null ? "" : name); }

    public String getDescription() { return description == null ? "" : description; }
    public void setDescription(String description) { this.description = description; }
    public CharSequence getHtmlDescription() { return Utils.fromHtml(getDescription()); }

    public Integer getOrderNr() { return orderNr; }
    public void setOrderNr(Integer orderNr) { this.orderNr = orderNr; }

    public Integer getCityId() { return cityId; }
    public void setCityId(Integer cityId) { this.cityId = cityId; }

    public Double getStartLat() { return startLat; }
    public void setStartLat(Double startLat) { this.startLat = startLat; }

    public Double getStartLng() { return startLng; }
    public void setStartLng(Double startLng) { this.startLng = startLng; }

    /** Minutes. */
    public Integer getDuration() { return duration; }
    public void setDuration(Integer duration) { this.duration = duration; }

    /** Metres. */
    public Integer getDistance() { return distance; }
    public void setDistance(Integer distance) { this.distance = distance; }

    /**
     * Difficulty and data size default to 0 when unset; order, city, coordinates, duration and
     * distance stay nullable.
     */
    public Integer getDifficulty() { return difficulty == null ? 0 : difficulty; }
    public void setDifficulty(Integer difficulty) { this.difficulty = difficulty; }

    public Integer getPhotosResId() { return photosResId; }
    /**
     * Clears the cached photo so the next getPhotoMedia loads the row for the new id.
     */
    public void setPhotosResId(Integer photosResId) { this.photosResId = photosResId; photoMedia = null; }

    public String getTravelType() { return travelType; }
    public void setTravelType(String travelType) { this.travelType = travelType; }

    public Long getDataSizeKb() { return dataSizeKb == null ? 0L : dataSizeKb; }
    public void setDataSize(Long dataSizeKb) { this.dataSizeKb = dataSizeKb; }

    public boolean isCached() { return isCached; }
    public void setIsCached(boolean isCached) { this.isCached = isCached; }

    @Override
    public CurrencyAmount getPrice() { return price; }
    public void setPrice(CurrencyAmount price) { this.price = price; }

    public Uri getPurchaseCartLink() { return purchaseCartLink; }
    public void setPurchaseCartLink(Uri purchaseCartLink) { this.purchaseCartLink = purchaseCartLink; }

    /** Above 0 for a live game: a team name is asked and answers are uploaded. */
    public Integer isGameLive() { return isLiveGame == null ? 0 : isLiveGame; }
    public void setIsLiveGame(Integer isLiveGame) { this.isLiveGame = isLiveGame; }

    @Override
    public String getGooglePlayItemId() { return googlePlayItemId; }
    public void setGooglePlayItemId(String googlePlayItemId) { this.googlePlayItemId = googlePlayItemId; }

    public List<GameQuestionModel> getQuestions() { return questions; }
    public void setQuestions(List<GameQuestionModel> questions) { this.questions = questions; }

    /** "" when the distance is unknown. */
    public String getFormatedDistance() {
        return distance == null ? "" : PrettyDistance.getString(distance, 1, false);
    }

    /** "" when the duration is unknown. */
    public String getPrettyTime() {
        return new PrettyTime().getDurationString(duration);
    }

    public MediaModel getPhotoMedia() {
        // A null or non-positive id leaves the photo null. A lookup that finds nothing is repeated
        // on the next call, because the field stays null.
        if (photoMedia == null && photosResId != null && photosResId > 0) {
            photoMedia = MediaModel.byId(photosResId);
        }
        return photoMedia;
    }

    /** The game photo plus the media of every task: what the offline download stores. */
    @Override
    public List<MediaModel> getAllMedia() {
        List<MediaModel> all = getBelongingMedia();
        // Uses the tasks set on this object if there are any. Otherwise it reads them from the
        // database by game id, without storing them in questions.
        List<GameQuestionModel> tasks = questions != null ? questions : new GameQuestionDao().getByGameId(getId());
        for (GameQuestionModel task : tasks) {
            all.addAll(task.getAllMedia());
        }
        // Drops every null entry that a task's media list may have contributed.
        all.removeAll(Collections.singleton(null));
        return all;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> media = new ArrayList<>();
        // The second getPhotoMedia call returns the row cached by the first.
        if (getPhotoMedia() != null) media.add(getPhotoMedia());
        return media;
    }

    /** Removes the downloaded files and stores the game as not cached. */
    public void deleteCache() {
        // Removes the files for the photo and every task's media, then persists only the cached
        // flag through GameDao.
        new CacheController.Builder(getAllMedia()).build().removeCache();
        setIsCached(false);
        new GameDao().updateCachedStatus(this);
    }
}
