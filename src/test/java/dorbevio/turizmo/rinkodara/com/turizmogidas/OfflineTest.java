/*
 * Robolectric tests of offline caching through DataCacheService. The game detail's progress button
 * opens a download dialog, and confirming it starts the service. Routes are started directly with
 * startService. download runs the started services and waits on the service's local broadcasts for
 * the end and its error code. Tests then check the files on disk, the DAO cached flags, the
 * button's drawable, and how deleting or failing returns the UI to its download state. The shared
 * lastProgress field keeps the highest progress seen across broadcasts.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static dorbevio.turizmo.rinkodara.com.turizmogidas.RoutesTest.idle;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.RoutesTest.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mapbox.mapboxsdk.offline.OfflineManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.FloatingDownloadProgressButton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.DownloadDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataCacheService;

/** Offline download of games and routes, and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Highest BUNDLE_PROGRESS seen by download. JUnit creates a new instance for each test, so it
     * starts at 0 in every test.
     */
    private int lastProgress;

    @Before
    public void load() {
        AppData.load("en");
    }

    private GameDetailActivity gameDetail(int id) {
        GameDetailActivity activity = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(app, GameDetailActivity.class).putExtra(GameModel.GAME_ID, id)).setup().get();
        idle();
        return activity;
    }

    /** Runs the started download service and waits for its end; returns the error code it reports (0: none). */
    private int download(String action) {
        // -2 means no final broadcast has arrived yet. -1 means a final broadcast carried no error
        // code. A one-element array lets the anonymous receiver write the value.
        int[] error = {-2};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lastProgress = Math.max(lastProgress, intent.getIntExtra(DataCacheService.BUNDLE_PROGRESS, 0));
                // For route caching, any broadcast on the action ends the wait. For games, only
                // one flagged as finished does, so progress broadcasts only raise lastProgress.
                if (action.equals(DataCacheService.ACTION_ROUTE_CACHE) || intent.getBooleanExtra(DataCacheService.BUNDLE_IS_FINISHED, false))
                    error[0] = intent.getIntExtra(DataCacheService.BUNDLE_ERROR_CODE, -1);
            }
        };
        // The receiver is registered before the services run, so no broadcast can be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        AppData.runStartedServices();
        // Polls at most 400 rounds of idle plus sleep. On timeout, -2 is returned, and the
        // callers' assertions then fail on it.
        for (int i = 0; i < 400 && error[0] == -2; i++) {
            idle();
            sleep();
        }
        // One more idle lets the UI react to the last broadcast, for example by changing the
        // button image, before the caller checks it.
        idle();
        // The receiver is removed, so it does not outlive this call.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return error[0];
    }

    /**
     * Returns the drawable resource the progress button currently shows, so tests can compare it
     * with R.drawable ids.
     */
    private static int buttonImage(GameDetailActivity activity) {
        FloatingDownloadProgressButton button = activity.findViewById(R.id.progressButton);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the positive button of the DownloadDialog found under the tag "download_dialog".
     * Callers must have opened that dialog first.
     */
    private static void confirmDownload(GameDetailActivity activity) {
        DownloadDialog dialog = (DownloadDialog) activity.getFragmentManager().findFragmentByTag("download_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void gameDownloadWritesEachMediaFileAndDeleteRemovesThem() {
        // Game 1 shows the locked image, and clicking it opens no download dialog.
        GameDetailActivity locked = gameDetail(1);
        assertEquals(R.drawable.ic_game_locked, buttonImage(locked));
        locked.findViewById(R.id.progressButton).performClick();
        idle();
        assertNull(locked.getFragmentManager().findFragmentByTag("download_dialog"));

        GameDetailActivity activity = gameDetail(2);
        assertEquals(R.drawable.ic_game_download, buttonImage(activity));
        activity.findViewById(R.id.progressButton).performClick();
        idle();
        confirmDownload(activity);
        assertEquals(R.drawable.ic_game_downloading, buttonImage(activity));

        // Error 0, and progress reaching 100, mean the service finished. Each media file of game 2
        // must then exist at its local path, and the path is used as the failure message.
        assertEquals(0, download(DataCacheService.ACTION_GAME_CACHE));
        assertEquals(100, lastProgress);
        GameModel game = new GameDao().get(2);
        assertTrue(game.isCached());
        assertTrue(game.getAllMedia().size() > 1);
        for (MediaModel media : game.getAllMedia()) assertTrue(media.getLocalPath(), new File(media.getLocalPath()).isFile());
        assertEquals(R.drawable.ic_game_play, buttonImage(activity));

        // Deleting through the menu removes the files listed by the game object loaded before the
        // delete, clears the cached flag and brings back the download image.
        shadowOf(activity).clickMenuItem(R.id.delete);
        for (MediaModel media : game.getAllMedia()) assertFalse(new File(media.getLocalPath()).exists());
        assertFalse(new GameDao().get(2).isCached());
        assertEquals(R.drawable.ic_game_download, buttonImage(activity));
    }

    @Test
    public void routeDownloadCachesItsFilesAndMapRegion() {
        // The route download is started directly, without a detail screen. A passing run caches
        // the media, writes a non-empty GPX file and registers one Mapbox offline region.
        app.startService(DataCacheService.newInstance(app, DataCacheService.ACTION_ROUTE_CACHE, 2));
        assertEquals(0, download(DataCacheService.ACTION_ROUTE_CACHE));
        RouteModel route = new RouteDao().get(2);
        assertTrue(route.isCached());
        for (MediaModel media : route.getAllMedia()) assertTrue(media.getLocalPath(), new File(media.getLocalPath()).isFile());
        assertTrue(new File(route.getGpxMedia().getLocalPath()).length() > 0);
        assertEquals(1, OfflineManager.getInstance(app).getRegions().size());
    }

    /** No network, a file missing on the server and a missing game end the download with an error and clear the running state; retry works. */
    @Test
    public void failedDownloadsEndWithTheirErrorAndRetryWorks() {
        // The current network is kept so it can be put back. A disconnected Wi-Fi network is then
        // installed, so the button opens NoInternetDialog instead of the download dialog.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        GameDetailActivity activity = gameDetail(2);
        activity.findViewById(R.id.progressButton).performClick();
        idle();
        NoInternetDialog noInternet = (NoInternetDialog) activity.getFragmentManager().findFragmentByTag("NoInternetDialog");
        // The network is restored before "try again" is pressed. Try again then leads on to the
        // download dialog that confirmDownload clicks.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        noInternet.getView().findViewById(R.id.try_again).performClick();
        idle();

        // Rewrites the cached media URLs so one file points at a name the server lacks. The
        // download must then end with a positive error code, clear its running flag, show the
        // failure toast and reset the button.
        App.getDb().execSQL("UPDATE " + DbHelper.T_MEDIA_CACHE + " SET " + DbHelper.field_media_urls + " = replace(" + DbHelper.field_media_urls + ", 'poi7.jpg', 'missing.jpg')");
        confirmDownload(activity);
        assertTrue(download(DataCacheService.ACTION_GAME_CACHE) > 0);
        assertFalse(DataCacheService.isDownloadRunning(DataCacheService.ACTION_GAME_CACHE, 2));
        assertEquals(app.getString(R.string.error_download_unsuccesfull), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_game_download, buttonImage(activity));

        // Puts the original file name back, so the retry downloads every file and the button shows
        // the play image.
        App.getDb().execSQL("UPDATE " + DbHelper.T_MEDIA_CACHE + " SET " + DbHelper.field_media_urls + " = replace(" + DbHelper.field_media_urls + ", 'missing.jpg', 'poi7.jpg')");
        activity.findViewById(R.id.progressButton).performClick();
        idle();
        confirmDownload(activity);
        assertEquals(0, download(DataCacheService.ACTION_GAME_CACHE));
        assertEquals(R.drawable.ic_game_play, buttonImage(activity));

        // Game 99 does not exist. Its download ends with error code 4 and does not stay marked as
        // running.
        app.startService(DataCacheService.newInstance(app, DataCacheService.ACTION_GAME_CACHE, 99));
        assertEquals(4, download(DataCacheService.ACTION_GAME_CACHE));
        assertFalse(DataCacheService.isDownloadRunning(DataCacheService.ACTION_GAME_CACHE, 99));
    }
}
