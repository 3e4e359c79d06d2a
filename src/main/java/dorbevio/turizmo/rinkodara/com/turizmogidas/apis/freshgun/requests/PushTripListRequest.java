/*
 * Request body listing the signed-in user's trips, filled from local trip records by loadUserTrips
 * and serialized under "trips".
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.MyTrip;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON body of "pushTripList": the signed-in user's trips.
 */
public class PushTripListRequest {
    @SerializedName("trips")
    @Expose
    public List<MyTrip> trips = new ArrayList<>();

    /**
     * Replaces any earlier contents; App.user must be set, because its id selects the trips.
     */
    public void loadUserTrips() {
        trips.clear();
        for (MyTripModelFire trip : MyTripModelFire.getTripListByUser(App.user.getUserId())) {
            trips.add(MyTrip.from(trip));
        }
    }
}
