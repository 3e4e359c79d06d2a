/*
 * Holds an event read from Firestore: its name as a map from language tag to text, an image URL,
 * an optional start date and an optional map point. getName picks the entry for the user's current
 * language through App.user.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * An event from Firestore; the name is kept per language and shown in the user's language.
 */
public class EventModel extends BaseFirebaseModel {
    private Map<String, String> name;
    private String imageUrl;
    private Date dateStart;
    private LatLng placeLatLng;

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public String getName() {
        // A missing map gives an empty name, but a map without the user's language gives null.
        return name == null ? "" : name.get(App.user.getUserLangTag());
    }

    public void setPhoto(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public boolean hasDateStart() {
        return dateStart != null;
    }

    public Calendar getStartDateCalendar() {
        // Without a start date the calendar holds the current time, so callers should check
        // hasDateStart first.
        Calendar calendar = Calendar.getInstance();
        if (dateStart != null) calendar.setTime(dateStart);
        return calendar;
    }

    /** An event without both coordinates has no place. */
    public void setPlace(Double lat, Double lng) {
        placeLatLng = lat == null || lng == null ? null : new LatLng(lat, lng);
    }

    public LatLng getPlaceLatLng() {
        return placeLatLng;
    }
}
