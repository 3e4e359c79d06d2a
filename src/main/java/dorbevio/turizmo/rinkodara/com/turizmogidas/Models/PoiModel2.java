/*
 * Describes a point of interest: text fields, coordinates, category ids, and resource ids for its
 * thumbnail, audio, photos, videos and AR content. Media objects are resolved lazily from those
 * ids through MediaModel.byId, MediaDao and ARContentModel, then cached in fields. getAllMedia
 * gathers them into one list. Distance to a given location, the Android Location and the Mapbox
 * LatLng are all derived from lat and lon and cached on first use.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.location.Location;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.WorkTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ConstVal;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.HtmlOrderedListsFormatter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiModel2 extends MyObject {

    private static String TAG = "PoiModel2";
    private Integer poiId;
    public int[] categoryIds;
    public Integer cityId;

    public String name = null;
    private ArrayList<String> imageList;

    public String description = null;
    public String address = null;

    public Double lat = 0.0;
    public Double lon = 0.0;
    public Double altitude = 0.0;

    public String phone;
    public String email;
    public String url;
    public WorkTime worktime;
    public String shareUrl;

    private ArrayList<String> photoUrls;
    public String audioFileName;
    private String audioFileUrl;
    private String thumbUrl;

    public String image;
    private String viewUrl;

    private String mainCategoryName;
    private Location target = new Location("Target");
    private Integer distanceToUser = -1;

    private String audioFileAnyUrl;
    private ArrayList<String> photoAnyUrls;
    private String thumbAnyUrl;

    public Integer thumbRate;
    private boolean isCached;
    private boolean loadedUserRate;
    public long downloadDataSize;
    private Boolean isUserFavorite;
    public Float tripadvisorRate;
    public Integer visitTime;
    private int markerId;
    private MediaModel thumbMedia;
    private MediaModel audioMedia;
    private List<MediaModel> photoMediaList;
    private List<MediaModel> videoMediaList;
    private List<ARContentModel> arContentList;

    public int thumbResId = 0, audioResId=0;
    public int[] photoResIds = null, videoResIds = null, arContentIds=null;


    public void setPhotoResIds(List<Integer> resIds){
        this.photoResIds = Utils.IntegerToInt(resIds);
    }

    public void setVideoResIds(List<Integer> resIds){
        this.videoResIds = Utils.IntegerToInt(resIds);
    }

    public void setArContentIds(List<Integer> resIds){
        this.arContentIds = Utils.IntegerToInt(resIds);
    }

    public int[] getPhotoResIds() { return photoResIds; }
    public int[] getVideoResIds() { return videoResIds; }
    public int[] getArContentIds() { return arContentIds; }

    public WorkTime getWorktime(){return this.worktime;}

    @Override
    public int getId(){return this.poiId;}
    public void setId(Integer id){ this.poiId = id; }

    public String getShareUrl()
    {
        return shareUrl;
    }
    public int getCatId(){
        // The first category id is treated as the main one, and 0 is returned when there are none.
        if(categoryIds==null || categoryIds.length==0) return 0;
        else return categoryIds[0];
    }
    public Integer getCityId (){
        return this.cityId;
    }
    public Integer getThumbRate(){
        return thumbRate;
    }
    public Float getTripadvisorRate(){
        return tripadvisorRate;
    }
    public Integer getVisitTime(){ return visitTime; }

    public boolean isLocation(){
        // Requires non-zero latitude and longitude, latitude at most 80 and longitude at least
        // -80. For example, (54.7, 25.3) passes, while (0, 25.3) fails.
        return this.getLat() != 0 &&
                this.getLon() != 0  &&
                this.getLat() <= 80 &&
                this.getLon() >= -80;
    }

    public String getName(){
        return this.name == null ? "" : this.name;
    }

    public String getPhone () {
        return this.phone;
    }
    public String getEmail () {
        return this.email;
    }
    public String getUrl() {
        return this.url;
    }

    public String getCatName(){
        return this.mainCategoryName == null ? "" : this.mainCategoryName;
    }
    public void setCatName(String catName){
        if(catName==null)  this.mainCategoryName = "";
        else this.mainCategoryName = catName;
    }

    public double getLat(){
        return this.lat;
    }
    public double getLon(){
        return this.lon;
    }
    public double getAltitude() {
        return this.altitude;
    }

    public String getDescription() {

        // A null description gives an empty string. Otherwise a new formatter rewrites the HTML on
        // every call.
        return this.description == null ? "" :
                new HtmlOrderedListsFormatter().format(this.description);

    }

    public String getAddress(){
        return this.address;
    }

    public Boolean isPoiInMytrips() {
        Log.d(TAG, "isPoiInMytrips for poiId: "+ getId()+", "+isPoiInMytrips);
        return isPoiInMytrips;
    }

    public void setIsUserInTrips(Boolean isInAnyTrip) {
        isPoiInMytrips = isInAnyTrip;
    }

    public int getUserThumbVote(){
        return this.userThumbVote;
    }

    public int getDistanceToUser(Location locationTo){
        // Location.distanceTo gives metres, which are rounded and cached. With a null location or
        // a zero coordinate, the previous value is returned, which is -1 if it was never computed.
        if(locationTo!=null && this.getLat()!=0 && this.getLon()!=0){
            this.target.setLatitude(this.getLat());
            this.target.setLongitude(this.getLon());
            this.distanceToUser = Math.round(locationTo.distanceTo(this.target));
        }

        return this.distanceToUser;
    }

    public Integer getDistanceToUser(){
        try{
            // Turns the initial -1 into 0 and stores that 0.
            if(distanceToUser >= 0) return this.distanceToUser;
            else return this.distanceToUser=0;
        }catch (Exception e){
            Log.d(TAG, "using getDistanceToUser() without calling getDistanceToUser(Location locationTo) first");
            return 0;
        }
    }


    public MediaModel getThumbMedia() {
        // Looks up the thumbnail only for a positive resource id. A null lookup result is not
        // cached, so it is retried on the next call.
        if (thumbMedia == null && thumbResId > 0) {
            thumbMedia = MediaModel.byId(thumbResId);
        }
        return thumbMedia;
    }

    public MediaModel getAudioMedia() {
        if (audioMedia == null && getAudioResId() > 0) {
            audioMedia = MediaModel.byId(getAudioResId());
            Log.d(TAG, "getAudioMedia(): " + audioMedia);
        }
        return audioMedia;
    }

    public List<MediaModel> getPhotoMediaList() {
        if (photoMediaList == null) {
            // Resolved once from photoResIds and cached.
            photoMediaList = getMediaDao().getByIds(photoResIds);
        }
        return photoMediaList;
    }

    @Deprecated
    private MediaDao getMediaDao() {
        if (mediaDao == null) {
            mediaDao = new MediaDao();
        }
        return mediaDao;
    }

    public MediaModel getFeaturedFotoMedia() {
        // Prefers the first photo that is not 360. If every photo is 360, it falls back to the
        // first photo, and it returns null when there are no photos.
        MediaModel featuredMedia = null;
        if (getPhotoMediaList() != null && getPhotoMediaList().size() != 0) {
            for (MediaModel media : getPhotoMediaList()) {
                if (!media.is360()) {
                    featuredMedia = media;
                    break;
                }
            }
            if (featuredMedia == null) {
                featuredMedia = getPhotoMediaList().get(0);
            }
        }
        return featuredMedia;
    }

    public List<MediaModel> getVideoMediaList() {
        Log.d(TAG, "getVideoMediaList() " + videoResIds);
        if (videoMediaList == null) {
            videoMediaList = getMediaDao().getByIds(getVideoResIds());
        }
        return videoMediaList;
    }

    public List<ARContentModel> getARContentList() {
        if (arContentList == null) {
            arContentList = ARContentModel.getContentList(getArContentIds());
        }
        Log.d(TAG, "getARContentList() for " + arContentIds + ", made list size: " + arContentList.size());
        return arContentList;
    }

    @Override
    public List<MediaModel> getAllMedia() {
        // The order is thumbnail, audio, photos, videos, then each AR item's media. Missing
        // thumbnail, audio or AR media add nulls that the removeAll at the end strips out.
        List<MediaModel> allMedia = new ArrayList<>();
        allMedia.add(getThumbMedia());
        allMedia.add(getAudioMedia());

        allMedia.addAll(getPhotoMediaList());
        allMedia.addAll(getVideoMediaList());
        for (ARContentModel content : getARContentList()) {
            allMedia.add(content.getMedia());
        }
        allMedia.removeAll(Collections.singleton(null));
        return allMedia;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        return getAllMedia();
    }

    public String getCatNameForCard() {
        return Utils.restrictStringLength(getCatName(), ConstVal.poi_card_cat_max_length);
    }

    public Location getLocation() {
        // Built once from the coordinates at that moment, so later changes to lat, lon or altitude
        // are not reflected.
        if (location == null) {
            location = new Location("POI " + " " + getId());
            location.setLatitude(getLat());
            location.setLongitude(getLon());
            location.setAltitude(getAltitude());
        }
        return location;
    }

    @Deprecated
    public boolean isCached() {
        return isCached;
    }

    public void setUserThumbVote(int vote){
        this.userThumbVote = vote;
    }

    public long getDownloadDataSize(){ return downloadDataSize; }

    public int getAudioResId() {
        Log.d(TAG, "getAudioResId(): " + audioResId);
        return audioResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    private int userThumbVote;
    private Location location;
    private MediaDao mediaDao;
    /**
     * Stays -1 until a trip numbers this POI through setSequenceInList.
     */
    private int sequenceInList = -1;
    public void setSequenceInList(int sequence) {
        Log.d(TAG, "setSequenceInList(): " + sequence);

        sequenceInList = sequence;
    }

    public int getSequenceInList() {
        return sequenceInList;
    }

    private Boolean isPoiInMytrips = false;


    private int geofenceRadiusInRoute;

    public void setGeofenceRadiusInRoute(int radius) {
        this.geofenceRadiusInRoute = radius;
    }

    public Integer getGeofenceRadius() {
        // Returns 0 until setGeofenceRadiusInRoute is called.
        return this.geofenceRadiusInRoute;
    }


    private LatLng mapboxLatLng;
    public LatLng getMapboxLatLng() {
        // Like getLocation, this is cached after the first call and does not follow later
        // coordinate changes.
        if (mapboxLatLng == null) {
            mapboxLatLng = new LatLng(getLat(), getLon());
        }
        return mapboxLatLng;
    }
}
