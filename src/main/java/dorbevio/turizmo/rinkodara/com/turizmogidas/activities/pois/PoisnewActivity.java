/*
 * Hosts the POI browsing screen, with a sidebar and an optional map pane when the layout has a map
 * frame. onCreate reads the filter from the launch extras only on a fresh start, wires the
 * active-POI observer and the trip listener, then adds the list fragment and, in dual pane, the
 * map fragment. The shared PoisViewModel links them: each non-null active POI opens its details,
 * as a sidebar fragment in dual pane or as a separate activity otherwise. POI ids from all of the
 * user's trips are pushed into the same view model.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModelFactory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoisnewActivity extends BaseActivity
{
    private static final String TAG = "PoisnewActivity";
    private PoisViewModel viewModel;

    @Override
    protected String tag(){
        return TAG;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        forcePortraitModeOnSmallScreens();
        setContentView(R.layout.poisnew_act);

        // Dual pane is decided by whether the inflated layout contains the map frame; the flag is
        // written into the intent so the map fragment built from it below can read it.
        boolean dualPane = findViewById(R.id.mapFrame) != null;
        getIntent().putExtra("dualPane", dualPane);

        PoisViewModelFactory factory = PoisViewModelFactory.getInstance(getApplication());
        // The factory comes from getInstance, and the view model is scoped to this activity.
        viewModel =  new ViewModelProvider(this, factory).get(PoisViewModel.class);

        // On recreation the view model's current filter is kept rather than overwritten by the
        // original launch extras.
        if(savedInstanceState != null) {
            Log.d(TAG, "YRA savedInstanceState, leaving old fragments activity intent " + Utils.extras(getIntent()));
        }
        else{
            viewModel.getFilter().setFilterFromIntent(getIntent().getExtras());
        }

        setObservers();

        setMytripStatusUpdates();

        FragmentManager manager = getSupportFragmentManager();
        // On recreation the fragment manager restores the existing list fragment, so adding
        // another would duplicate it.
        if(savedInstanceState == null) {
            Log.d(TAG, "savedInstanceState == null , loading list fragment");
            PoisnewListFragment listFragment = new PoisnewListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.sidebar, listFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
        else{
            Log.d(TAG, "savedInstanceState != null , doing nothing");
        }


        // The map fragment is added unless the fragment manager restored one (a recreation that was
        // dual pane before too).
        if(dualPane && manager.findFragmentById(R.id.mapFrame) == null) {
            PoisnewMapFragment mapFragment = PoisnewMapFragment.newInstance(getIntent());
            manager.beginTransaction().add(R.id.mapFrame, mapFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
    }

    @Override
    protected boolean usesGPS(){
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        PoisViewModelFactory factory = PoisViewModelFactory.getInstance(getApplication());
        // Runs after every back press, including one that only pops a sidebar fragment off the
        // back stack.
        factory.clear();
    }

    private void setMytripStatusUpdates() {
        Log.d(TAG,"setMytripStatusUpdates()");
        // Listener is registered under TAG; ids from every trip are merged into one list, and
        // duplicates are kept.
        App.user.addTripUpdatesListener(TAG, trips -> {
            Log.d(TAG, "onUpdate trips size: " + trips.size());
            List<Integer> ids = new ArrayList<>();
            for(MyTripModelFire trip : trips){
                ids.addAll(trip.getPois());
            }

            viewModel.setPoisWithTrips(ids);
        });
    }

    private void setObservers()
    {
        //observe for details fragment open trigger
        viewModel.getActivePoi().observe(this, poi -> {
            Log.d(TAG, "getActivePoi().observe()");
            if (poi != null) {
                openDetailScreen(poi.getId());
            }
        });
    }

    public void openFilterFragment() {
        Log.d(TAG, "openFilterFragment()");

        PoisnewFilterFragment frm = PoisnewFilterFragment.newInstance();
        // The filter fragment is added over the sidebar's content with a back-stack entry, so Back
        // removes it.
        getSupportFragmentManager().beginTransaction().add(R.id.sidebar, frm).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack(null).commit();
    }

    void openDetailScreen(Integer poiId) {
        Log.d(TAG, "openDetailScreen() for: " + poiId);
        // Unlike the onCreate check, this also requires the map frame to be visible.
        if(isDualFrame()){
            Fragment oldFrm = getSupportFragmentManager().findFragmentById(R.id.sidebar);
            // An open detail fragment is replaced rather than stacked: its back-stack entry is
            // popped and the fragment is removed synchronously with commitNow before the new one
            // is added.
            if(oldFrm.getClass() == PoisnewDetailFragment.class) {
                Log.d(TAG, "removing");
                getSupportFragmentManager().popBackStackImmediate();
                getSupportFragmentManager().beginTransaction().remove(oldFrm).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commitNow();
            }
            // Back-stack entry named "detailas" lets Back return to the previous sidebar content.
            getSupportFragmentManager().beginTransaction().add(R.id.sidebar, PoisnewDetailFragment.newInstance(poiId)).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("detailas").commit();
        }
        else{
            //start activity if no two fragments frame exists
            startActivity(PoisnewDetailActivity.newInstance(this, poiId));
        }

    }

    private boolean isDualFrame(){
        View view = findViewById(R.id.mapFrame);
        boolean result = view != null && view.getVisibility() == View.VISIBLE;
        Log.d(TAG,  "isDualFrame(): " + result);

        return result;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG,  "onOptionsItemSelected()");
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_filter_icon:
                Log.d(TAG,  "R.id.menu_filter_icon");
                openFilterFragment();
                break;

            case R.id.poi_menu_map:
                Intent intent = new Intent(this, PoisnewMapActivity.class);
                // The map activity receives the current filter as extras.
                intent.putExtras(viewModel.getFilter().makeBundle());
                startActivity(intent);


                break;

            case android.R.id.home:
                // Home sets the active POI id to 0 and still falls through to the superclass.
                viewModel.setActivePoi(0);
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Extras built from the filter are read back by onCreate through setFilterFromIntent on a
     * fresh start.
     */
    public static Intent newInstance(Context context, PoisnewFilter filter){
        Log.d(TAG, "newInstance()");
        Intent intent = new Intent(context, PoisnewActivity.class);
        intent.putExtras(filter.makeBundle());
        return intent;
    }

    /**
     * Builds a filter with only its type set to the given main category.
     */
    public static Intent newInstanceByMainCat(Context context, String mainCat){
        Log.d(TAG, "newInstance()");
        PoisnewFilter filter = new PoisnewFilter();
        filter.setType(mainCat);

        Intent intent = new Intent(context, PoisnewActivity.class);
        intent.putExtras(filter.makeBundle());
        return intent;
    }
}
