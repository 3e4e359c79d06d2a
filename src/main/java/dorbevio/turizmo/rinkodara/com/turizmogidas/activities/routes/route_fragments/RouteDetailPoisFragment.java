/*
 * Shows the points of interest of the route held in the activity-scoped RoutesViewModel as a list,
 * and puts an unlock message in place of the list while the view model reports the route as
 * locked. onCreateView builds the list adapter first and only then registers the trip listener,
 * because every trip refresh ends by redrawing that adapter. Each POI's in-trips flag is
 * recomputed from the user's trips once at creation and again on every trip update, under the key
 * "routePoiList" that onDestroy removes. The scroll offset is kept in a field between onPause and
 * onResume.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.RouteDetailPoiListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextViewLinks;

import kotlin.Pair;

public class RouteDetailPoisFragment extends Fragment {
    /**
     * Tag used for the debug log lines in this fragment.
     */
    private static String TAG = "RouteDetailPoisFragment";

    private RoutesViewModel viewModel;
    private RouteDetailPoiListAdapter adapter;
    private NestedScrollView nestedScrollView;
    /**
     * Last scroll offset of the enclosing NestedScrollView, saved in onPause and restored in
     * onResume. It lives only as long as this fragment instance and is not written to the saved
     * state.
     */
    private int scrollY = 0;
    private TextView unlockRouteMsgView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        BaseActivity activity = (BaseActivity) getActivity();
        RoutesViewModel.Factory factory = new RoutesViewModel.Factory(
                requireActivity().getApplication());
        // Scoping the provider to the activity returns the activity's RoutesViewModel instance, so
        // this fragment reads the same route detail and lock state as its sibling tabs.
        viewModel = new ViewModelProvider(activity, factory).get(RoutesViewModel.class);

        // get route detail if exists
        RouteModel routeDetail = viewModel.getRouteDetail();
        // With no route detail, no view is created and adapter and nestedScrollView stay null,
        // which is why onResume and onPause check them for null.
        if(routeDetail == null) return null;

        View root = inflater.inflate(R.layout.route_detail_tab_pois,
                container, false);

        setupRouteUnlockPoisTextView(root);
        RecyclerView recyclerView = root.findViewById(R.id.tour_obj_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list does not scroll itself; the NestedScrollView around it does the scrolling, and
        // its offset is what gets saved and restored.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RouteDetailPoiListAdapter(routeDetail, viewModel.getRouteList(), activity);
        recyclerView.setAdapter(adapter);

        // The observer is bound to the view lifecycle. When locked is true, the list is made
        // invisible and the message visible; when false, the reverse.
        viewModel.isRouteLocked.observe(getViewLifecycleOwner(), locked -> {
            recyclerView.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
            unlockRouteMsgView.setVisibility(locked ? View.VISIBLE : View.INVISIBLE);
        });

        // Relies on the layout placing the RecyclerView directly inside a NestedScrollView; the
        // cast fails otherwise.
        nestedScrollView = (NestedScrollView) recyclerView.getParent();

        // Must come after the adapter is assigned, because the first trip-state update calls
        // adapter.notifyDataSetChanged.
        setPoiInFavoritesListener(routeDetail);
        return root;
    }

    /**
     * Fills the message resource with the link text, then makes that part of the message clickable
     * so that it opens the first tab.
     */
    private void setupRouteUnlockPoisTextView(View root) {
        unlockRouteMsgView = root.findViewById(R.id.routeUnlockPoisTextView);
        String linkText = getString(R.string.route_unlock_pois_link);

        String fullMsgText = getString(R.string.route_unlock_pois_message, linkText);
        TextViewLinks.setTextWithLinks(
                unlockRouteMsgView,
                fullMsgText,
                new Pair<>(linkText, (View.OnClickListener) link -> onUnlockClickedPOI())
        );
    }

    private void onUnlockClickedPOI() {
        // Looks up the tab layout in the host activity's view hierarchy and selects the tab at
        // index 0.
        TabLayout tabs = getActivity().findViewById(R.id.tabs);
        TabLayout.Tab infoTab = tabs.getTabAt(0);
        tabs.selectTab(infoTab);
    }

    // if POI is in trips, make it marked. If user modified the list, then this method is also called, making POI to unmark.
    private void setPoiInFavoritesListener(RouteModel routeModel) {
        Log.d(TAG, "setPoisInMyTripsListener");

        // Registering again under the same key is how onDestroy later finds and removes this
        // listener; the trip argument itself is not used.
        App.user.addTripUpdatesListener("routePoiList", trip -> {
            Log.d(TAG, "Trips updated");
            updatePoisInMytripStates(routeModel);
        });

        // The first call runs right away, so the POIs are marked before any trip update arrives.
        updatePoisInMytripStates(routeModel);
    }

    /**
     * Sets the flag on every POI, including false for POIs no longer in any trip, so removed POIs
     * become unmarked. It then redraws the whole list.
     */
    private void updatePoisInMytripStates(RouteModel routeModel) {
        for(PoiModel2 poi: routeModel.getPoiList()) {
            boolean isInTrips = App.user.getAllPoisInTrips().contains(poi.getId());
            poi.setIsUserInTrips(isInTrips);

            if(isInTrips) {
                Log.d(TAG, "Pazymiu " + poi.getName() + " = added");
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(adapter != null)
            adapter.notifyDataSetChanged();

        if(nestedScrollView != null)
            nestedScrollView.post(() -> nestedScrollView.scrollTo(0, scrollY));
    }

    @Override
    public void onPause() {
        super.onPause();

        if(nestedScrollView != null)
            scrollY = nestedScrollView.getScrollY();
    }
    
    @Override
    public void onDestroy() {
        App.user.removeTripUpdateListener("routePoiList");
        super.onDestroy();
    }
}
