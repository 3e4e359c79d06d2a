/*
 * Shows the category filters for the POI list and lets the user toggle or clear them. The filters
 * live in a PoisViewModel obtained from the host activity's ViewModel store, so other screens of
 * that activity that ask for the same ViewModel see the same state. Each time filtersLiveData
 * emits, a new adapter is built whose toggle callback asks the ViewModel to refresh the filtered
 * list. Any menu item, including clear, also pops the back stack and closes the screen.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TourismFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModelFactory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters.FilterRecyclerViewAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;

public class PoisnewFilterFragment extends TourismFragment {
    private static final String TAG = PoisnewFilterFragment.class.getSimpleName();

    private BaseActivity mBaseActivity;
    /**
     * Scoped to the activity rather than this fragment, so filter state outlives this screen while
     * the activity lives.
     */
    private PoisViewModel viewModel;

    private RecyclerView cat_list;
    private FilterRecyclerViewAdapter catListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.poi_list_filter_act, container, false);

        mBaseActivity = (BaseActivity) getActivity();
        // Get the ViewModel.
        if (mBaseActivity != null) {
            // The ViewModel is created only when the fragment has a host activity; the observer
            // and loadFilters below use it unconditionally.
            PoisViewModelFactory factory = PoisViewModelFactory.getInstance(mBaseActivity.getApplication() );
            viewModel = new ViewModelProvider(mBaseActivity, factory).get(PoisViewModel.class);
        }

        setHasOptionsMenu(true);

        // Setup tabbar
        setupTabBar(view);


        // Setup adapter
        cat_list = view.findViewById(R.id.cat_list);
        cat_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Every emission replaces the adapter, so the list always shows the latest filters; the
        // observer is tied to this fragment's lifecycle.
        viewModel.filtersLiveData.observe(this, filters-> {
            catListAdapter = new FilterRecyclerViewAdapter(filters);
            // Toggling any filter asks the ViewModel to recompute the filtered POI list right
            // away.
            catListAdapter.onFilterEnabledStateChangeListener = (Filter f)->viewModel.updateFilteredList();
            cat_list.setAdapter(catListAdapter);
        });
        // Asks the ViewModel to load the filters, which reach the list through the observer above.
        viewModel.loadFilters();

        return view;
    }

    private void setupTabBar(View view) {
        // Use the toolbar as the action bar.
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The title is cleared so the bar shows only the up arrow and the filter menu.
        toolbar.setTitle("");

        mBaseActivity.setSupportActionBar(toolbar);
        // Set the back arrow to behave like the hardware back button in the OS.
        mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu()");
        menu.clear();
        inflater.inflate(R.menu.filter_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clear item resets the filters, but every selected item, including the up arrow,
        // then closes the screen by popping the back stack.
        if (item.getItemId() == R.id.menu_clear) {
            clearCategoryFilter();
        }
        mBaseActivity.getSupportFragmentManager().popBackStack();
        return super.onOptionsItemSelected(item);
    }



    private void clearCategoryFilter(){
        Log.d(TAG, "clearCategoryFilter()");
        // Clearing goes through the shared ViewModel, so the change is held in state the activity
        // keeps rather than in this fragment.
        viewModel.clearFilters();
    }





    public static PoisnewFilterFragment newInstance() {
        Log.d(TAG, "newInstance()");
        return new PoisnewFilterFragment();
    }
}
