package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;

public class RoutesnewMapActivity extends BaseActivity {

    private static final String TAG = RoutesnewMapActivity.class.getSimpleName();

    /**
     * Short form that passes -1 as poiId and false as playRoute.
     */
    public static Intent newInstance(Context context, String mapMode, int routeId) {
        return newInstance(context, mapMode, routeId, -1, false);
    }

    public static Intent newInstance(Context context, String mapMode, int routeId, int poiId, boolean playRoute) {
        Log.d(TAG, "newInstance()");

        Intent intent = new Intent(context, RoutesnewMapActivity.class);
        // The map mode travels as the intent action, not as an extra, so readers must use
        // getAction.
        intent.setAction(mapMode);
        intent.putExtra("routeId", routeId);
        intent.putExtra("poiId", poiId);
        intent.putExtra("playRoute", playRoute);

        return intent;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }

    @Override
    public int getStatusbarColor() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // Lets the layout extend into display cutouts on the short edges.
        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);

        RoutesViewModel.Factory factory = new RoutesViewModel.Factory(getApplication());
        RoutesViewModel viewModel = new ViewModelProvider(this, factory).get(RoutesViewModel.class);
        // Runs on every creation, including recreation, so the view model always holds the current
        // intent's arguments.
        viewModel.setArguments(getIntent());

        // After recreation the fragment manager restores the existing map fragment, so adding
        // another here would stack a second map.
        if (savedInstanceState == null) {
            Log.d(TAG, "Nera instanco, kuriu nauja mapsa");
            Fragment mapFragment = new RoutesnewMapFragment();
            mapFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commit();
        } else {
            Log.d(TAG, "LOADINT SENAJI");
        }

        // ekrano neuzsidarinti, kol siuo metu rodomas zemlapis
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar Home button acts like Back; the call still falls through to super.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
