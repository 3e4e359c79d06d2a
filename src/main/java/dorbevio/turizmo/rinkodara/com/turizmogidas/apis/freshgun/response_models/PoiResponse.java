/*
 * Parses POI entries from the server and converts them into PoiModel2 records. savePoiList opens
 * one MediaDao transaction. For each entry it registers the audio, thumbnail, photo and video URLs
 * to get media ids, saves any AR content through ARContent.save, converts the work time and copies
 * the plain fields. It then executes the media transaction and creates all POIs in one PoiDao
 * call. AudioEntry and ARContent are the nested JSON shapes for audio tracks and AR items.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.ARContentModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoiResponse {

    private static String TAG = "PoiResponse";

    @SerializedName("poi_id")
    @Expose
    public Integer poiId;
    @SerializedName("city_id")
    @Expose
    public Integer cityId;
    /**
     * Category ids are handed to the model as this same array.
     */
    @SerializedName("cat_ids")
    @Expose
    public int[] catIds;
    @SerializedName("name")
    @Expose
    public String name;
    /**
     * These four URL lists have no SerializedName, so Gson matches them by their field names.
     */
    @Expose
    private List<String> photo_urls = null;
    @Expose
    private List<String> photo360_urls = null;
    @Expose
    private List<String> video_urls = null;
    @Expose
    private List<String> video360_urls = null;
    @SerializedName("audio")
    @Expose
    public List<AudioEntry> audio = null;
    @Expose
    private ARContent ar;
    @SerializedName("thumb_url")
    @Expose
    private String thumbUrl;
    /**
     * Typed as Object so Gson accepts any JSON shape here; savePoiList converts only a non-list
     * value into WorkTime.
     */
    @SerializedName("worktime")
    @Expose
    public Object workTime;
    @SerializedName("thumb_rate")
    @Expose
    public Integer thumbRate;
    @SerializedName("tripadvisor_rate")
    @Expose
    public Float tripadvisorRate;
    @SerializedName("visit_time")
    @Expose
    public Integer visitTime;
    @SerializedName("description")
    @Expose
    public String description;
    @SerializedName("lat")
    @Expose
    public Double lat;
    @SerializedName("lng")
    @Expose
    public Double lng;
    @SerializedName("alt")
    @Expose
    public Double alt;
    @Expose
    public Double altitude;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("phone")
    @Expose
    public String phone;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("download_data_size")
    @Expose
    public Long downloadDataSize;
    @SerializedName("share_url")
    @Expose
    public String shareUrl;


    public static void savePoiList(List<PoiResponse> apiPoiList) {
        List<PoiModel2> poiModels = new ArrayList<>();
        MediaDao mediaDao = new MediaDao();
        mediaDao.startSingleTransaction();
        for (PoiResponse entry : apiPoiList) {

            //audio
            PoiModel2 poi = new PoiModel2();
            // The audio list is converted by MediaModel.fromFreshgunApi and stored with create,
            // and the id that create returns becomes audioResId.
            poi.audioResId = mediaDao.create(MediaModel.fromFreshgunApi(entry.audio));

            // thumb
            poi.thumbResId = mediaDao.add(entry.thumbUrl);

            // photos
            List<Integer> photosList = new ArrayList<>();
            // Panoramic photos go first, then regular ones; for videos the order is reversed,
            // regular before panoramic, and the ids keep that order in each list.
            List<Integer> photos360urlsList = mediaDao.add360ListFromUrls(entry.photo360_urls);
            photosList.addAll(photos360urlsList);
            List<Integer> photoUrlsList = mediaDao.addListFromUrls(entry.photo_urls);
            photosList.addAll(photoUrlsList);
            poi.setPhotoResIds(photosList);

            // videos
            List<Integer> videosList = new ArrayList<>();
            List<Integer> videoUrlsList = mediaDao.addListFromUrls(entry.video_urls);
            videosList.addAll(videoUrlsList);
            List<Integer> video360urlsList = mediaDao.add360ListFromUrls(entry.video360_urls);
            videosList.addAll(video360urlsList);
            poi.setVideoResIds(videosList);

            // AR
            List<Integer> arIds = new ArrayList<>();
            // AR content is saved only when it has a URL; the returned id is attached to the POI.
            if (entry.ar != null && !Utils.isEmpty(entry.ar.url)) {
                arIds.add(entry.ar.save());
            }
            poi.setArContentIds(arIds);

            poi.categoryIds = entry.catIds;

            // A JSON array (which Gson reads into a List) or a missing value leaves worktime
            // unset; a JSON object is turned back into a JSON tree and mapped onto WorkTime, and
            // any conversion error sets it to null.
            if (!(entry.workTime instanceof List) && entry.workTime != null) {
                try {
                    Gson gson = new Gson();
                    poi.worktime = gson.fromJson(gson.toJsonTree(entry.workTime).getAsJsonObject(), WorkTime.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    poi.worktime = null;
                }
            }

            poi.setId(entry.poiId);
            poi.shareUrl = entry.shareUrl;
            poi.cityId = entry.cityId;
            poi.thumbRate = entry.thumbRate;
            poi.tripadvisorRate = entry.tripadvisorRate;
            poi.visitTime = entry.visitTime;
            poi.name = entry.name;
            poi.description = entry.description;
            poi.lat = entry.lat;
            // The server's lng becomes the model's lon, and alt becomes altitude.
            poi.lon = entry.lng;
            poi.altitude = entry.alt;
            poi.address = entry.address;
            poi.phone = entry.phone;
            poi.email = entry.email;
            poi.url = entry.url;
            poi.downloadDataSize = entry.downloadDataSize;

            poiModels.add(poi);
        }
        // Media writes run before the POI rows are created.
        mediaDao.executeTransaction();
        new PoiDao().create(poiModels);
    }

    /**
     * One audio track: its language code and file URL.
     */
    public class AudioEntry {

        @SerializedName("lang")
        @Expose
        public String lang;
        @SerializedName("url")
        @Expose
        public String url;
    }

    /**
     * An AR item attached to a POI; its coordinates are kept as strings and written as they are.
     */
    static class ARContent {

        private static final String TAG = "Poi->ARContent";

        @Expose
        private String type;
        @Expose
        private String title;
        @Expose
        private String url;
        @Expose
        private String lat;
        @Expose
        private String lng;
        @Expose
        private String alt;

        int save() {
            MediaDao dao = new MediaDao();
            // An empty URL gives media id 0 instead of a media record.
            int mediaId = Utils.isEmpty(url) ? 0 : dao.add(url);

            ContentValues addContentValues = new ContentValues();
            // The type string is converted to a numeric id before it is stored.
            addContentValues.put(DbHelper.ar_type, ARContentModel.typeStringToId(type));
            addContentValues.put(DbHelper.ar_media_id, mediaId);
            addContentValues.put(DbHelper.ar_title, title);
            addContentValues.put(DbHelper.ar_lat, lat);
            addContentValues.put(DbHelper.ar_lon, lng);
            addContentValues.put(DbHelper.ar_altitude, alt);
            // Stays 0 if the insert throws, so a failed insert returns 0, which savePoiList still
            // attaches to the POI; the long row id is narrowed to int on return.
            long itemId = 0;
            try {
                itemId = App.getDb().insertOrThrow(DbHelper.T_AR_CONTENT, null, addContentValues);
            } catch (Exception e) {
                Log.d(TAG, "DB INSERT to media_cache failed: " + e.getMessage());
            }
            return (int) itemId;
        }
    }

}
