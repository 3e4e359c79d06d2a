/*
 * Shows one POI's detail full screen: newInstance builds the intent, onCreate puts
 * PoisnewDetailFragment into the content view, and onStart closes the activity when that fragment
 * reports a failed load.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;

/**
 * Single-pane host of PoisnewDetailFragment; the intent extras ("poiId", optional "routeId" and
 * "mapCall") become the fragment's arguments.
 */
public class PoisnewDetailActivity extends BaseActivity {

    private static final String TAG = "PoisnewDetailActivity";

    public static Intent newInstance(Context context, int poiId) {
        Intent intent = new Intent(context, PoisnewDetailActivity.class);
        intent.putExtra("poiId", poiId);
        // Starting an activity from a context that is not an activity, such as the application
        // context, requires a new task; from an activity the new screen joins the caller's task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment by itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PoisnewDetailFragment.newInstance(getIntent()))
                    .commit();
        }
    }

    /** A POI that could not be loaded leaves nothing to show (the fragment has gone home). */
    @Override
    protected void onStart() {
        super.onStart();
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof PoisnewDetailFragment && !((PoisnewDetailFragment) fragment).isLoadedSuccesfully()) {
            finish();
        }
    }
}
