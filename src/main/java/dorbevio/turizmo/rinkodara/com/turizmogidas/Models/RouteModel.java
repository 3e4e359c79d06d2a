/*
 * Holds one route row in public fields and loads its linked media rows and POIs from the database
 * lazily, caching each result until a setter clears it. Route-POI links come from addRP calls, or
 * from RoutesPoiDao when none were added. They supply each POI's geofence radius and, unless
 * setPoiList gave an explicit id order, the POI order. A start point counts only when both
 * coordinates are set and not both zero; otherwise the getters return -1 or null. getAllMedia and
 * deleteCache combine the route's own media with its POIs' media.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.location.Location;
import android.net.Uri;

import androidx.annotation.ColorRes;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RoutesPoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A route (audio guide): a start point, a GPX track, media and an ordered list of POIs with their
 * geofence radius. Media and POIs are loaded from the database when first asked for.
 */
public class RouteModel extends MyObject implements LockableItem {

    public Integer routeId;
    public String name;
    public String shareUrl;
    public Integer thumbRate;
    public Integer distance;
    public Double startLat;
    public Double startLng;
    public Integer duration;
    public String travelType;
    public Integer difficulty;
    public String description;
    public Long downloadDataSize;
    public int gpxResId, audioResId, thumbResId;
    public int[] photosResIds;
    public boolean isCached;
    public int userThumbVote;
    public int order;
    public CurrencyAmount price;
    public Uri purchaseCartLink;
    public Integer cityId;
    /** Set only for individual routes: the users the route was made for. */
    public int[] userIds;

    private String googlePlayItemId;
    private final Map<Integer, Double> surfaces = new HashMap<>();
    private final List<RoutesPoiModel> rpList = new ArrayList<>();
    private List<Integer> poiIds;
    private List<PoiModel2> poiList;
    private List<MediaModel> photosMedia;
    private MediaModel thumbMedia, gpxMedia, audioMedia;

    public RouteModel() {
    }

    @Override
    public int getId() {
        // routeId must be set before this is called, because a null value cannot be unboxed to
        // int.
        return routeId;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getDistance() {
        return distance;
    }

    public String getTravelType() {
        return travelType;
    }

    public String getDescription() {
        // A null description is returned as empty text.
        return description == null ? "" : description;
    }

    public Integer getThumbRate() {
        return thumbRate;
    }

    public void setThumbRate(Integer thumbRate) {
        this.thumbRate = thumbRate;
    }

    public int getUserThumbVote() {
        return userThumbVote;
    }

    public void setUserThumbVote(int userThumbVote) {
        this.userThumbVote = userThumbVote;
    }

    /** 1 easy, 2 moderate, 3 hard; 0 when unknown. */
    public int getDifficulty() {
        return difficulty == null ? 0 : difficulty;
    }

    public String getDifficultyString() {
        // Any value other than 1 to 3, including the 0 for unknown, gives an empty label.
        switch (getDifficulty()) {
            case 1: return App.getAppContext().getString(R.string.status_easy);
            case 2: return App.getAppContext().getString(R.string.status_moderate);
            case 3: return App.getAppContext().getString(R.string.status_hard);
            default: return "";
        }
    }

    @ColorRes
    public int getDifficultyColor() {
        // Unlike the label, every value other than 1 and 2, including unknown 0, gets the hard
        // colour.
        switch (getDifficulty()) {
            case 1: return R.color.difficulty_easy;
            case 2: return R.color.difficulty_moderate;
            default: return R.color.difficulty_hard;
        }
    }

    private boolean hasStart() {
        // Coordinates of exactly 0,0 count as missing, so a route stored with zeros has no start.
        return startLat != null && startLng != null && !(startLat == 0 && startLng == 0);
    }

    /** -1 when the route has no start point. */
    public double getStartLat() {
        return hasStart() ? startLat : -1d;
    }

    public double getStartLng() {
        return hasStart() ? startLng : -1d;
    }

    public Location getStartLocation() {
        // Without a start, this location holds -1,-1 from the getters rather than an empty value.
        Location location = new Location("Route " + routeId);
        location.setLatitude(getStartLat());
        location.setLongitude(getStartLng());
        return location;
    }

    public LatLng getMapboxLatLng() {
        return hasStart() ? new LatLng(startLat, startLng) : null;
    }

    /** The box around the start point and the POIs; null when the route has none of them. */
    public LatLngBounds getMapboxRouteBounds() {
        List<LatLng> points = new ArrayList<>();
        if (hasStart()) points.add(getMapboxLatLng());
        // getPoiList may query the database the first time it is called.
        for (PoiModel2 poi : getPoiList()) {
            if (poi.isLocation()) points.add(poi.getMapboxLatLng());
        }
        if (points.isEmpty()) return null;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) builder.include(point);
        // A single point would make a zero-size box, so a second point 0.01 degrees north-east is
        // added. For example, a start at 54.68,25.28 alone gives a box reaching 54.69,25.29.
        if (points.size() == 1) {
            builder.include(new LatLng(points.get(0).getLatitude() + 0.01, points.get(0).getLongitude() + 0.01));
        }
        return builder.build();
    }

    /** The share of the route on that surface, 0..1. */
    public void setSurface(int surfaceId, Double value) {
        surfaces.put(surfaceId, value);
    }

    public double getSurface(int surfaceId) {
        Double value = surfaces.get(surfaceId);
        // A surface that was never set reads as 0.
        return value == null ? 0 : value;
    }

    public String getSurfaceStr(int surfaceId) {
        // Rounds to a whole percent: 0.456 gives 46%.
        return Math.round(getSurface(surfaceId) * 100) + "%";
    }

    public boolean isSurfaceInfo() {
        // Returns true as soon as any surface type has a share above 0.
        for (SurfaceType type : SurfaceType.values()) {
            if (getSurface(type.id) > 0) return true;
        }
        return false;
    }

    public int getGpxResId() {
        return gpxResId;
    }

    public int getAudioResId() {
        return audioResId;
    }

    public void setPhotoResIds(List<Integer> resIds) {
        // Drops the cached media so it is reloaded for the new ids.
        photosResIds = Utils.IntegerToInt(resIds);
        photosMedia = null;
    }

    public List<MediaModel> getPhotosMedia() {
        if (photosMedia == null) {
            // With no photo ids the list is empty; otherwise MediaDao loads the rows once.
            photosMedia = photosResIds == null ? new ArrayList<>() : new MediaDao().getByIds(photosResIds);
        }
        return photosMedia;
    }

    public MediaModel getThumbMedia() {
        // An id of 0 or less means none. A lookup that returns null is repeated on each call,
        // because the field stays null.
        if (thumbMedia == null && thumbResId > 0) thumbMedia = MediaModel.byId(thumbResId);
        return thumbMedia;
    }

    public MediaModel getGpxMedia() {
        if (gpxMedia == null && gpxResId > 0) gpxMedia = MediaModel.byId(gpxResId);
        return gpxMedia;
    }

    public MediaModel getAudioMedia() {
        if (audioMedia == null && audioResId > 0) audioMedia = MediaModel.byId(audioResId);
        return audioMedia;
    }

    /** The route's own media plus the media of all its POIs. */
    @Override
    public List<MediaModel> getAllMedia() {
        // getBelongingMedia builds a new list each time, so adding POI media here leaves the
        // cached photo list unchanged.
        List<MediaModel> all = getBelongingMedia();
        for (PoiModel2 poi : getPoiList()) {
            all.addAll(poi.getAllMedia());
        }
        return all;
    }

    @Override
    public List<MediaModel> getBelongingMedia() {
        List<MediaModel> media = new ArrayList<>();
        // The GPX, audio and thumbnail media come first, then the photos; absent ones are skipped.
        for (MediaModel m : new MediaModel[]{getGpxMedia(), getAudioMedia(), getThumbMedia()}) {
            if (m != null) media.add(m);
        }
        media.addAll(getPhotosMedia());
        return media;
    }

    /** Removes the downloaded files and marks the route as not downloaded. */
    public void deleteCache() {
        // The media list, POI media included, is built before the flag changes; the whole route
        // row is then written back through RouteDao.update.
        new CacheController.Builder(getAllMedia()).build().removeCache();
        setIsCached(false);
        new RouteDao().update(this);
    }

    public void addRP(Integer poiId, Integer geofenceRadius, int order) {
        RoutesPoiModel rp = new RoutesPoiModel();
        // Each link takes the route's current id, so routeId must be set before addRP is called.
        rp.routeId = routeId;
        rp.poiId = poiId;
        rp.geofenceRadius = geofenceRadius;
        rp.orderNr = order;
        rpList.add(rp);
    }

    public List<RoutesPoiModel> getRPList() {
        return rpList;
    }

    /** POI ids in route order. */
    public void setPoiList(List<Integer> poiIds) {
        // Setting an explicit order drops the cached POI list, so the next getPoiList rebuilds it.
        this.poiIds = poiIds;
        poiList = null;
    }

    /** The route's stored POIs in order, numbered from 1, each with its geofence radius. */
    public List<PoiModel2> getPoiList() {
        if (poiList == null) {
            Map<Integer, Integer> radiuses = new HashMap<>();
            // Links added through addRP are used when present; only when there are none are they
            // read from the database by route id.
            List<RoutesPoiModel> rps = rpList.isEmpty() ? new RoutesPoiDao().getByRouteId(getId()) : rpList;
            List<Integer> ids = new ArrayList<>();
            for (RoutesPoiModel rp : rps) {
                // Radii are keyed by POI id, so if a POI appears twice, the later link's radius
                // applies to both occurrences.
                radiuses.put(rp.poiId, rp.geofenceRadius);
                ids.add(rp.poiId);
            }
            // An explicit order from setPoiList replaces the link order, but the radii still come
            // from the links; a POI with no link gets radius 0.
            if (poiIds != null) ids = poiIds;
            poiList = new ArrayList<>();
            PoiDao poiDao = new PoiDao();
            for (Integer id : ids) {
                PoiModel2 poi = id == null ? null : poiDao.get(id);
                // Null ids and POIs missing from the database are skipped. Numbering uses the list
                // size, so the sequence has no gaps: ids 5, 9, 7 with 9 missing give 5 as 1 and 7
                // as 2.
                if (poi == null) continue;
                poi.setSequenceInList(poiList.size() + 1);
                Integer radius = radiuses.get(id);
                poi.setGeofenceRadiusInRoute(radius == null ? 0 : radius);
                poiList.add(poi);
            }
        }
        return poiList;
    }

    public boolean isCached() {
        return isCached;
    }

    public void setIsCached(boolean isCached) {
        this.isCached = isCached;
    }

    @Override
    public String getGooglePlayItemId() {
        return googlePlayItemId;
    }

    public void setGooglePlayItemId(String googlePlayItemId) {
        this.googlePlayItemId = googlePlayItemId;
    }

    @Override
    public CurrencyAmount getPrice() {
        return price;
    }
}
