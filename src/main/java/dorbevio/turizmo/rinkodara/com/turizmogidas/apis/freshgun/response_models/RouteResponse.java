/*
 * Maps one route from the server's JSON through Gson annotations, and turns a downloaded list of
 * such routes into stored RouteModel records. saveRouteList first records the link the list came
 * from in the default shared preferences. It then opens one MediaDao transaction and registers
 * each route's media URLs in it, keeping the returned resource ids on the models. Only after
 * executeTransaction does it write the routes through RouteDao, and then it hands the same list to
 * App to reset its lockable POI repository. The nested Poi type carries each route point's id and
 * geofence radius.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.SurfaceType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.MediaDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;

import java.util.ArrayList;
import java.util.List;

public class RouteResponse {

    private static final String TAG = "Route";

    @Expose
    @SerializedName("route_id")
    public Integer routeId;

    @SerializedName("google_play_item_id")
    public String googlePlayItemId;

    @Expose
    @SerializedName("purchase_cart_link")
    public String purchaseCartLink;

    @SerializedName("user_ids")
    public int[] userIds;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("share_url")
    public String shareUrl;

    @Expose
    @SerializedName("city_id")
    public Integer cityId;

    @Expose
    @SerializedName("thumb_rate")
    public Integer thumbRate;

    @Expose
    @SerializedName("thumb_url")
    public String thumbUrl;

    @Expose
    @SerializedName("startLat")
    public Double startLat;

    @Expose
    @SerializedName("startLng")
    public Double startLng;

    @Expose
    @SerializedName("gpx_url")
    public String gpxUrl;

    @Expose
    @SerializedName("audio_file_url")
    public String audioFileUrl;

    @Expose
    @SerializedName("photo_urls")
    public List<String> photoUrls = null;

    /**
     * The JSON key must match the server's spelling exactly, or the asphalt share stays null.
     */
    @Expose
    @SerializedName("surface_apshpalt")
    public Double surfaceApshpalt;

    @Expose
    @SerializedName("surface_gravel")
    public Double surfaceGravel;

    @Expose
    @SerializedName("surface_forest")
    public Double surfaceForest;

    @Expose
    @SerializedName("surface_singletrack")
    public Double surfaceSingletrack;

    /**
     * The amount arrives as text and is only combined with price_currency when saving, through
     * CurrencyAmount.fromStrings.
     */
    @Expose
    @SerializedName("price")
    public String priceAmount;

    @Expose
    @SerializedName("price_currency")
    public String priceCurrency;

    @Expose
    @SerializedName("travel_type")
    public String travelType;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("distance")
    public Integer distance;

    @Expose
    @SerializedName("time")
    public Integer time;

    @Expose
    @SerializedName("difficulty")
    public Integer difficulty;

    @Expose
    @SerializedName("position")
    public Integer position;

    /**
     * The position of each entry in this list becomes that POI's order within the route.
     */
    @Expose
    @SerializedName("poi_list")
    public List<Poi> poiList = null;

    @Expose
    @SerializedName("download_data_size")
    public Long downloadDataSize;

    /**
     * Saves the link before any route is built, so it is stored even if a later step throws. The
     * list's order decides each route's order value.
     */
    public static void saveRouteList(String link, List<RouteResponse> list){
        saveRoutesOrderFormLink(link);
        MediaDao mediaDao = new MediaDao();
        mediaDao.startSingleTransaction();

        List<RouteModel> routes = new ArrayList<>();

        // The order is 1-based and follows list position: the third response in the list gets
        // order 3.
        int order = 1;
        for (RouteResponse data : list) {

            Log.d(TAG, "Got from server route ID == " + data.routeId);

            RouteModel route = new RouteModel();

            route.order = order;
            order++;
            route.routeId = data.routeId;
            route.name = data.name;
            route.shareUrl = data.shareUrl;
            route.thumbRate = data.thumbRate;
            route.distance = data.distance;
            route.startLat = data.startLat;
            route.startLng = data.startLng;
            // The server's "time" value is stored as the model's duration.
            route.duration = data.time;
            route.travelType = data.travelType;
            route.difficulty = data.difficulty;
            route.description = data.description;
            route.downloadDataSize = data.downloadDataSize;
            route.setSurface(SurfaceType.ASPHALT.id, data.surfaceApshpalt);
            route.setSurface(SurfaceType.GRAVEL.id, data.surfaceGravel);
            route.setSurface(SurfaceType.FOREST.id, data.surfaceForest);
            route.setSurface(SurfaceType.SINGLETRACK.id, data.surfaceSingletrack);

            // The GPX file goes through create with a builder that tags the file as "gpx", while
            // the audio and thumbnail URLs use the plain add call.
            route.gpxResId = mediaDao.create(
                    new MediaModel.Builder()
                            .addFile(data.gpxUrl, "gpx")
                            .build());

            route.audioResId = mediaDao.add(data.audioFileUrl);
            route.thumbResId = mediaDao.add(data.thumbUrl);

            route.setPhotoResIds(mediaDao.addListFromUrls(data.photoUrls));

            route.price = CurrencyAmount.fromStrings(data.priceAmount, data.priceCurrency);

            String purchaseCartLink = data.purchaseCartLink;
            // A missing link stays null instead of being passed to Uri.parse.
            route.purchaseCartLink = purchaseCartLink != null ? Uri.parse(purchaseCartLink) : null;

            route.cityId = data.cityId;
            route.userIds = data.userIds;

            route.setGooglePlayItemId(data.googlePlayItemId);

            // POI numbering restarts at 1 for every route, so two routes each have a POI with
            // order 1.
            int POIOrder = 1;
            for (Poi poi : data.poiList) {
                route.addRP(poi.poiId, poi.geofenceRadius, POIOrder);
                POIOrder++;
            }

            routes.add(route);
        }

        // All media queued by the add and create calls above is written here, before any route is
        // stored.
        mediaDao.executeTransaction();

        new RouteDao()
                .create(routes);

        // Runs after the routes are written, so the repository is reset from the same models that
        // were just persisted.
        App.getInstance().resetLockablePoisRepo(routes);
    }

    /**
     * Stores the link under "individual_routes_order_link"; apply() commits in memory at once and
     * writes to disk in the background.
     */
    private static void saveRoutesOrderFormLink(String link) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
        editor.putString("individual_routes_order_link", link);
        editor.apply();
    }

    /**
     * Inner, non-static class, so each instance belongs to an enclosing RouteResponse. routeId
     * uses -1 to mean unset, and getRouteId logs a warning in that case but still returns -1.
     */
    public class Poi {

        private int routeId = -1;

        @Expose
        @SerializedName("poi_id")
        public Integer poiId;

        @Expose
        @SerializedName("geofence_radius")
        public Integer geofenceRadius;

        public int getRouteId(){
            if(routeId == -1) Log.d(TAG, "POI to Route relation cant be saved because RouteID is not set");
            return routeId;
        }

        public void setRouteId(int id){
            routeId = id;
        }
    }
}
