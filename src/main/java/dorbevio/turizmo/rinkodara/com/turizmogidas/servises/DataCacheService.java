/*
 * Downloads, for offline use, the media of one route or game, and for a route also an offline map
 * region, selected by intent action and item id. IntentService hands intents one by one to
 * onHandleIntent on its worker thread. Each id is added to the static runningActions list for its
 * action before work starts, and removed when the download finishes or the model is missing, so
 * any screen can call isDownloadRunning. Progress and completion go out as local broadcasts whose
 * action is the cache action name, while a CacheNotifyManager shows a progress notification for
 * each download. On success the model's cached flag is set and saved.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapDownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataCacheService extends IntentService {

    public static final String ACTION_ROUTE_CACHE = "routeCache";
    public static final String ACTION_GAME_CACHE = "gameCache";
    public static final String BUNDLE_DOWNLOAD_ITEM_ID = "id";
    /**
     * Integer progress value; the notification draws it against a maximum of 100.
     */
    public static final String BUNDLE_PROGRESS = "progress";
    /**
     * Set only by broadCastFinishedTask on the game path; route finish broadcasts carry just the
     * item id and error code.
     */
    public static final String BUNDLE_IS_FINISHED = "is_finished";
    public static final String BUNDLE_ERROR_CODE = "errorCode";
    private static final String BUNDLE_PROGRESS_CHANGED_ITEM_ID = "progressChangedItemId";

    /**
     * Static counter shared by all downloads; each notification takes the next value, so the first
     * gets 1.
     */
    private static int LAST_NOTIFICATION_ID;
    private static final String TAG = "CacheListCallback";
    /**
     * id and action are overwritten by every handled intent, which is why the download callbacks
     * capture local copies.
     */
    private int id;
    private String action;
    private static final ArrayMap<String, List<Integer>> runningActions;

    // Map of <ActionName, List<ItemIds>>
    static {
        runningActions = new ArrayMap<>();
        // Synchronized lists, because isDownloadRunning is a static call that can read them from
        // any thread while the worker adds and the finish callbacks remove.
        runningActions.put(ACTION_ROUTE_CACHE, Collections.synchronizedList(new ArrayList<>()));
        runningActions.put(ACTION_GAME_CACHE, Collections.synchronizedList(new ArrayList<Integer>()));
    }

    public DataCacheService() {
        super("CacheService");
        Log.d(TAG, "DataCacheService instance created");
    }

    /**
     * Clears every recorded game id without cancelling a download, so isDownloadRunning reports
     * false for those games afterwards.
     */
    public static void removeRunningGameDownloadsReferences() {
        runningActions.get(ACTION_GAME_CACHE).clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }

    // runningActions.toString() example {routeCache=[13, 12], gameCache=[10]}
    public static boolean isDownloadRunning(String action, int ItemID) {
        Log.d(TAG, "isDownloadRunning() " + runningActions.toString() + "itemID being checked == " + ItemID);

        // ItemID is autoboxed, so List.contains compares by value.
        boolean contains = runningActions.containsKey(action) && runningActions.get(action).contains(ItemID);
        if (contains) {
            Log.d(TAG, "Contains in action ["+action+"] ID " + ItemID);
            return true;
        } else {
            Log.d(TAG, "DOES NOT CONTAIN in action ["+action+"] ID " + ItemID);
        }
        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent()");

        if (intent == null) return;
        if (intent.getAction() == null) return;

        // A missing id extra yields -1, which is still recorded and passed on to the cache method.
        id = intent.getIntExtra(BUNDLE_DOWNLOAD_ITEM_ID, -1);
        action = intent.getAction();

        // Recorded before any work, so isDownloadRunning is true for the whole download. An id
        // queued twice gets two entries, and removeAll in the finish paths drops both at once.
        runningActions.get(action).add(id);

        Log.d(TAG, "onHandleIntent(): runningActions == " + runningActions.toString() +
                "\nitemID: " + id);
        Log.d(TAG, "PO PRIDEJIMA " + runningActions.toString());

        switch (action) {
            case ACTION_ROUTE_CACHE:
                Log.d(TAG, "action: ACTION_ROUTE_CACHE ");
                cacheRoute(id);
                break;
            case ACTION_GAME_CACHE:
                Log.d(TAG, "action: ACTION_GAME_CACHE ");
                cacheGame(id);
                break;
            default:
                Log.d(TAG, "action unknown: " + intent.getAction());
        }
    }

    /**
     * Loads the game from GameDao, then downloads all its media through CacheController. Progress
     * is both broadcast and shown in the notification, and success persists the cached flag. On
     * finish the notification is completed, the final broadcast and toast are sent and the id is
     * removed from runningActions.
     */
    private void cacheGame(int gameId) {
        Log.d(TAG, "cacheGame() ID " + gameId);

        // One intent is reused for every progress broadcast and for the final one, so its extras
        // build up over the download.
        final Intent intent = new Intent(ACTION_GAME_CACHE);
        intent.putExtra(BUNDLE_DOWNLOAD_ITEM_ID, gameId);

        final GameDao dao = new GameDao();
        final GameModel model =  dao.get(gameId);

        if (model == null) {
            Log.e(TAG, "ERROR: icon_game.xml not found gameId: " + gameId);
            // Error code 4 goes through the same finish broadcast, so listeners and the toast
            // treat a missing game as a failed download.
            runningActions.get(action).removeAll(Collections.singletonList(gameId));
            broadCastFinishedTask(intent, MediaModel.ERROR_OTHER);
            return;
        }

        final CacheNotifyManager notifyManager = new CacheNotifyManager();

        // action must be stored locally, because when onFinish()
        // is executed, this action can other action already
        final String actionLocal = action;

        List<MediaModel> remoteFileUrls = model.getAllMedia();

        // Progress broadcasts send copies of the same intent. Once finished, it also carries
        // BUNDLE_IS_FINISHED and BUNDLE_ERROR_CODE on top of the last progress value.
        new CacheController.Builder(remoteFileUrls)
            .setStartedCallback(() -> notifyManager.create(model.getNameForUI().toString()))
            .setProgressCallback((current, progress) -> {
                // The cast truncates toward zero, for example 42.9 becomes 42.
                int progressInt = (int) progress;
                intent.putExtra(BUNDLE_PROGRESS, progressInt);

                LocalBroadcastManager
                        .getInstance(getApplicationContext())
                        .sendBroadcast(new Intent(intent));

                notifyManager.changeProgress(progressInt);
            })
            .setFinishCallback((errorCode) -> {
                // setFinished sleeps one second on the calling thread before the broadcast below
                // is sent.
                notifyManager.setFinished();
                // The final broadcast sends the shared intent itself, so it still carries the last
                // progress value along with the finished flag and error code.
                broadCastFinishedTask(intent, errorCode);

                // removeAll with a singleton list removes by value; List.remove(int) would treat
                // gameId as an index.
                runningActions.get(actionLocal).removeAll(Collections.singletonList(gameId));
                Log.d(TAG, "FinishCallback(): runningActions == " + runningActions.toString());
            })
            .setSuccessCallback((cachedFileUrls) -> {
                // Runs separately from the finish callback and only persists the cached flag; the
                // broadcast and id removal happen in the finish callback.
                model.setIsCached(true);
                dao.updateCachedStatus(model);
            })
            .build()
            .cache();

    }

    /**
     * Marks the intent as finished, broadcasts it, then toasts by error code: any code above 0
     * shows the failure message, while 0 or below shows the completion message.
     */
    private void broadCastFinishedTask(Intent intent, int errorCode) {
        intent.putExtra(BUNDLE_IS_FINISHED, true);
        intent.putExtra(BUNDLE_ERROR_CODE, errorCode);

        LocalBroadcastManager
                .getInstance(getApplicationContext())
                .sendBroadcast(intent);

        int resp_id = errorCode > 0 ? R.string.error_download_unsuccesfull : R.string.msg_download_complete;
        Toast.makeText(getApplicationContext(), getApplicationContext().getString(resp_id), Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the route from RouteDao, starts its offline map region, then downloads its media.
     * Success persists the cached flag and toasts, the error callback toasts failure, and the
     * finish callback completes the notification, broadcasts the id and error code and removes the
     * id from runningActions.
     */
    private void cacheRoute(int routeId) {
        Log.d(TAG, "cacheRoute()");
        final RouteModel model = new RouteDao().get(routeId);

        // A missing route ends at once with error code 4, as a missing game does.
        if (model == null) {
            runningActions.get(action).removeAll(Collections.singletonList(routeId));
            // Unlike the game path, this broadcast has no finished flag and shows no toast.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(ACTION_ROUTE_CACHE).putExtra(BUNDLE_DOWNLOAD_ITEM_ID, routeId).putExtra(BUNDLE_ERROR_CODE, MediaModel.ERROR_OTHER));
            return;
        }

        final CacheNotifyManager notifyManager = new CacheNotifyManager();

        LatLngBounds mapBounds = model.getMapboxRouteBounds();
        // Requests offline map tiles inside the route bounds for zoom levels 8 to 14, tagged with
        // the route id, before the media download is built.
        MapDownloadManager.downloadMapRegion(getApplicationContext(), mapBounds, 8, 14, routeId);

        // action must be stored locally, because when onFinish()
        // is executed, this action can other action already
        final String actionLocal = action;

        List<MediaModel> remoteFileUrls = model.getAllMedia();
        new CacheController.Builder(remoteFileUrls)
            .setStartedCallback(() -> notifyManager.create(model.getName()))
            .setSuccessCallback((cachedFileUrls) -> {
                Log.d(TAG, "setSuccessCallback()");
                model.setIsCached(true);
                // A new RouteDao saves the whole model with its cached flag set.
                new RouteDao().update(model);

                Toast.makeText(getApplicationContext(), getApplicationContext()
                        .getString(R.string.route_downloaded_succesfully), Toast.LENGTH_SHORT).show();
            })
            .setProgressCallback((current, progress) ->
                notifyManager.changeProgress((int) progress)
            )
            .setErrorCallback(() -> Toast.makeText(getApplicationContext(),
                    getApplicationContext().getString(R.string.error_download_unsuccesfull),
                    Toast.LENGTH_SHORT).show()
            ).setFinishCallback((errorCode) -> {
            Log.d(TAG, "onFinish()");
            notifyManager.setFinished();
            // send broadcast with id
            final Intent finishIntent = new Intent(ACTION_ROUTE_CACHE);
            Log.d(TAG, "broadcastinu RouteClick su id: " + routeId);
            finishIntent.putExtra(BUNDLE_DOWNLOAD_ITEM_ID, routeId);
            finishIntent.putExtra(BUNDLE_ERROR_CODE, errorCode);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(finishIntent);

            Log.d(TAG, "Removed  from action " + actionLocal + " id " + routeId);

            runningActions.get(actionLocal).removeAll(Collections.singletonList(routeId));
        })
            .build()
            .cache();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "DataCacheService onDestroy: runningActions == "+ runningActions.toString());
        super.onDestroy();
    }

    // helper method to create intents with correct extras
    public static Intent newInstance(Context context, String action, int itemId) {
        // Builds an explicit intent for this service; the action should be ACTION_ROUTE_CACHE or
        // ACTION_GAME_CACHE, the two keys present in runningActions.
        Intent intent = new Intent(context, DataCacheService.class);
        intent.setAction(action);
        intent.putExtra(DataCacheService.BUNDLE_DOWNLOAD_ITEM_ID, itemId);
        return intent;
    }

    /**
     * One instance per download. create must run before changeProgress, because mBuilder and
     * mNotificationManager stay null until then; setFinished checks for that case.
     */
    class CacheNotifyManager {
        private int id;
        private NotificationCompat.Builder mBuilder;
        private NotificationManager mNotificationManager;

        protected void create(String title) {
            Log.d(TAG, "CacheNotifyManager-> create()");

            // Each call takes a new id and channel id, so notifications of different downloads do
            // not replace one another; the third download gets id 3 and channel "stuff_3".
            LAST_NOTIFICATION_ID++;
            id = LAST_NOTIFICATION_ID;
            String channelId = "stuff_"+ LAST_NOTIFICATION_ID;

            mBuilder = new NotificationCompat.Builder(DataCacheService.this.getApplicationContext(), channelId)
                .setContentTitle(title)
                .setContentText(getString(R.string.msg_download_in_progress))
                .setAutoCancel(false)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_download);

            mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android O on. One channel is created per
            // notification, named after its title, with sound disabled so high-importance progress
            // updates do not make a sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");

                NotificationChannel channel = new NotificationChannel(
                    channelId, title, NotificationManager.IMPORTANCE_HIGH
                );
                channel.setSound(null, null);
                channel.setShowBadge(false);

                mNotificationManager.createNotificationChannel(channel);
            }

            // A determinate bar with a maximum of 100, starting at 0.
            mBuilder.setProgress(100, 0, false);
            // Displays the progress bar for the first time.
            mNotificationManager.notify(id, mBuilder.build());
        }

        public void changeProgress(int progress) {
            mBuilder.setProgress(100, progress, false);
            mNotificationManager.notify(id, mBuilder.build());
        }

        public void setFinished() {
            Log.d(TAG, "CacheNotifyManager-> setFinished()");
            // Guards the case where finish fires before the started callback has created the
            // notification.
            if (mBuilder == null || mNotificationManager == null) {
                Log.e(TAG, "SOMETHING WENT WRONG, mBuilder or mNotificationManager is null");
                return;
            }
            // Updates the notification as finished after a short delay
            try {
                // Blocks the calling thread for one second before switching to the finished state.
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBuilder.setContentText(getApplicationContext().getString(R.string.msg_download_complete));

            // Zero values remove the progress bar; auto-cancel and non-ongoing let the user
            // dismiss the finished notification.
            mBuilder.setAutoCancel(true)
                .setOngoing(false)
                .setProgress(0, 0, false);
            mNotificationManager.notify(id, mBuilder.build());
        }
    }
}
