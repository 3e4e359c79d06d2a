/*
 * Wraps the app's default SharedPreferences in a singleton created on first use. The first context
 * passed to getInstance builds it, and later contexts are ignored. Writes go through apply, so
 * they are saved in the background, while reads return the in-memory value at once.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesManager {
    private static PreferencesManager instance;
    private static SharedPreferences preferences;
    private PreferencesManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public void writeToPreferences(String pref, int val) {
        preferences.edit().putInt(pref, val).apply();
    }

    public void writeToPreferences(String pref, String val) {
        preferences.edit().putString(pref, val).apply();
    }

    public void writeLanguage(String lang) {
        preferences.edit().putString("LANGUAGE", lang).apply();
    }

    public String getLanguage() {
        return preferences.getString("LANGUAGE", null);
    }

    /**
     * A missing int key reads as 1, a missing string as null and a missing boolean as false. The
     * isString flag is not read; it only tells the two overloads apart.
     */
    public int getPrefValue(String pref) {
        return preferences.getInt(pref, 1);
    }
    public String getPrefValue(String pref, boolean isString) {
        return preferences.getString(pref, null);
    }

    public boolean getPrefIsFirstTime(String pref) {return preferences.getBoolean(pref,false);};
    public boolean getPrefIfNeedToIgnore (String pref) {return preferences.getBoolean(pref, false);};
    public void writeToPreferencesBoolean(String pref, boolean val) { preferences.edit().putBoolean(pref, val).apply(); }
}
