package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Foreground service that keeps the app's location updates alive while navigating (route or quiz
 * task) with the screen off or the app in the background. It shows the navigation's notification;
 * the notification's stop action starts it with EXTRA_STARTED_FROM_NOTIFICATION, which ends the
 * service and sends ACTION_STOPPED locally so the activity stops its location updates.
 */
public class LocationUpdatesService extends Service {

    private static final String PACKAGE_NAME = "dorbevio.turizmo.rinkodara.com.turizmogidas.servises";
    public static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";
    public static final String EXTRA_NOTIFICATION = PACKAGE_NAME + ".notification";
    /** Local broadcast sent when the user stops location updates from the notification. */
    public static final String ACTION_STOPPED = PACKAGE_NAME + ".location_updates_stopped";
    public static final String CHANNEL_ID = "channel_01";
    private static final int NOTIFICATION_ID = 12345678;

    /**
     * Shows the notification and keeps location updates running until stop() or the stop action.
     */
    public static void start(Context context, Notification notification) {
        Intent intent = new Intent(context, LocationUpdatesService.class);
        intent.putExtra(EXTRA_NOTIFICATION, notification);
        // On Android 8 and later the service must call startForeground soon after this.
        // onStartCommand does so when the notification is present.
        ContextCompat.startForegroundService(context, intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, LocationUpdatesService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without a notification or stop flag, stops the service.
        Notification notification = intent == null ? null : intent.getParcelableExtra(EXTRA_NOTIFICATION);
        if (intent != null && intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false)) {
            // The broadcast goes out before stopping so the activity can end its location updates.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_STOPPED));
            stopSelf();
        } else if (notification != null) {
            // The channel must exist before the notification shows on Android 8 and later.
            // Creating an existing channel again does not add a second one.
            createNotificationChannel(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the location type is passed so the service keeps location access
                // in the foreground. Android also requires this type to be declared for the
                // service in the manifest.
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } else {
            stopSelf();
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * The channel of the navigation notifications (route map and quiz task map).
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.location_updates_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
