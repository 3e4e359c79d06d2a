/*
 * Screens extending this get a context in the saved language, bar colours, and a registry of
 * LocationCallback listeners fed by every non-passive LocationManager provider. Listeners register
 * with addLocationListener; requestLocationUpdates then starts updates or asks for permission, and
 * each fix is cached and passed to a copy of the list. When the screen stops while listening,
 * updates either move to LocationUpdatesService (if a notification was set) or pause until
 * onStart. A local ACTION_STOPPED broadcast ends updates and tells listeners, and a file
 * permission request keeps one pending callback.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.LocationUpdatesService;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the chosen language, bar colours, window modes, and the user's
 * location, which screens and their fragments receive through LocationCallback listeners.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * An abstract class rather than an interface, so subclasses override only onLocationChanged;
     * the other two hooks do nothing by default.
     */
    public static abstract class LocationCallback {
        public abstract void onLocationChanged(Location location);

        /** The user refused the location permission. */
        public void onPermissionsRefused() {}

        /** Location updates were stopped (from the background notification). */
        public void onListeningStopped() {}
    }

    public interface FilePermissionCallback {
        void onResult(boolean isPermissionGranted);
    }

    /**
     * Request codes that send onRequestPermissionsResult down the location or the file branch; any
     * other code is ignored here.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 4211;
    private static final int FILE_PERMISSION_REQUEST = 4212;
    /**
     * Both are requested together, but either one granted is enough to start updates.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] FILE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * addLocationListener keeps this free of duplicates. Every dispatch walks a copy, so callbacks
     * may add or remove listeners while being notified.
     */
    private final List<LocationCallback> locationListeners = new ArrayList<>();
    private final LocationListener locationListener = new LocationListener() {
        // Updates are requested on the main looper in startListening, so listeners run on the UI
        // thread.
        @Override public void onLocationChanged(Location location) { dispatchLocation(location); }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override public void onProviderEnabled(String provider) {}
        @Override public void onProviderDisabled(String provider) {}
    };
    /**
     * True between startListening and stopListening; it prevents the LocationListener from being
     * registered twice or removed when it was never registered.
     */
    private boolean listening;
    /**
     * Set when onStop paused updates because no notification was set, so that onStart restarts
     * them.
     */
    private boolean pausedInBackground;
    /**
     * Set when onStop handed updates to LocationUpdatesService, so that onStart or onDestroy stops
     * the service.
     */
    private boolean backgroundServiceStarted;
    /**
     * Newest fix dispatched. It is re-sent when startListening runs while updates are already on,
     * so a listener added later gets a position at once.
     */
    private Location lastLocation;
    private Notification locationNotification;
    /**
     * Holds the one pending file request; a second request before the answer replaces the earlier
     * callback.
     */
    private FilePermissionCallback filePermissionCallback;

    private final BroadcastReceiver locationStoppedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast ends this screen's own updates as well. Listeners stay registered, so
            // a later requestLocationUpdates can restart them.
            stopListening();
            for (LocationCallback listener : new ArrayList<>(locationListeners)) listener.onListeningStopped();
        }
    };

    protected abstract String tag();

    /** Whether the screen works with the user's location. */
    protected abstract boolean usesGPS();

    @Override
    protected void attachBaseContext(Context base) {
        // Copies the configuration and sets the saved language's locale, so resources looked up
        // through this activity follow the chosen language instead of the device locale.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(LanguageSetting.getLanguage(base));
        super.attachBaseContext(base.createConfigurationContext(configuration));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getStatusbarColor());
        getWindow().setNavigationBarColor(getNavigationColor());
        // Registered for the activity's whole life and removed in onDestroy, so a stop sent while
        // the screen is in the background is still received.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationStoppedReceiver, new IntentFilter(LocationUpdatesService.ACTION_STOPPED));
    }

    /**
     * Subclasses override this getter and getNavigationColor to change the bar colours applied in
     * onCreate.
     */
    public int getStatusbarColor() {
        return ContextCompat.getColor(this, R.color.colorPrimaryDark);
    }

    public int getNavigationColor() {
        return Color.BLACK;
    }

    /** mode: a WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_* value (1 short edges, 2 never). */
    protected void expandThroughCutouts(int mode) {
        // layoutInDisplayCutoutMode exists only from API 28 (P); on older versions the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = mode;
            getWindow().setAttributes(attributes);
        }
    }

    protected void forcePortraitModeOnSmallScreens() {
        // 600 dp is the usual phone/tablet split: a phone whose smallest width is 411 dp is locked
        // to portrait, while a 600 dp tablet can still rotate.
        if (getResources().getConfiguration().smallestScreenWidthDp < 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** Whether the screen shows list and map side by side (intent extra "dualPane", set by the screen). */
    public boolean isDualPane() {
        return isDualPane(this);
    }

    public static boolean isDualPane(Activity activity) {
        // A null activity, a null intent or a missing extra all give false.
        return activity != null && activity.getIntent() != null && activity.getIntent().getBooleanExtra("dualPane", false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like back, returning to the previous screen in the back
        // stack.
        onBackPressed();
        return true;
    }

    public void addLocationListener(LocationCallback listener) {
        // Adding the same listener again is ignored. Adding does not start updates;
        // requestLocationUpdates does that.
        if (!locationListeners.contains(listener)) locationListeners.add(listener);
    }

    public void removeLocationListener(LocationCallback listener) {
        locationListeners.remove(listener);
        // When the last listener goes, updates stop; adding a listener later does not restart them
        // without another requestLocationUpdates.
        if (locationListeners.isEmpty()) stopListening();
    }

    /**
     * Starts location updates for the listeners when the permission is granted; otherwise asks for
     * it if askPermission is set.
     */
    public void requestLocationUpdates(boolean askPermission) {
        // Coarse alone is enough: with only ACCESS_COARSE_LOCATION granted, updates still start.
        if (hasPermissions(LOCATION_PERMISSIONS[0]) || hasPermissions(LOCATION_PERMISSIONS[1])) {
            startListening();
        } else if (askPermission) {
            // The answer arrives in onRequestPermissionsResult. Without askPermission and without
            // a grant nothing happens, and listeners are not told.
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST);
        }
    }

    /** The notification shown while location updates go on with the screen in the background; null for none. */
    public void setLocationNotification(Notification notification) {
        // Read in onStop: whether it is set then decides if updates continue in the service or
        // pause while the screen is hidden.
        locationNotification = notification;
    }

    public void openFileReadPermissionDialog(FilePermissionCallback callback) {
        // Both read and write must be granted; if they already are, the callback runs
        // synchronously, before this method returns.
        if (hasPermissions(FILE_PERMISSIONS)) {
            callback.onResult(true);
        } else {
            filePermissionCallback = callback;
            ActivityCompat.requestPermissions(this, FILE_PERMISSIONS, FILE_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // The permissions are checked again instead of reading grantResults, so updates start
            // if either location permission was granted, even when the other was refused.
            if (hasPermissions(LOCATION_PERMISSIONS[0]) || hasPermissions(LOCATION_PERMISSIONS[1])) {
                startListening();
            } else {
                for (LocationCallback listener : new ArrayList<>(locationListeners)) listener.onPermissionsRefused();
            }
        } else if (requestCode == FILE_PERMISSION_REQUEST && filePermissionCallback != null) {
            // The field is cleared before the callback runs, so a callback that starts a new
            // request keeps its own pending callback.
            FilePermissionCallback callback = filePermissionCallback;
            filePermissionCallback = null;
            callback.onResult(hasPermissions(FILE_PERMISSIONS));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Updates come back from the service. The activity's own LocationListener was not removed
        // when the service started, so it is still receiving.
        if (backgroundServiceStarted) {
            backgroundServiceStarted = false;
            LocationUpdatesService.stop(this);
        }
        if (pausedInBackground) {
            pausedInBackground = false;
            // Restarts only if someone still listens; because listening is false here,
            // startListening registers again and sends the newest last-known fix.
            if (!locationListeners.isEmpty()) startListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A screen that wasn't listening starts nothing in the background.
        if (!listening) return;
        if (locationNotification != null) {
            // With a notification, the activity's listener stays registered and
            // LocationUpdatesService is started with that notification; the flag lets onStart or
            // onDestroy stop it.
            LocationUpdatesService.start(this, locationNotification);
            backgroundServiceStarted = true;
        } else {
            // Without a notification, updates stop while the screen is hidden, and
            // pausedInBackground brings them back in onStart.
            stopListening();
            pausedInBackground = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the LocationListener so the LocationManager stops calling into this activity
        // after it is destroyed.
        stopListening();
        if (backgroundServiceStarted) LocationUpdatesService.stop(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationStoppedReceiver);
        super.onDestroy();
    }

    /**
     * Passes only if every permission given is granted; with no arguments it returns true.
     */
    private boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @SuppressWarnings("MissingPermission")
    private void startListening() {
        // A second start doesn't register again but re-sends the cached fix, so a listener added
        // later gets a position right away.
        if (listening) {
            if (lastLocation != null) dispatchLocation(lastLocation);
            return;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Without a LocationManager nothing is registered and listening stays false.
        if (manager == null) return;
        listening = true;
        Location best = null;
        // getProviders(false) also returns disabled providers, so updates are registered with them
        // as well.
        for (String provider : manager.getProviders(false)) {
            // The passive provider only relays fixes requested elsewhere, so it is skipped.
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            // Each provider is asked for updates at most about every 1000 ms, with no minimum
            // distance (0 m), delivered on the main looper.
            manager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
            Location last = manager.getLastKnownLocation(provider);
            // Keeps the newest last-known fix across providers by timestamp: a fix with getTime()
            // 1700 beats one with 1200.
            if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
        }
        // Sent at once so listeners have a position before the first live update; with no cached
        // fix they wait for one.
        if (best != null) dispatchLocation(best);
    }

    private void stopListening() {
        // Repeated calls after the first do nothing.
        if (!listening) return;
        listening = false;
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // removeUpdates unregisters the single listener from every provider at once.
        if (manager != null) manager.removeUpdates(locationListener);
    }

    private void dispatchLocation(Location location) {
        // Cached before being passed on. The copy lets a listener remove itself during dispatch;
        // if it was the last one, updates stop mid-dispatch.
        lastLocation = location;
        for (LocationCallback listener : new ArrayList<>(locationListeners)) listener.onLocationChanged(location);
    }
}
