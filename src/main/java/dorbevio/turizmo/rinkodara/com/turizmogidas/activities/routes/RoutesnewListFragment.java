/*
 * Shows the route list in a RecyclerView under two sort tabs, all routes or routes sorted by
 * distance, using a RoutesViewModel scoped to the host activity. Each tab selection builds a fresh
 * adapter from the view model's lists. The distance tab needs a location, so when none is stored
 * it asks the activity for location updates and shows an empty list until the location callback
 * stores the fix and re-runs the tab handler. The view model's "routeList" action also re-runs
 * that handler, and a route click only passes the route id back to the view model. onAttach,
 * onCreate and onCreateView must run in that order, because the view model, tab layout and tab
 * listener are all used by later steps.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.RouteFilterFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.NewRouteListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FilterFloatingButtonSetupDelegate;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.IndividualRoutesLinkOpener;

import java.util.ArrayList;
import java.util.List;

public class RoutesnewListFragment extends Fragment implements NewRouteListAdapter.ClickListener {

    private static final String TAG = RoutesnewListFragment.class.getSimpleName();

    private BaseActivity activity;
    private boolean showIndividualRoutes;
    private RoutesViewModel viewModel;
    private RecyclerView routesRecyclerView;
    private TextView noObjLabel;
    private TabLayout tabLayout;

    private TabLayout.OnTabSelectedListener tabSelectedListener;

    /**
     * Registered at the end of onCreateView, so tabLayout and tabSelectedListener already exist
     * when it fires. It removes itself after the first fix, so later fixes do not re-sort the
     * list. If the distance tab (position 1) is showing, it re-runs the handler to replace the
     * empty placeholder list.
     */
    private BaseActivity.LocationCallback locationCallback = new BaseActivity.LocationCallback() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            viewModel.location = location;
            activity.removeLocationListener(this);
            if (tabLayout.getSelectedTabPosition() == 1) tabSelectedListener.onTabSelected(tabLayout.getTabAt(1));
        }

        @Override
        public void onPermissionsRefused() {
            // selectTab fires the tab listener, so falling back to tab 0 loads the full unsorted
            // list instead of leaving the distance tab empty.
            if (tabLayout.getSelectedTabPosition() == 1) tabLayout.selectTab(tabLayout.getTabAt(0));
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = requireActivity();
        RoutesViewModel.Factory factory = new RoutesViewModel.Factory(activity.getApplication());
        // The owner is the activity, not the fragment, so every caller in the same activity that
        // asks with this owner gets this same instance and its state.
        viewModel = new ViewModelProvider(activity, factory).get(RoutesViewModel.class);
        // Observed with the fragment as lifecycle owner, so values arrive only once it is at least
        // started, after onCreateView has set tabLayout and the tab listener.
        viewModel.getAction().observe(this, action -> {
            if ("routeList".equals(action.getAction())) {
                invokeOnTabSelected();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a BaseActivity.
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.routesnew_list_fragment, container, false);

        Bundle argumentsBundle = getArguments();
        if (argumentsBundle != null) {
            // Missing arguments or a missing key leave the flag false, which shows the ordinary
            // route list.
            showIndividualRoutes = argumentsBundle.getBoolean("show_individual_routes", false);
        }
        // Pushed to the view model before the first list is requested by invokeOnTabSelected
        // below.
        viewModel.setShowIndividualRoutes(showIndividualRoutes);

        setupOrderRoutesButton(view, showIndividualRoutes);

        noObjLabel = view.findViewById(R.id.noObjLabel);

        // Without this, onCreateOptionsMenu is never called and the filter icon does not appear;
        // the next line also requires the host to be a RoutesnewActivity.
        setHasOptionsMenu(true);
        ((RoutesnewActivity) requireActivity()).getSupportActionBar().setTitle(getString(R.string.routes_routes));

        routesRecyclerView = view.findViewById(R.id.routes_recycler_view);
        routesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        routesRecyclerView.setNestedScrollingEnabled(false);

        FAnalytics.logOpenList(getActivity(), "Routes");

        setupFloatingButton(view);

        tabLayout = view.findViewById(R.id.sort_tabs);

        // Must come before invokeOnTabSelected, which calls tabSelectedListener directly and would
        // hit null otherwise.
        setTabSelectedListener();

        // Adding a listener does not fire for the tab already selected, so the initial list is
        // loaded by hand.
        invokeOnTabSelected();

        activity.addLocationListener(locationCallback);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.route_list_menu, menu);
        menu.findItem(R.id.menu_filter_icon).setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.menu_filter_icon) {
            openFilterFragment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openFilterFragment() {
        Log.d(TAG, "openFilterFragment()");

        RouteFilterFragment filterFragment = new RouteFilterFragment();
        // Sets this fragment as the filter fragment's target, so the filter fragment can reach it
        // through getTargetFragment.
        filterFragment.setTargetFragment(this, 0);

        // Added on top of the sidebar container rather than replacing it, and put on the back
        // stack so Back removes it again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.sidebar, filterFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Picks the empty-list message: with 0 enabled filters it is "no routes"; with, say, 2 enabled
     * filters and individual routes on it is the individual-routes message; otherwise it is the
     * no-match-for-filter message. A non-empty list clears the label.
     */
    private void setNoObjectLabelText(List<RouteModel> list) {
        if (list.isEmpty()) {
            List<Filter> filters = viewModel.getRouteFilters();
            int enabledFilterCount = 0;
            for (Filter filter: filters) {
                if (filter.isEnabled()) enabledFilterCount++;
            }

            if (enabledFilterCount == 0) {
                noObjLabel.setText(R.string.there_are_no_routes);
            } else if (showIndividualRoutes) {
                noObjLabel.setText(R.string.no_individual_routes_prepared_for_you);
            } else {
                noObjLabel.setText(R.string.there_are_no_routes_match_filter);
            }
        } else {
            noObjLabel.setText(null);
        }
    }

    // region Order routes

    private void setupOrderRoutesButton(final View view, boolean showIndividualRoutes) {
        // The button is hidden by setting its height to 0 rather than by changing its visibility.
        // When shown, it wraps its content, gets a bottom margin and opens the individual routes
        // link.
        View orderRoutesButton = view.findViewById(R.id.orderRoutesButton);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) orderRoutesButton.getLayoutParams();

        if (showIndividualRoutes) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.bottomMargin = (int) view.getResources().getDimension(R.dimen.order_routes_button_margin_bottom);
            orderRoutesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new IndividualRoutesLinkOpener().open(requireContext());
                }
            });
        } else {
            layoutParams.height = 0;
        }

        // Needed so the changed height and margin take effect on a view that may already be laid
        // out.
        orderRoutesButton.requestLayout();
    }

    // endregion Order routes

    @Override
    public void onRouteClick(@NonNull RouteModel route) {
        // Does no navigation itself; it only records the chosen route id in the shared view model.
        viewModel.setActiveRouteId(route.getId());
    }

    private void setupFloatingButton(View view) {
        new FilterFloatingButtonSetupDelegate().setup(view, v -> openFilterFragment());
    }

    private void setTabSelectedListener() {
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab is matched by its label, not its position: any tab whose text differs
                // from the "all" label takes the distance branch.
                boolean all = tab.getText().equals(getString(R.string.routes_all));
                setAdapter(all);
            }

            private void setAdapter(boolean all) {
                // A new adapter on every selection, so nothing from the previously shown list
                // carries over.
                NewRouteListAdapter adapter = new NewRouteListAdapter(RoutesnewListFragment.this);
                if (all) {
                    List<RouteModel> routeList = viewModel.getRouteList();
                    adapter.setDataList(routeList);
                    setNoObjectLabelText(routeList);
                } else {
                    if (viewModel.location == null) {
                        // With no stored location, it asks for updates and shows an empty list for
                        // now; locationCallback fills it once a fix arrives.
                        activity.requestLocationUpdates(true);
                        adapter.setDataList(new ArrayList<>());
                    } else {
                        List<RouteModel> sortedByDistanceRouteList = viewModel.getSortedByDistanceRouteList();
                        adapter.setDataList(sortedByDistanceRouteList);
                        setNoObjectLabelText(sortedByDistanceRouteList);
                    }
                }

                routesRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    private void invokeOnTabSelected() {
        int index = tabLayout.getSelectedTabPosition();
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        tabSelectedListener.onTabSelected(tab);
    }
}
