/*
 * Holds one process-wide instance, built on the first getInstance call over the default
 * SharedPreferences. The profile is written or removed in one batch, and either change drops the
 * cached trips and pushes the reloaded list to every registered listener. Trips come from
 * MyTripModelFire for the stored user id, or an empty list when no session is stored. They are
 * loaded lazily and cached until the next reset.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static dorbevio.turizmo.rinkodara.com.turizmogidas.constants.PreferencesKeys.*;

/**
 * The signed-in user's profile, the user's trips and the data sync state, kept in the default
 * shared preferences (the same file PreferencesManager uses). App.user is this instance.
 */
public class UserPreferencesManager {

    public interface TripUpdatesListener {
        void onTripsUpdated(List<MyTripModelFire> trips);
    }

    /**
     * getInstance is synchronized, so concurrent first calls still build only one instance.
     */
    private static UserPreferencesManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Listeners are keyed by a caller string, so registering again under a key replaces the old
     * listener. LinkedHashMap calls them in the order each key was first added.
     */
    private final Map<String, TripUpdatesListener> tripListeners = new LinkedHashMap<>();
    /**
     * A null value means not loaded; getTrips rebuilds the list on its next call.
     */
    private List<MyTripModelFire> trips;

    private UserPreferencesManager(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static synchronized UserPreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserPreferencesManager(context);
        }
        return instance;
    }

    /**
     * A missing string reads as empty, not null.
     */
    public String getPrefValue(String key) {
        return preferences.getString(key, "");
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void saveUserProfile(int userId, String sessionId, String loginType, String photoUrl, String name, String email, String token) {
        // apply updates memory at once and disk later, so the resetTripList right after already
        // sees the new user id and session.
        preferences.edit()
                .putInt(USER_ID, userId)
                .putString(SESSION_ID, sessionId)
                .putString(LOGIN_TYPE, loginType)
                .putString(USER_PHOTO_URL, photoUrl)
                .putString(USER_NAME, name)
                .putString(USER_EMAIL, email)
                .putString(USER_TOKEN, token)
                .apply();
        resetTripList();
    }

    public void logOut() {
        // Removes the same keys saveUserProfile writes; the data timestamp and base-map flag
        // remain.
        preferences.edit().remove(USER_ID).remove(SESSION_ID).remove(LOGIN_TYPE).remove(USER_PHOTO_URL)
                .remove(USER_NAME).remove(USER_EMAIL).remove(USER_TOKEN).apply();
        // With the session gone, isLoggedIn is false and every listener receives an empty list.
        resetTripList();
    }

    public boolean isLoggedIn() {
        // A missing or blank session id counts as logged out.
        return !Utils.isEmpty(getSessionId());
    }

    public int getUserId() {
        return preferences.getInt(USER_ID, 0);
    }

    public String getSessionId() {
        return preferences.getString(SESSION_ID, null);
    }

    /** Time of the last successful data update; 0 means no data yet, so the next update is a full one. */
    public long getDbTimestamp() {
        return preferences.getLong(DB_TIMESTAMP, 0);
    }

    public void setDbTimestamp(long timestamp) {
        preferences.edit().putLong(DB_TIMESTAMP, timestamp).apply();
    }

    public String getUserLangTag() {
        // The language comes from the localization library's own setting, not from these
        // preferences, as a language code such as "en".
        return LanguageSetting.getLanguage(context).getLanguage();
    }

    public void setBaseMapLoaded(boolean loaded) {
        preferences.edit().putBoolean(BASE_MAP_LOADED, loaded).apply();
    }

    /** Reloads the user's trips and tells every listener. */
    public void resetTripList() {
        // Nulling the cache forces one reload on the first getTrips in the loop; every listener
        // then gets that same list.
        trips = null;
        // The loop runs over a copy, so a listener may add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (TripUpdatesListener listener : new ArrayList<>(tripListeners.values())) {
            listener.onTripsUpdated(getTrips());
        }
    }

    /** Replaces the listener kept under the key; it is called at once with the current trips. */
    public void addTripUpdatesListener(String key, TripUpdatesListener listener) {
        tripListeners.put(key, listener);
        // The immediate call may load the trips from storage on the caller's thread.
        listener.onTripsUpdated(getTrips());
    }

    public void removeTripUpdateListener(String key) {
        tripListeners.remove(key);
    }

    public Collection<Integer> getAllPoisInTrips() {
        // The set merges POIs that appear in several trips into one id and keeps no order.
        Set<Integer> ids = new HashSet<>();
        for (MyTripModelFire trip : getTrips()) {
            ids.addAll(trip.getPois());
        }
        return ids;
    }

    private List<MyTripModelFire> getTrips() {
        if (trips == null) {
            trips = isLoggedIn() ? MyTripModelFire.getTripListByUser(getUserId()) : new ArrayList<>();
        }
        return trips;
    }
}
