package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataUpdateService;
import standin.StandInServer;

/** Shared test fixture: the stand-in server (once per JVM, the app pointed at it) and the app's data loaded from it. */
public final class AppData {
    private static StandInServer server;

    /**
     * Synchronized and cached, so all test classes in the JVM share one server. Port 0 lets the
     * system pick a free port.
     */
    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0).pointApp();
            } catch (Exception e) {
                // Rethrown as AssertionError so a failed start fails the test without every caller
                // declaring exceptions.
                throw new AssertionError(e);
            }
        }
        return server;
    }

    /** Loads the server's data in lang into SQLite as LanguageSelectActivity does (wipe, DataUpdateService), asserting it was saved. */
    public static void load(String lang) {
        server();
        Application app = RuntimeEnvironment.getApplication();
        // Wiping first makes each load start from an empty database, whatever an earlier test
        // left.
        DbHelper.deleteDatabase(app);
        app.startService(DataUpdateService.newInstance(lang, App.user.getDbTimestamp()));
        assertEquals("update_status", DataUpdateService.STATUS_UPDATED, awaitUpdate());
    }

    /** Runs the services the app has started, then idles the main looper until update_processed arrives; returns its status (0: none). */
    public static int awaitUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // An array, so the anonymous receiver can write to it. 0 means no broadcast has arrived
        // yet.
        int[] status = {0};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the status extra counts as failed.
                status[0] = intent.getIntExtra(DataUpdateService.BUNDLE_UPDATE_STATUS, DataUpdateService.STATUS_FAILED);
            }
        };
        // Registered before the services run, so a broadcast sent during runStartedServices is not
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(DataUpdateService.ACTION_UPDATE_PROCESSED));
        try {
            runStartedServices();
            // At most 600 rounds of 50 ms, about 30 s, after which it returns 0.
            for (int i = 0; i < 600 && status[0] == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // Unregistered in finally, so a later call's receiver is the only one listening.
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
        return status[0];
    }

    /** Robolectric only records startService: create and start each recorded service. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        // Polls until none is left, so services started while another service runs are run as
        // well.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // startId 1, as for a first start, with no flags.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }
}
