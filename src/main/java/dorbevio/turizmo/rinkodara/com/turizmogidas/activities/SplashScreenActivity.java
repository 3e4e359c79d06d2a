/*
 * Shows the splash layout and then moves on along one of two paths, decided by whether a database
 * timestamp is stored for the user. With stored data it starts the update service and waits for
 * its "update_processed" local broadcast, then opens the home screen from the callback handed to
 * loader.onDisplay. With no data yet it opens language selection after a fixed delay instead.
 * onDestroy clears the pending delay and unregisters the receiver registered in onCreate.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings.LanguageSelectActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataUpdateService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Loader;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class SplashScreenActivity extends BaseActivity {

    private static String TAG = "SplashScreenActivity";

    private static final int SPLASH_SCREEN_TIME = 3000;    // milliseconds
    private static final int DELAY = SPLASH_SCREEN_TIME;


    private Loader loader;
    /**
     * Created with the activity, so the delayed launch below is posted to the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected String tag() { return TAG; }


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Log.d(TAG, "onCreate()");

        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);

        setContentView(R.layout.splash_act);
        loader = new Loader(this);
        // Registered for the whole life of the screen, so a result that arrives while it is paused
        // still takes the app on.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUpdateServiceReceiver, new IntentFilter("update_processed"));
        // A timestamp above zero means data was loaded before, so only an update check is needed.
        if (App.user.getDbTimestamp() > 0) {
            loader.displayDelayed(DELAY);
            // The service is given the current language and the stored timestamp to compare
            // against.
            startService(DataUpdateService.newInstance(LanguageSetting.getLanguage(Utils.getContext()).getLanguage(), App.user.getDbTimestamp()));
        } else { // no data in db yet
            // The delay is cancelled if the activity is closed first; this activity does not
            // finish itself after launching.
            handler.postDelayed(this::launchLanguageSelect, SPLASH_SCREEN_TIME);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, including the language-select launch.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUpdateServiceReceiver);
    }

    private void launchLanguageSelect() {
        Log.d(TAG, "launchNextActivity()");
        Intent intent = new Intent(getApplicationContext(), LanguageSelectActivity.class);
        // Lets the language screen know it was opened from the splash rather than from settings.
        intent.putExtra("fromLaunchScreen", true);
        startActivity(intent);
    }


    private BroadcastReceiver mUpdateServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mUpdateServiceReceiver() " + Utils.extras(intent));

            // 1 = already up to date, 2 = updated, 3 = failed
            int updateStatus = intent.getIntExtra("update_status", DataUpdateService.STATUS_FAILED);
            loader.onDisplay(() -> {
                Log.d(TAG, "onDelayEnd()");
                // A status value not listed here shows no message but still leads to the home
                // screen below.
                switch (updateStatus) {
                    case DataUpdateService.STATUS_FAILED:
                        Log.e(TAG, "RECEIVED: STATUS_FAILED");
                    break;
                    case DataUpdateService.STATUS_ALREADY_UPTODATE:
                        Log.d(TAG, "RECEIVED: STATUS_ALREADY_UPTODATE");
                    break;
                    case DataUpdateService.STATUS_UPDATED:
                        Log.d(TAG, "RECEIVED: STATUS_UPDATED");
                        Toast.makeText(Utils.getContext(), R.string.data_updated, Toast.LENGTH_LONG).show();
                    break;
                }

                // The home screen intent comes from the application object rather than a fixed
                // activity class.
                App app = (App)getApplication();
                startActivity(app.createHomeActivityIntent());
            });
        }
    };


    @Override
    protected boolean usesGPS() { return false; }

}
