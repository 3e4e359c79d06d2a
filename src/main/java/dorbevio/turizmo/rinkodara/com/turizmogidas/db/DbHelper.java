/*
 * Owns the app's single SQLite helper for the database file named by DB_NAME, together with the
 * table and column name constants that the DAOs use to build queries and ContentValues. The helper
 * is created lazily and kept in the static instance field. getDb hands out its writable database,
 * and opening that database runs onCreate or onUpgrade; both execute the bundled SQL script from a
 * raw resource inside one transaction. The version passed to SQLiteOpenHelper is whatever
 * DB_VERSION holds when the helper is first built, so getInstance(Context), which loads it from
 * preferences, only matters before that point. deleteDatabase closes the helper, removes the file
 * and clears the instance, so the next access starts again from the creation script.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PreferencesManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "marsrutai_db";
    /**
     * SQLiteOpenHelper rejects a version below 1. A value lower than the version already stored in
     * the file leads to the library's default onDowngrade, which throws, because onDowngrade is
     * not overridden here.
     */
    private static int DB_VERSION = 36; // overwritten from preferences in getInstance(Context)

    /**
     * Shared helper, built on the first getInstance call and reset to null by deleteDatabase so
     * that a later call constructs a fresh one.
     */
    public static DbHelper instance;

    private static String TAG = "DbHelper";


    // ENTITIES
    public static String T_CITIES = "new_cities";
    public static String T_POIS = "new_pois";
    public static String T_ROUTES = "new_routes";
    public static String T_ROUTE_POIS = "new_route_pois";
    public static String T_MYTRIPS = "new_mytrips";
    public static String T_MEDIA_CACHE = "new_media_cache";
    public static String T_POI_CATS = "new_poi_categories";
    public static String T_GAMES = "new_games";
    public static String T_GAME_TASKS = "new_game_tasks";
    public static String T_AR_CONTENT = "new_ar_content";

    /**
     * Column name constants, grouped by table. Several groups reuse the same names (name, city_id,
     * is_cached, thumb_res_id), so a column name is only unambiguous together with its table.
     */
    public static String cities_id = "city_id";
    public static String cities_name = "name";
    public static String cities_photo_res_id = "photo_res_id";

    public static String pois_city_id = "city_id";
    public static String pois_poi_id = "poi_id";
    public static String pois_name = "name";
    public static String pois_description = "description";
    public static String pois_url = "url";
    public static String pois_address = "address";
    public static String pois_phone = "phone";
    public static String pois_email = "email";
    public static String pois_lat = "lat";
    public static String pois_lng = "lng";
    public static String pois_alt = "altitude";
    public static String pois_visit_time = "visit_time";
    public static String pois_worktime = "worktime";
    public static String pois_category_ids = "cat_ids";
    public static String pois_thumb_rate = "thumb_rate";
    public static String pois_user_thumb_vote = "user_thumb_vote";
    public static String pois_tripadvisor_rate = "tripadvisor_rate";
    public static String pois_thumb_res_id = "thumb_res_id";
    public static String pois_photos_res_id = "photo_res_ids";
    public static String pois_audio_res_id = "audio_res_id";
    public static String pois_video_res_ids = "video_res_ids";
    public static String pois_photo360_res_ids = "photo360_res_ids";
    public static String pois_is_cached = "is_cached";
    public static String pois_share_url = "share_url";
    public static String pois_ar_content_ids = "ar_content_ids";
    public static String pois_download_data_size = "download_data_size";

    /**
     * The name _id is the row id column name that Android's CursorAdapter classes expect.
     */
    public static String cat_row_id = "_id";
    public static String cat_id = "cat_id";
    public static String cat_name = "name";
    public static String cat_type = "cat_type";
    public static String cat_icon_name = "icon_name";
    public static String cat_thumb_res_id = "thumb_res_id";

    public static String games_game_id = "game_id";
    public static String game_type = "game_type";
    public static String games_name = "name";
    public static String games_description = "description";
    public static String games_order_nr = "order_nr ";
    public static String games_city_id = "city_id";
    public static String games_start_lat = "start_lat";
    public static String games_start_lng = "start_lng";
    public static String games_duration = "duration";
    public static String games_distance = "distance";
    public static String games_difficulty = "difficulty";
    public static String games_photo_res_id= "photo_res_id";
    public static String games_travel_type = "travel_type";
    public static String game_price = "price";
    public static String game_purchase_link = "purchase_link";
    public static String games_data_size = "data_size";
    public static String games_is_cached = "is_cached";
    public static String games_google_play_item_id = "google_play_item_id";

    public static String game_tasks_task_id = "task_id";
    public static String game_tasks_question_id = "question_id";
    public static String game_tasks_game_id = "game_id";
    public static String game_tasks_order_nr = "order_nr";
    public static String game_tasks_type = "type";
    public static String game_tasks_text = "text";
    public static String game_tasks_lat = "lat";
    public static String game_tasks_lng = "lng";
    public static String game_tasks_show_finished_track = "show_finished_track";
    public static String game_tasks_show_task_track = "show_task_track";
    public static String game_tasks_show_task_marker = "show_task_marker";
    public static String game_tasks_show_left_task_distance = "show_left_task_distance";
    public static String game_tasks_track = "track";
    public static String game_tasks_radius = "radius";
    public static String game_tasks_question_type = "question_type";
    public static String game_tasks_photo_res_id = "photo_res_id";
    public static String game_tasks_show_full_photo = "show_full_photo";
    public static String game_tasks_audio_res_id = "audio_res_id";
    public static String game_tasks_answer_type = "answer_type";
    public static String game_tasks_correct_option = "correct_option";
    public static String game_tasks_correct_qr_value = "correct_qr_value";
    /**
     * Base name only: GameQuestionDao appends an index from 0 to 3 to form the four option columns
     * option0 to option3.
     */
    public static String game_tasks_option = "option";
    public static String game_tasks_appendix_text= "appendix_text";
    public static String game_tasks_appendix_photo_url= "appendix_photo_url";
    public static String game_tasks_appendix_audio_url= "appendix_audio_url";
    public static String game_tasks_youtube_url = "youtube_url";
    public static String game_tasks_help_text= "help_text";
    public static String game_tasks_help_photo_res_id= "help_photo_res_id";
    public static String game_tasks_help_poi_id= "help_poi_id";

    public static String ar_id = "id";
    public static String ar_type = "type";
    public static String ar_media_id = "media_id";
    public static String ar_title = "title";
    public static String ar_lat = "lat";
    public static String ar_lon = "lon";
    public static String ar_altitude = "altitude";

    public static String TABLE_COUNTRIES = "countries";
    public static String COUNTRY_CODE = "code";
    public static String COUNTRY_NAME = "name";
    public static String COUNTRY_PHOTO_URL = "photo_url";
    public static String CITIES_COUNTRY_CODE = "country_code";

    public static String trip_id_app = "trip_id_app";
    public static String trip_id_server = "trip_id_server";
    public static String trip_user_id = "user_id";
    public static String trip_name = "name";
    public static String trip_gpx_res_id = "gpx_res_id";
    public static String trip_version = "version";
    public static String trip_last_update = "last_update";
    public static String trip_pois = "poi_ids_array";
    public static String trip_hash = "trip_hash";


    public static String routes_id = "route_id";
    public static String routes_city_id = "routes_city_id";
    public static String routes_google_play_item_id = "google_play_item_id";
    public static String routes_name = "name";
    public static String routes_description = "description";
    public static String routes_order = "route_order";
    public static String routes_gpx_res_id = "gpx_res_id";
    public static String routes_start_lat = "start_lat";
    public static String routes_start_lng = "start_lng";
    public static String routes_duration = "duration";
    public static String routes_distance = "distance";
    public static String routes_difficulty = "difficulty";
    public static String routes_travel_type = "travel_type";
    public static String routes_thumb_rate = "thumb_rate";
    public static String routes_user_thumb_vote = "user_thumb_vote";
    public static String routes_surface_asphalt = "surface_asphalt";
    public static String routes_surface_gravel = "surface_gravel";
    public static String routes_surface_forest = "surface_forest";
    public static String routes_surface_singletrack = "surface_singletrack";
    public static String routes_photos_res_ids = "photos_res_ids";
    public static String routes_thumb_res_id = "thumb_res_id";
    public static String routes_audio_res_id = "audio_res_id";
    public static String routes_download_data_size = "download_data_size";
    public static String routes_user_ids_ids = "user_ids";
    public static String routes_price = "routes_price";
    public static String routes_currency_code = "routes_currency_code";
    public static String routes_purchase_cart_link = "routes_purchase_cart_link";
    public static String routes_is_cached = "is_cached";
    public static String routes_share_url = "share_url";

    public static String rp_id = "id";
    public static String rp_poi_id = "poi_id";
    public static String rp_route_id = "route_id";
    public static String rp_order_nr = "order_nr";
    public static String rp_geofence_radius = "geofence_radius";

    public static String field_media_id = "media_id";
    public static String field_media_type = "type";
    public static String field_media_is_360 = "is_360";
    public static String field_media_urls = "urls";
    public static String field_media_cache_timestamp = "timestamp";


    /**
     * Lazy accessor used by getDb. It takes the application context from App and whatever
     * DB_VERSION currently holds, so if it runs before getInstance(Context), the helper is built
     * with the default of 36.
     */
    private static DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper(App.getAppContext());
        }
        return instance;
    }

    public static DbHelper getInstance(Context context) {
        // The preference is re-read on every call, but it only reaches SQLiteOpenHelper when a new
        // helper is constructed below. Once instance exists, a changed value has no effect until
        // deleteDatabase clears it.
        DB_VERSION = PreferencesManager.getInstance(context).getPrefValue("DB_VERSION");
        Log.d("DB instance: ", instance + ",  DB_VERSION: " + DB_VERSION);
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }

    public static SQLiteDatabase getDb() {
        // getWritableDatabase compares the file's stored version with DB_VERSION on the first open
        // and runs onCreate or onUpgrade. Later calls return the database that is already open.
        return getInstance().getWritableDatabase();
    }

    /**
     * Private, so instances come only from the getInstance methods; DB_VERSION is read at this
     * moment and fixed for the helper's lifetime.
     */
    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");
        // Builds the tables from the bundled script, then resets the sync timestamp kept by App,
        // since the tables now hold only the script's data.
        resetDatabaseFromFile(db, R.raw.databasev2);
        App.resetBackendToDatabaseSyncTimestamp();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() from V." + oldVersion + " to V." + newVersion);

        // There is no per-version migration: the whole creation script is rerun on the existing
        // database. Old tables that the script does not replace stay as they were, and a statement
        // that fails, such as creating a table that still exists, is only logged.
        onCreate(db);
        // App.user is dereferenced here, so it must be set whenever an upgrade can run.
        App.user.setBaseMapLoaded(false);
    }


    /**
     * Reads the raw resource into one string, splits it into statements and executes each one
     * inside a single transaction. If reading fails, dbCreateSQL stays empty, no statement
     * matches, and an empty transaction is committed.
     */
    private static void resetDatabaseFromFile(SQLiteDatabase db, int fileResId) {
        Log.d(TAG, "resetDatabaseFromFile()");

        String dbCreateSQL = "";
        InputStream inputStream = null;
        try {
            inputStream = App.getAppContext().getResources().openRawResource(fileResId);
            dbCreateSQL = IOUtils.toString(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "Error loading init SQL from raw", e);
        } catch (SQLException e) {
            Log.e(TAG, "Error executing init SQL", e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        // each statement ends with ';' at the end of a line
        Pattern pattern = Pattern.compile("([^;]+);$", Pattern.MULTILINE);
        // The pattern matches a run of non-semicolon characters closed by a ';' at the end of a
        // line. Statements may therefore span several lines, but text before a ';' in the middle
        // of a line is skipped. For "CREATE TABLE a (x);" followed on the next line by "INSERT
        // INTO a VALUES (1);", it finds two matches; the second begins with the newline, which
        // SQLite ignores.
        Matcher m = pattern.matcher(dbCreateSQL);

        // One transaction wraps all statements. Each failure is caught inside the loop, so
        // setTransactionSuccessful is still reached and the statements that did succeed are
        // committed together.
        db.beginTransaction();
        while(m.find()) {
            Log.d(TAG, "=============================");

            SQLiteStatement statement = null;
            try {
                // m.group() is the whole match including its trailing ';'. execute suits these
                // statements because they return no rows.
                statement = db.compileStatement(m.group());
                statement.execute();
            } catch (SQLException e) {
                Log.e(TAG, "Error executing init SQL", e);
            } finally {
                if (statement != null) {
                    // The statement is released whether or not it ran, so a failing statement does
                    // not leave a compiled statement open for the rest of the loop.
                    statement.clearBindings();
                    statement.close();
                }
            }
        }

        IOUtils.closeQuietly(inputStream);

        db.setTransactionSuccessful();
        db.endTransaction();
        Log.d(TAG, "finished creating tables");
    }

    public static void deleteDatabase(Context context) {
        Log.d(TAG, "deleteDatabase()");
        // The sync timestamp is cleared along with the data it refers to.
        App.resetBackendToDatabaseSyncTimestamp();
        // The open helper is closed and cleared after the file is deleted, so the next getInstance
        // builds a new helper and onCreate recreates the schema.
        if (instance != null) instance.close();
        context.deleteDatabase(DB_NAME);
        instance = null;
    }
}
