/*
 * Holds app-wide settings as static members: the API token and endpoint URLs, the language list,
 * audio and AR hooks, POI tab switches and the map bounding box. getProjectLangs combines the
 * build-time BuildConfig.LANGS list with the languages registered here, so a language code must
 * appear in both before it is offered. The audio and AR members return null or zero, or do
 * nothing, so callers have to handle those empty results. The public static boolean flags and the
 * bounds are mutable and shared by every reader.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.util.Log;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.LanguageModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PlayerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlavorConfigBase {
    public static final String TAG = "FlavorConfigBase";

    private static final String DEMO_API_TOKEN = "YOUR_API_TOKEN";

    public static String getAPIToken() { return DEMO_API_TOKEN; }

    public static String getAPIUrl() {
        return "https://tourguide-api.example/api/";
    }

    public static String getGameAPIUrl() {
        return "https://tourguide-api.example/api/live_game/";
    }

    // isiregistruoti visus kalbu kintamuosius cia
    private static Map<String, Integer> AVAILABLE_LANGS = new HashMap<String, Integer>(){
        {
            // Only the keys are read, by getProjectLangs, so any code used in BuildConfig.LANGS
            // must also be added here or it is dropped.
            put("lt", 1);
            put("en", 2);
            put("ru", 3);
            put("de", 4);
            put("lv", 5);
            put("pl", 6);
            put("it", 7);
        }
    };
    /**
     * Returned unchanged by getDefaultLang and not checked against BuildConfig.LANGS.
     */
    private static String DEFAULT_LANG = "lt";

    // languages from BuildConfig.LANGS that are registered in AVAILABLE_LANGS
    public static List<LanguageModel> getProjectLangs() {
        // Order and duplicates follow BuildConfig.LANGS. An unknown code such as "fr" is logged
        // and skipped, and if no code matches, the result is an empty list, not null.
        List<LanguageModel> langs = new ArrayList<>();
        for (String lang : BuildConfig.LANGS) {
            if (AVAILABLE_LANGS.containsKey(lang)) {
                langs.add(new LanguageModel(lang));
            } else {
                Log.e(TAG, "ERROR: lang [" + lang + "] from BuildConfig.LANGS does not exist in ConstVal.LANGS");
            }
        }
        return langs;
    }

    public static String getDefaultLang() {
        return DEFAULT_LANG;
    }


    /**
     * Callers get null here, so the result must be null-checked before use.
     */
    public static List<PlayerModel> getAudioPlayers() { return null; }
    public static Class<?> getAudioHardwareActivity() { return null; }
    public static int getAudioApiView() { return 0; }

    public static void eventPlayAudio(MediaModel m) { }

    /**
     * Only logs an error: no activity is started, and neither context nor routeId is used.
     */
    public static void startARLocationActivity(Context context, Integer routeId) {
        Log.e(TAG, "startARLocationActivity(): BAD ACTIVITY ISSUED!");
    }

    public static boolean POIS_TAB_TRIPADVISOR = false;
    public static boolean POIS_TAB_THUMB_RATE = false;
    public static boolean POIS_TAB_AZ = true;
    public static boolean POIS_TAB_DISTANCE = true;

    // basemap bounding box
    public static LatLngBounds BASEMAP_BOUNDS = new LatLngBounds.Builder()
            .include(new LatLng(56.3215074, 20.9982446))
            .include(new LatLng(53.7612107, 26.829984))
            .build();

    public static boolean THUMBS_ALLOW_DISLIKE = true;


}
