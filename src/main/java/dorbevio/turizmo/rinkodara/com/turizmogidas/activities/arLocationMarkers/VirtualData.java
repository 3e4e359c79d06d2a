/*
 * Holds one AR marker's POI id, name, thumbnail URL, location and distance to the user, taken in
 * whole units from ARLocationMarkersActivity. @Parcel lets Parceler generate a Parcelable wrapper
 * from the public fields and the no-argument constructor.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers;

import android.location.Location;

import org.parceler.Parcel;

@Parcel
public class VirtualData implements Comparable<VirtualData>{
    public int id;
    public String name;
    public String thumbAnyUrl;
    public double distance;
    public Location location = null;

    public VirtualData() {}

    public VirtualData(int id, String name, String thumbAnyUrl, Location location, double distance) {
        this.id = id;
        this.name = name;
        this.thumbAnyUrl = thumbAnyUrl;
        this.distance = distance;
        this.location = location;
    }

    public int getId() { return id; }

    public String getName() {
        return name;
    }

    public String getThumbAnyUrl() {
        return thumbAnyUrl;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Orders markers by ascending distance through Double.compare, so a marker at 50 sorts before
     * one at 120.
     */
    @Override
    public int compareTo(VirtualData compareTo) {
        return Double.compare(distance, compareTo.distance);
    }

    public Location getLocation(){
        return location;
    }
}
