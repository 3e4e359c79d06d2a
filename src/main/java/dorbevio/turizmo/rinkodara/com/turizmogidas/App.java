package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.PreferencesKeys;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.LockablePoisRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PreferencesManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

import java.io.File;
import java.util.List;

import timber.log.Timber;

/**
 * Holds the process-wide instance; the static getters only work after onCreate() has set it.
 */
public class App extends Application {

    /** The signed-in user's data and the app's sync state; the same store as UserPreferencesManager. */
    public static UserPreferencesManager user;

    private static App instance;

    private LockablePoisRepo lockablePoisRepo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Removing all trees before planting keeps exactly one DebugTree, so each log line is
        // written once.
        Timber.uprootAll();
        Timber.plant(new Timber.DebugTree());
        user = UserPreferencesManager.getInstance(this);
        // Starts the repo from every stored route. Call resetLockablePoisRepo() again when the
        // route list changes.
        resetLockablePoisRepo(new RouteDao().getAll());
        // DbHelper.getInstance(Context) reads the schema version from this key, so it must hold the
        // version the database was just opened with.
        PreferencesManager.getInstance(this).writeToPreferences(PreferencesKeys.DB_VERSION, getDb().getVersion());
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before App.onCreate() has run.
        return instance.getApplicationContext();
    }

    public static SQLiteDatabase getDb() {
        return DbHelper.getDb();
    }

    /** Directory where downloaded media files are kept. */
    public static String getExternalFilesDir() {
        File dir = instance.getExternalFilesDir(null);
        // Falls back to internal storage when getExternalFilesDir() returns null because external
        // storage is not available.
        return (dir != null ? dir : instance.getFilesDir()).getAbsolutePath();
    }

    /** Makes the next data update a full one. */
    public static void resetBackendToDatabaseSyncTimestamp() {
        user.setDbTimestamp(0);
    }

    /** Home screen as the only screen of a new task, so the screens that lead to it are closed. */
    public Intent createHomeActivityIntent() {
        return new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public LockablePoisRepo getLockablePoisRepo() {
        return lockablePoisRepo;
    }

    /**
     * Always builds a new repo. References taken earlier from getLockablePoisRepo() keep pointing
     * at the old one.
     */
    public void resetLockablePoisRepo(List<RouteModel> routes) {
        lockablePoisRepo = new LockablePoisRepo(new UnlockedRoutesRepo(this));
        lockablePoisRepo.updatePoisReferencedByRoutes(routes);
    }
}
