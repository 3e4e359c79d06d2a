/*
 * Shows POIs on a full-screen map: in landscape it closes itself at once, otherwise it sets its
 * layout and, on first creation only, adds a PoisnewMapFragment. Its PoisViewModel is scoped to
 * this activity. When the intent has a positive poiId, that POI is made active and the view model
 * is marked as a detail-only window; otherwise the filter is loaded from the intent extras. Back
 * first clears an active POI unless the window is detail-only. newInstanceByMainCat builds a
 * launch intent whose extras come from a filter set to one type.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModelFactory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

public class PoisnewMapActivity extends BaseActivity {

    private static final String TAG="PoisnewMapActivity";
    private PoisViewModel viewModel;

    @Override
    protected String tag()
    {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        int orientation = getResources().getConfiguration().orientation;
        // In landscape the activity finishes before any layout or view model is set up, and the
        // return skips the rest of onCreate.
        if(orientation== Configuration.ORIENTATION_LANDSCAPE){
            finish();
            return;
        }
        setContentView(R.layout.activity_pois_new_map);
        Log.d(TAG, "RECEIVED INTENT: " + Utils.extras(getIntent()));
        // Created through the shared factory instance (a single-POI map through its own), scoped to this activity.
        PoisViewModelFactory factory = getIntent().getIntExtra("poiId", 0) > 0 ? new PoisViewModelFactory(getApplication()) : PoisViewModelFactory.getInstance(getApplication());
        viewModel = new ViewModelProvider(this,factory).get(PoisViewModel.class);
        // On recreation the filter and active POI are not read from the intent again; the
        // activity-scoped view model keeps them across configuration changes.
        if (savedInstanceState != null) {
            Log.d(TAG,"YRA savedInstanceState, leaving old fragments activity intent ");
        } else {
            viewModel.getFilter().setFilterFromIntent(getIntent().getExtras());
            Bundle bundle = getIntent().getExtras();
            // A poiId of 0, the default, means no single POI was asked for.
            int poiId = bundle.getInt("poiId", 0);
            if (poiId > 0) {
                viewModel.setActivePoi(poiId);
                viewModel.setIsDetailOnlyWindow(true);
            }
        }
        // After recreation the fragment manager restores the map (or filter) fragment itself.
        if (savedInstanceState == null) {
            PoisnewMapFragment fragment = new PoisnewMapFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentHolder, fragment).commit();
        }
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------------


    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // With a POI open on the full map, back closes the POI by setting id 0; in a detail-only
        // window, or with no active POI, the activity handles back normally.
        if(viewModel.getActivePoi().getValue()!=null && !viewModel.isDetailOnlyWindow()){
            viewModel.setActivePoi(0);
        }else{
            super.onBackPressed();
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Log.d(TAG, "onOptionsItemSelected()");
        return super.onOptionsItemSelected(menuItem);
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static Intent newInstanceByMainCat(Activity activity, String mainCat) {
        Log.d(TAG, "newInstance()");
        PoisnewFilter filter =new PoisnewFilter();
        filter.setType(mainCat);
        Intent intent = new Intent(activity, PoisnewMapActivity.class);
        intent.putExtras(filter.makeBundle());
        return intent;
    }

    @Override
    public int getStatusbarColor() {
        return 0;
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }
}
