/*
 * Gson model of a user trip in the server's format; from() fills one from a local MyTripModelFire
 * for upload in PushTripListRequest.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;

import java.util.List;

/**
 * A user's trip as the server sends and receives it.
 */
public class MyTrip {
    /**
     * The trip's server id, filled from getIdServer; tripIdApp holds the app's own id from getId.
     */
    @SerializedName("trip_id")
    @Expose
    public Integer tripId;
    @SerializedName("trip_id_app")
    @Expose
    public String tripIdApp;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("poi_ids")
    @Expose
    public List<Integer> poiIds;
    @SerializedName("version")
    @Expose
    public Integer version;
    @SerializedName("last_update")
    @Expose
    public Long lastUpdate;
    @SerializedName("trip_hash")
    @Expose
    public String tripHash;

    /**
     * Copies each field as it is, with no conversion or checks, so unset fields in the model
     * become null here.
     */
    public static MyTrip from(MyTripModelFire trip) {
        MyTrip result = new MyTrip();
        result.tripId = trip.getIdServer();
        result.tripIdApp = trip.getId();
        result.name = trip.getName();
        result.poiIds = trip.getPoiListIds();
        result.version = trip.getVersion();
        result.lastUpdate = trip.getLastUpdate();
        result.tripHash = trip.getTripHash();
        return result;
    }
}
