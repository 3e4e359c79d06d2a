/*
 * Shows the filtered POIs as Mapbox markers and keeps them in step with a PoisViewModel shared
 * across the host activity. onCreateView gets the view model and, outside dual-pane layouts, sets
 * up the toolbar, options menu and POI bottom sheet. onMapReady then builds the
 * PoiMarkersAddingDelegate, observes the active POI to highlight or reset markers, and observes
 * the filtered list to place the camera and fill the bottom sheet. Markers are redrawn whenever
 * the zoom level changes. Each marker's snippet carries either a POI id or a cluster prefix
 * followed by comma-separated ids, which the click and lookup code parse.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModelFactory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.LockedRoutesDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPurchaseStateAvailableListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PoisnewMapFragment extends BaseMapFragment  {


    private static final String TAG = "PoisnewMapFragment";

    private PoisViewModel viewModel;

    private Marker activeMarker;

    /**
     * Links each drawn marker to its icon set so its normal or active look can be switched; the
     * same map is handed to the marker delegate.
     */
    private ArrayMap<Marker, IconManager.MyIcon> markerIconList = new ArrayMap<>();

    /**
     * Camera after the last change, used to detect zoom changes; when set, setCameraPosition(list)
     * restores it instead of fitting all POIs.
     */
    private CameraPosition lastCameraPosition;

    private PoiMarkersAddingDelegate poiMarkersAddingDelegate;

    public static PoisnewMapFragment newInstance(Intent intent){
        PoisnewMapFragment piosnewMapFragment = new PoisnewMapFragment();
        piosnewMapFragment.setArguments(intent.getExtras());
        return piosnewMapFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.poi_map_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == R.id.menu_filter_icon) {
            openFilterFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        View rootView = inflater.inflate(R.layout.new_map, container, false);
        PoisViewModelFactory factory = PoisViewModelFactory.getInstance(activity.getApplication());
         // Using the activity as owner gives this fragment the same PoisViewModel instance that
         // other fragments of that activity get.
         viewModel = new ViewModelProvider(activity, factory).get(PoisViewModel.class);
        // In dual-pane mode this fragment sets up no toolbar, options menu or bottom sheet of its
        // own.
        if (!BaseActivity.isDualPane(getActivity())) {
            setHasOptionsMenu(true);
            setupActionBar(activity, rootView);
            View bottomSheet = rootView.findViewById(R.id.bottom_sheet55);
            AudioPlayerView playerView = rootView.findViewById(R.id.audio_player_frame);
            initiatePoiBottomSheet(bottomSheet, playerView, false);
        }
        return rootView;
    }

    private void setupActionBar(AppCompatActivity activity, View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        super.onMapReady(mapboxMap);
        Log.d(TAG, "onMapReady()");

        // The delegate shares markerIconList, so the icons it records are the ones setMarkerState
        // switches later.
        poiMarkersAddingDelegate = new PoiMarkersAddingDelegate(requireContext(), viewModel, this.mapboxMap, markerIconList);
        setDisplayCenterMeButton(true);

        viewModel.getActivePoi().observe(getViewLifecycleOwner(), (model) -> {
            Log.d(TAG, "getActivePoi() observed: " + model);
            if (model != null) {
                // The marker is added first (unless drawn already) so that onPoiSelected can find it by id.
                if (findMarker(model.getId()) == null) poiMarkersAddingDelegate.addMarker(model);
                onPoiSelected(model.getId());
            } else {
                // A null active POI resets the last highlighted marker, refits the camera to the
                // user and the drawn markers, and hides the bottom sheet.
                setMarkerState(activeMarker, markerIconList, IconManager.STATE_NORMAL);
                activeMarker = null;
                fitUserLocationAndDisplayedMarkersToScreen(null);
                hidePoiBottomSheet();
            }
        });

        mapView.addOnCameraDidChangeListener(onCameraDidChangeListener);

        // The list observer is skipped for a detail-only window, where only the active POI is
        // drawn.
        if (!viewModel.isDetailOnlyWindow()) {
            // Existing observers with this owner are removed first, so a second onMapReady does
            // not add a duplicate observer.
            viewModel.getFilteredPoiList().removeObservers(this);
            viewModel.getFilteredPoiList().observe(this, pois -> {
                setCameraPosition(pois);
                loadPoisBottomSheet(pois);
            });
        }
    }

    @Override
    public void onPoiCardClose() {
        super.onPoiCardClose();
        viewModel.setActivePoi(0);
    }

    private MapView.OnCameraDidChangeListener onCameraDidChangeListener = new MapView.OnCameraDidChangeListener() {
        @Override
        public void onCameraDidChange(boolean animated) {
            CameraPosition cameraPosition = mapboxMap.getCameraPosition();
            // markers are redrawn only when the zoom level changes
            boolean zoomChanged = !(lastCameraPosition != null && lastCameraPosition.zoom == cameraPosition.zoom);
            lastCameraPosition = cameraPosition;
            if (zoomChanged) {
                // All markers are removed, then either the active POI alone (detail-only window)
                // or the whole filtered list is drawn again.
                mapboxMap.clear();

                if (viewModel.isDetailOnlyWindow()) {
                    if (viewModel.getActivePoi().getValue() != null) poiMarkersAddingDelegate.addMarker(viewModel.getActivePoi().getValue());
                } else if (viewModel.getFilteredPoiList().getValue() != null)
                    poiMarkersAddingDelegate.addMarkers(viewModel.getFilteredPoiList().getValue());

            }
        }
    };

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // A cluster snippet zooms to that cluster; any other snippet is parsed as a POI id and
        // made active in the view model, whose observer then highlights the marker. Returning true
        // marks the click as handled.
        String snippet = marker.getSnippet();
        if (snippet.startsWith(PoiMarkersAddingDelegate.CLUSTER_SNIPPET_PREFIX)) {
            onClusterSelected(snippet);
        } else {
            int poiId = Integer.parseInt(marker.getSnippet());
            viewModel.setActivePoi(poiId);
        }
        return true;
    }

    @Override
    protected void onPoiSelected(int poiId) {
        super.onPoiSelected(poiId);
        // Without a drawn marker for this id, for example when the POI sits inside a cluster, only
        // the base class handles it.
        Marker activeMarker = findMarker(poiId);
        if (activeMarker == null) {
            return;
        }

        // The previous marker goes back to normal before the new one is highlighted, so only one
        // marker looks active.
        setMarkerState(this.activeMarker, markerIconList, IconManager.STATE_NORMAL);
        this.activeMarker = activeMarker;
        setMarkerState(activeMarker, markerIconList, IconManager.STATE_ACTIVE);
        setCameraPosition(activeMarker.getPosition(), Math.max(10.0, mapboxMap.getCameraPosition().zoom)); // zooming out would hide it in a cluster

    }

    @Override
    protected void isPoiUnlocked(PoiModel2 poi, OnItemPurchaseStateAvailableListener listener) {
        // The list's lock check; Google Play may answer on another thread.
        viewModel.isPoiUnlocked(poi, unlocked -> mapView.post(() -> listener.onItemPurchaseStateAvailable(unlocked)));
    }

    @Override
    protected void onLockedPoiClicked(PoiModel2 poi) {
        // The dialog a tap on a locked POI in the list shows: the routes that unlock it.
        LockedRoutesDialog.show(getChildFragmentManager(), poi.getId());
    }

    /**
     * Replaces the fragmentHolder content with the filter screen and adds the step to the back
     * stack, so Back returns to the map.
     */
    private void openFilterFragment(){
        PoisnewFilterFragment filterFragment = PoisnewFilterFragment.newInstance();
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentHolder, filterFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(null)
                .commit();
    }

    private void setCameraPosition(List<PoiModel2> pointList) {
        // Fits the camera to every POI only when no position is stored; otherwise it restores the
        // stored one.
        if (lastCameraPosition == null) {
            List<LatLng> latLngs = new ArrayList<>();
            for (PoiModel2 p : pointList) {
                latLngs.add(p.getMapboxLatLng());
            }
            fitToScreen(latLngs);
        } else {
            mapboxMap.setCameraPosition(lastCameraPosition);
            // Clearing the stored position makes the forced callback below see no previous zoom,
            // so zoomChanged is true and the markers are redrawn.
            lastCameraPosition = null;
            // the restored camera position does not redraw the markers by itself, so do it here
            onCameraDidChangeListener.onCameraDidChange(false);
        }
    }

    private void setMarkerState(Marker marker, Map<Marker, IconManager.MyIcon> markerIconList, int state) {
        Log.d(TAG, "setMarkerState()");
        // Does nothing for a null marker or for one without an entry in the icon map.
        if (marker != null) {
            Log.d(TAG, "active ne null");
            IconManager.MyIcon icon = markerIconList.get(marker);
            if (icon != null) {
                Log.d(TAG, "icon ne null, settinu: " + state);
                marker.setIcon(icon.getIcon(state));
            }
        }
    }

    private void onClusterSelected(String snippet) {
        // A snippet made of the prefix followed by 12,15,20 yields ids 12, 15 and 20.
        snippet = snippet.replace(PoiMarkersAddingDelegate.CLUSTER_SNIPPET_PREFIX, "");
        final List<Integer> pointsInCluster = new ArrayList<>();
        for (String id : snippet.split(",")) {
            pointsInCluster.add(Integer.parseInt(id));
        }
        // Fits the camera to the cluster's POIs as found in the current filtered list.
            List<LatLng> latLngBounds = new ArrayList<>();
            // Ids not in the current filtered list add no point to the fit.
            for (PoiModel2 p : viewModel.getFilteredPoiList().getValue()) {
                if (pointsInCluster.contains(p.getId())) {
                    latLngBounds.add(p.getMapboxLatLng());
                }
            }
            fitToScreen(latLngBounds);
    }

    /**
     * Returns the first non-cluster marker whose snippet equals poiId, or null when the POI is
     * drawn only inside a cluster or not at all.
     */
    private Marker findMarker(int poiId) {
        for (Marker m : mapboxMap.getMarkers()) {
            String markerSnippet = m.getSnippet();
            if (!markerSnippet.startsWith(PoiMarkersAddingDelegate.CLUSTER_SNIPPET_PREFIX)) {
                if (Integer.parseInt(markerSnippet) == poiId) {
                    return m;
                }
            }
        }
        return null;
    }

}
