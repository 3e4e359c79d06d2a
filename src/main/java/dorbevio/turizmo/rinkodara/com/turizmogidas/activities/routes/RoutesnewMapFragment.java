/*
 * Shows tour routes on a Mapbox map in one of two states: a marker per route from the route list,
 * or one route's POI markers, geofence polygons, GPX track and navigation button. Actions from the
 * activity-scoped RoutesViewModel, observed once the map is ready, choose which state to draw;
 * marker clicks write ids back into that ViewModel, which emits the next action. currentRouteId
 * and markerCollection record what is drawn, and resetMap clears both. A MyNavigation built for
 * each drawn route reports through the NavigationListener callbacks below, which add and remove
 * the location listener, rotation sensor and foreground notification.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.MarkerCollection;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.MyMarker;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapRotatingSensorListener;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MyNavigation;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataCacheService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.LocationUpdatesService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class RoutesnewMapFragment extends BaseMapFragment implements MyNavigation.NavigationListener {

    private static final String TAG = "RoutesnewMapFragment";

    /**
     * Host activity cast in onCreateView; it supplies the location listener registry, the service
     * start, the notification hook and the context for error dialogs.
     */
    private BaseActivity mBaseActivity;
    /**
     * Obtained from the host activity rather than this fragment, so its route list, active route
     * and active POI belong to that activity.
     */
    private RoutesViewModel viewModel;
    /**
     * Both views are looked up in onViewCreated; removeNavigationUI reads them on every resetMap,
     * so no map reset can come before the view exists.
     */
    private TextView navAlertLabel;
    private FloatingActionButton navButton;
    /**
     * Replaced by a new instance bound to the current map each time navigation starts, in
     * initMapAutoRotation.
     */
    private MapRotatingSensorListener mapRotatingSensorListener;
    /**
     * Fetched once, on the first navigation start, and reused after that.
     */
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private RecyclerView poiScrollRecycler;
    /**
     * Non-null only while a single route is drawn with its navigation button; resetMap stops it
     * and sets it back to null.
     */
    private MyNavigation mNavigation = null;
    /**
     * Holds only the POI markers of the drawn route; the markers of the route list are never added
     * here.
     */
    private MarkerCollection markerCollection = new MarkerCollection(); // init immediatelly
    /**
     * Id of the route whose detail is on the map, so a repeated click on that route refits the
     * camera instead of drawing it again.
     */
    private int currentRouteId = -1; // -1 means No Route.

    /**
     * Registered in onStarted and removed in onStopped and onDestroy, so locations flow in only
     * while navigation runs.
     */
    private BaseActivity.LocationCallback locationCallback = new BaseActivity.LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            // The rotation listener gets each location before navigation does; the null check
            // below covers locations that arrive after resetMap has dropped the navigation.
            mapRotatingSensorListener.onLocationChanged(location);
            if(mNavigation != null) {
                mNavigation.newLocation(location);
            }
        }

        @Override
        public void onPermissionsRefused() {
            // Losing location permission or the location stream both end navigation in the same
            // way.
            if(mNavigation != null) {
                mNavigation.stop();
            }
        }

        @Override
        public void onListeningStopped() {
            if(mNavigation != null) {
                mNavigation.stop();
            }
        }
    };

    /** The route's offline download (started with navigation) marks the route cached once it ends without error. */
    private final BroadcastReceiver routeCacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing item id reads as -1 and a missing error code also reads as -1; only an
            // error code of 0 marks the route cached, so a broadcast without a code marks it not
            // cached.
            RouteModel route = viewModel.getRouteDetail();
            if (route != null && route.getId() == intent.getIntExtra(DataCacheService.BUNDLE_DOWNLOAD_ITEM_ID, -1))
                route.setIsCached(intent.getIntExtra(DataCacheService.BUNDLE_ERROR_CODE, -1) == 0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");

        mBaseActivity = (BaseActivity) getActivity();

        if (mBaseActivity == null) {
            Log.e(TAG, "Activity is null for Routes fragment");
        }

        RoutesViewModel.Factory factory = new RoutesViewModel.Factory(
                requireActivity().getApplication());
        // The factory needs the Application to build the ViewModel.
        viewModel = new ViewModelProvider(mBaseActivity, factory).get(RoutesViewModel.class);

        boolean showIndividualRoutes = false;
        if(getArguments() != null) {
            // With no arguments the flag stays false.
            showIndividualRoutes = getArguments().getBoolean("show_individual_routes", false);
        }
        viewModel.setShowIndividualRoutes(showIndividualRoutes);
        // Listens for the end of the offline route download started in onStarted; unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(routeCacheReceiver, new IntentFilter(DataCacheService.ACTION_ROUTE_CACHE));

        View v = inflater.inflate(R.layout.new_map, container, false);

        // Only in single-pane mode does this fragment show its own toolbar as the action bar and
        // set up the POI bottom sheet; in dual-pane mode neither is done here.
        if(!BaseActivity.isDualPane(mBaseActivity) && mBaseActivity != null) {
            setHasOptionsMenu(true);
            v.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            mBaseActivity.setSupportActionBar((Toolbar) v.findViewById(R.id.toolbar));

            if(mBaseActivity.getSupportActionBar() != null) {
                mBaseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                mBaseActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            // Add POI bottom sheet
            initiatePoiBottomSheet(v.findViewById(R.id.bottom_sheet55), (AudioPlayerView) v.findViewById(R.id.audio_player_frame), true);
        }

        // Hidden until a POI is selected.
        poiScrollRecycler = v.findViewById(R.id.poi_scroll);

        View fitScreen = v.findViewById(R.id.action_icon_fit_to_screen);
        fitScreen.setVisibility(View.VISIBLE);
        fitScreen.setOnClickListener(view -> {
            // Passing null fits the user location and every marker now on the map.
            fitUserLocationAndDisplayedMarkersToScreen(null);
        });

        return v;
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Removes the action observer added in onMapReady, then the location listener in case
        // navigation was still running, then the cache receiver.
        viewModel.getAction().removeObservers(this);
        mBaseActivity.removeLocationListener(locationCallback);
        LocalBroadcastManager.getInstance(mBaseActivity).unregisterReceiver(routeCacheReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up here, after onCreateView has inflated the layout; the navigation code below
        // reads these fields.
        navAlertLabel = view.findViewById(R.id.alert_label);
        navButton = view.findViewById(R.id.action_icon_navigate);

    }

    @Override
    public void onMapReady(MapboxMap _mapboxMap) {
        super.onMapReady(_mapboxMap);
        // Without a view no action observer is added, so nothing is ever drawn on this map.
        if (getView() == null) {
            Log.e(TAG, "ERROR: (getView() == null)");
            return;
        }

        setDisplayCenterMeButton(true);

        // Each action string selects what to draw from the ViewModel's current state; any other
        // string is ignored.
        viewModel.getAction().observe(this, action -> {
            Log.e(TAG, "viewModel.getAction() received action");
            if (action != null) {
                switch (action.getAction()) {
                    case "routeClick":
                        loadRouteDetailToMap(viewModel.getRouteDetail()); // load route returned by viewModel
                        break;
                    case "poiClick":
                        onPoiSelected(viewModel.getActivePoiId()); // active route poi id returned by viewModel
                        break;
                    case "routeList":
                        loadRouteListToMap(viewModel.getRouteList());
                        break;
                }
            } else {
                Log.e(TAG, "getAction() received null)");
            }
        });

    }

    /**
     * Draws one marker per route and forgets the drawn route, so opening the same route afterwards
     * redraws it in full.
     */
    public void loadRouteListToMap(List<RouteModel> routes) {
        Log.d(TAG, "loadRouteListToMap()");
        if (mapboxMap == null ){
            Log.e(TAG, "ERROR: mapboxMap==null");
            return;
        }
        // Every list load starts from an empty map, which also drops any drawn route track and
        // geofence polygons; the next route opened is then drawn again.
        currentRouteId = -1;
        resetMap();

        for (RouteModel route : routes) {
            // Routes without coordinates get no marker and play no part in the fit below.
            if (route.getMapboxLatLng() == null) continue;

            Icon markerIcon = mIconManager.getRouteIcon(IconManager.STATE_NORMAL);
            // Snippet and title carry the id and type that onMarkerClick parses back; route 42
            // becomes snippet "42" with title "route", and a click on it calls
            // setActiveRouteId(42).
            mapboxMap.addMarker(new MarkerOptions()
                    .position(route.getMapboxLatLng())
                    .icon(markerIcon)
                    .setSnippet(String.valueOf(route.getId()))
                    .title("route")
            );
        }

        fitUserLocationAndDisplayedMarkersToScreen(null); // fit all markers set above
    }

    @Override
    public void onPoiCardClose() {
        super.onPoiCardClose();

        // Clearing the active marker lets the next click on the same POI select it again, since
        // onPoiSelected returns early only for the active marker.
        markerCollection.removeActiveMarker();
    }


    private void loadRouteDetailToMap(RouteModel routeDetail) {
        Log.d(TAG, "loadRouteDetailToMap()");
        if (mapboxMap == null) {
            Log.e(TAG, "ERROR: mapboxMap==null");
            return;
        }

        if (routeDetail == null) {
            // No route detail means nothing to draw; the map keeps what it already shows.
            Toast.makeText(getContext(), R.string.error_route_not_found, Toast.LENGTH_SHORT).show();
            return;
        }

        // To not draw same route multiple times.
        if (currentRouteId == routeDetail.getId()) {
            // Clicking route 7 while route 7 is drawn only clears the selected POI and refits the
            // camera, keeping track, polygons and navigation in place.
            markerCollection.removeActiveMarker();
            fitUserLocationAndDisplayedMarkersToScreen(null);
            return;
        }
        currentRouteId = routeDetail.getId();

        // Stops any running navigation and clears all markers and shapes before the new route is
        // drawn.
        resetMap();
        for (PoiModel2 poi : routeDetail.getPoiList()) {
            // The icon depends on the POI's sequence in the list, and the MyIcon is stored with
            // its marker so the marker collection can switch it between states later.
            IconManager.MyIcon routePoiMyIcon = mIconManager.getRoutePoiMyIcon(poi.getSequenceInList());
            Marker marker = mapboxMap.addMarker(new MarkerOptions()
                    .position(poi.getMapboxLatLng())
                    .icon(routePoiMyIcon.getIcon(IconManager.STATE_NORMAL))
                    .setSnippet(String.valueOf(poi.getId()))
                    .title("routePoi")
            );
            // The radius is truncated to a whole number and divided by 1000; a radius of 250.7
            // reaches generatePerimeter as 0.25.
            mapboxMap.addPolygon(generatePerimeter(poi.getMapboxLatLng(), poi.getGeofenceRadius().intValue() / 1000.0F));
            markerCollection.add(new MyMarker(poi.getId(), marker, routePoiMyIcon));
        }
        // The track is requested below, so this fit covers the POI markers only.
        fitUserLocationAndDisplayedMarkersToScreen(null);

        // Draw route on map
        loadRouteTrack();
        loadRoutAudio();

        loadPoisBottomSheet(routeDetail.getPoiList());
        addNavigationUI();
    }

    @Override
    protected void onPoiSelected(int routePoiId) {
        super.onPoiSelected(routePoiId);
        // The POI strip is shown even when the POI is already active.
        poiScrollRecycler.setVisibility(View.VISIBLE);

        // Already the active marker
        if(markerCollection.getActiveMarker() != null && markerCollection.getActiveMarker().getPoiId() == routePoiId) {
            // Returning here keeps the camera where the user left it when the same POI is selected
            // again.
            return;
        }

        // Make sure the current route is drawn before selecting its POI
        if (currentRouteId != viewModel.getRouteDetail().getId()) {
            loadRouteDetailToMap(viewModel.getRouteDetail());
        }

        // The previous highlight is dropped before the new one is set, so only one marker is
        // active.
        markerCollection.removeActiveMarker();
        markerCollection.setActiveMarker(routePoiId);

        // Centres the camera on the selected marker at zoom 10.
        setCameraPosition(
                markerCollection.getActiveMarker().getMbMarker().getPosition(),
                10.0);
    }

    private void resetMap(){
        // Navigation is stopped before the map is cleared, and markerCollection is emptied so it
        // holds no markers removed from the map.
        removeNavigationUI();
        markerCollection.clear();
        if (mapboxMap != null){
            mapboxMap.clear();
        }
    }

    private void loadRouteTrack() {
        RouteModel route = viewModel.getRouteDetail();

        // Load File
        if (route == null || route.getGpxMedia() == null) {
            Toast.makeText(mBaseActivity, R.string.map_gpx_not_exist, Toast.LENGTH_SHORT).show();
        } else {
            new CacheController.Builder(route.getGpxMedia())
                    .setNoInternetMsg(R.string.route_internet_needed_to_load_gpx)
                    .setNoReadPermissionMsg(R.string.error_couldnt_load_gpx)
                    .setErrorMsg(R.string.error_couldnt_load_gpx)
                    .displayErrorDialogs(mBaseActivity)
                    .setSuccessCallback(success -> {
                        // Only the first cached media item is used as the track.
                        addTrackToMap(success.get(0));
                    })
                    .setRefusePermissionCallback(() -> {
                        Log.d(TAG, "no read permission()");
                        if (mNavigation != null) {
                            // Without read access the track can't be used, so navigation is
                            // stopped.
                            mNavigation.stop();
                        }
                    })
                    .build()
                    .cache();
        }
    }

    private void loadRoutAudio() {
        RouteModel route = viewModel.getRouteDetail();

        if (route != null && route.getAudioMedia() != null) {
            // Caches the route's audio file; when it finishes, onAudioLoaded only logs, and
            // progress is logged along the way.
            new CacheController.Builder(route.getAudioMedia())
                    .setNoInternetMsg(R.string.route_internet_needed_to_load_gpx)
                    .setNoReadPermissionMsg(R.string.error_couldnt_load_gpx)
                    .setErrorMsg(R.string.error_couldnt_load_gpx)
                    .displayErrorDialogs(mBaseActivity)
                    .setSuccessCallback(success -> {
                        onAudioLoaded();
                    })
                    .setProgressCallback((finished, progress) -> Timber.d("audio load %s", progress))
                    .build()
                    .cache();
        } else {
            Timber.d("audio load no audio");
        }
    }

    private void onAudioLoaded() {
        Timber.d("onLoadAudio finish");

    }

    /**
     * Caches the GPX media a second time, then decodes the local file into points, draws them as a
     * polyline and gives them to navigation.
     */
    private void addTrackToMap(MediaModel media) {
        if (media == null || media.getFile() == null) {
            Toast.makeText(getActivity(), R.string.map_gpx_not_exist, Toast.LENGTH_LONG).show();
            return;
        }

        CacheController.SuccessListener successListener = success -> {
            // The callback may run after the fragment has detached, when no context is left for a
            // toast.
            if (getContext() == null) {
                // Sometimes when opening Route detail activity and imediatelly getting back, this listener gets called and crashes while trying to Toast R.string.error_couldnt_load_gpx
                // Should investigate and make normal fix.
                Log.e(TAG, "Sometimes when opening Route detail activity and imediatelly getting back, this listener gets called and crashes while trying to Toast R.string.error_couldnt_load_gpx . Should investigate and make normal fix.");
                return;
            }

            MediaModel gpxMedia = success.get(0);
            if (gpxMedia == null) {
                Log.e(TAG, "ERROR, COULD NOT PARSE GPX FILE: " + media.getExternalUrl());
                Toast.makeText(getActivity(), R.string.error_couldnt_load_gpx, Toast.LENGTH_LONG).show();

            } else {
                // A decode or draw failure shows a toast; if decoding throws, no polyline is
                // added.
                try {
                    List<LatLng> gpx = MapsHelper.decodeGPX(new File(gpxMedia.getLocalPath()));
                    mapboxMap.addPolyline(new PolylineOptions()
                            .addAll(gpx)
                            .color(getResources().getColor(R.color.map_polyline))
                            .width(4));
                    // Navigation that exists when the track arrives gets it here; if it is started
                    // later, the next ERROR_NO_TRACK leads to loadRouteTrack and back here.
                    if (mNavigation != null) {
                        mNavigation.setRouteTrack(gpx);
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.error_couldnt_load_gpx), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        };

        new CacheController.Builder(media)
                .setErrorMsg(R.string.error_couldnt_load_gpx)
                .setNoInternetMsg(R.string.route_internet_needed_to_load_gpx)
                .displayErrorDialogs(mBaseActivity)
                .setSuccessCallback(successListener)
                .build().cache();
    }


    /* MARKER CLICK */

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Each marker this class adds has a numeric snippet and a title of "route" or "routePoi";
        // other titles leave the ViewModel unchanged.
        int id = Integer.parseInt(marker.getSnippet());
        String type = marker.getTitle();
        Log.d(TAG, "onMarkerClick(): type=" + type + ", id=" + id);

        switch (type) {
            case "route":
                viewModel.setActiveRouteId(id);
                break;
            case "routePoi":
                viewModel.setActiveRoutePoiId(id);
                break;
        }

        // Returning true reports the click as handled by this fragment.
        return true;
    }

    /* NAVIGATION SNIPPET */

    private void addNavigationUI() {
        Log.d(TAG, "addNavigationUI()");
        // With no view, mNavigation stays null and the navigation button stays hidden.
        if (getView() == null) return;

        mNavigation = new MyNavigation(this);
        mNavigation.setPois(viewModel.getRouteDetail().getPoiList());
        navButton.setVisibility(View.VISIBLE);
        // The listener is set before startPlayRouteIfNeeded, which relies on it through
        // performClick.
        navButton.setOnClickListener(view -> mNavigation.toggleNavigation());
        startPlayRouteIfNeeded();
    }


    /**
     * Hides the alert and button and stops and drops the navigation; a later route draw creates a
     * new one.
     */
    private void removeNavigationUI() {
        navAlertLabel.setVisibility(View.GONE);
        navButton.setVisibility(View.GONE);
        if (mNavigation != null) {
            Log.d(TAG, "mNavigation != null");
            mNavigation.stop();
            mNavigation = null;
        }
    }

    private void displayNavigationLabel(int stringResource) {
        navAlertLabel.setVisibility(View.VISIBLE);
        // Replaces any earlier alert text, including the off-track distance.
        navAlertLabel.setText(stringResource);
    }

    @Override
    public void onStarted() {
        // Location updates are wired up before auto rotation; the centre-me button is hidden while
        // navigating.
        mBaseActivity.addLocationListener(locationCallback);
        setDisplayCenterMeButton(false);
        initMapAutoRotation();
        // The rotation listener is registered at game rate and removed in onStopped.
        sensorManager.registerListener(mapRotatingSensorListener, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
        RouteModel route = viewModel.getRouteDetail();
        // Starts the offline download of the route only when it is not cached and no download for
        // this route id is running; routeCacheReceiver records the result.
        if (!route.isCached() && !DataCacheService.isDownloadRunning(DataCacheService.ACTION_ROUTE_CACHE, route.getId()))
            mBaseActivity.startService(DataCacheService.newInstance(mBaseActivity, DataCacheService.ACTION_ROUTE_CACHE, route.getId()));
    }

    @Override
    public void onCameraMoveRequested(Location location) {
        // Follows the navigation camera requests at zoom 16.
        setCameraPosition(location, 16.0);
    }

    /* UI CALLBACKS */


    // TODO: would be nice to move MyNavigation into ViewModel.
    @Override
    public void onOutOfTrack(long meters) {
        // The distance is formatted and wrapped in bold tags, and Html.fromHtml renders it in the
        // alert label.
        String string = mBaseActivity.getString(R.string.map_you_are_offtrack_x) + " <b>" + Utils.formatDistance(meters) + "</b> ";
        navAlertLabel.setVisibility(View.VISIBLE);
        navAlertLabel.setText(Html.fromHtml(string));
    }

    @Override
    public void onOutOfTrackRepeated() {

        // Vibrate for 500ms
        Vibrator v = (Vibrator) mBaseActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) { // Vibrator availability checking
            v.vibrate(500);
        }

        // Plays the alert sound on the music stream along with the vibration.
        MediaPlayer mp = MediaPlayer.create(mBaseActivity, R.raw.nav_alert);
        mp.setVolume(50.0F, 50.0F);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Each repeated alert creates a new MediaPlayer, released once it has played.
        mp.setOnCompletionListener(MediaPlayer::release);
        mp.start();
    }

    @Override
    public void onBackOnTrack() {
        // Clears the off-track label that onOutOfTrack set.
        Toast.makeText(getContext(), R.string.map_back_on_track, Toast.LENGTH_LONG).show();
        navAlertLabel.setVisibility(View.GONE);
    }

    @Override
    public void onError(int errorType) {
        Log.d(TAG, "onError(" + errorType + ")");

        // 501: track not available, 502: location not available
        if (errorType == MyNavigation.ERROR_NO_TRACK) {
            displayNavigationLabel(R.string.navigation_waiting_for_track);
            loadRouteTrack();
        } else if (errorType == MyNavigation.ERROR_NO_LOCATION) {
            displayNavigationLabel(R.string.navigation_waiting_for_gps);
            mBaseActivity.requestLocationUpdates(true);
        }
        // The button shows the grey stop icon for any error type, including types other than the
        // two handled above.
        navButton.setImageResource(R.drawable.ic_stop_grey_24dp);

    }

    @Override
    public void onRunning() {
        Log.d(TAG, "onRunning()");
        // Running clears any waiting message, switches to the red stop icon and attaches the
        // ongoing notification to location updates.
        navAlertLabel.setVisibility(View.GONE);
        navButton.setImageResource(R.drawable.ic_stop_red_24dp);
        showCurrentLocationAndSetPanningMode(2);
        mBaseActivity.setLocationNotification(getNotification());
    }

    @Override
    public void onPoiGeofenceTriggered(PoiModel2 poi) {
        Log.d(TAG, "onPoiGeofenceTriggered()");
        // Reaching a POI's geofence selects it just as a marker click would, moving the camera to
        // it.
        onPoiSelected(poi.getId());
    }

    @Override
    public void onStopped() {
        Log.d(TAG, "onStopped()");

        // Reverses onStarted: icon, alert label, panning mode, centre-me button, location listener
        // and rotation sensor.
        navButton.setImageResource(R.drawable.ic_near_me_black_24dp);
        navAlertLabel.setVisibility(View.GONE);
        showCurrentLocationAndSetPanningMode(1);
        setDisplayCenterMeButton(true);
        mBaseActivity.removeLocationListener(locationCallback);
        // The sensor manager is set only after the first start, so a stop before any start skips
        // the sensor.
        if (this.sensorManager != null) sensorManager.unregisterListener(mapRotatingSensorListener);
    }

    /* NOTIFICATION SNIPPET */

    private Notification getNotification() {
        Log.d(TAG, "getNotification()");
        RouteModel route = viewModel.getRouteDetail();
        // Without a route there is no title for the notification, so null is returned.
        if (route == null) return null;

        Intent stopServiceIntent = new Intent(getContext(), LocationUpdatesService.class);
        // The extra tells the service the intent came from the notification's stop action.
        stopServiceIntent.putExtra(LocationUpdatesService.EXTRA_STARTED_FROM_NOTIFICATION, true);

        int flag = 0;
        // From Android S the mutability of a PendingIntent must be stated, so FLAG_MUTABLE is
        // added there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent pendingStopTracking = PendingIntent.getService(getContext(), 0,
                stopServiceIntent, flag);

        // The notification opens whichever activity hosts this map in the current pane mode.
        Intent openIntent = mBaseActivity.isDualPane()
                ? new Intent(getContext(), RoutesnewActivity.class)
                : new Intent(getContext(), RoutesnewMapActivity.class);

        int openFlag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openFlag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            openFlag = 0;
        }

        PendingIntent pendingOpenActivity = PendingIntent.getActivity(getContext(), 0,
                openIntent, openFlag);


        // The notification has open and stop actions, opens the activity when tapped, and is
        // ongoing with high priority.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), "Locationss")
                .addAction(R.drawable.ic_add_black_24dp, getString(R.string.route_foreground_open), pendingOpenActivity)
                .addAction(R.drawable.ic_delete_black_24dp, getString(R.string.route_stop), pendingStopTracking)
                .setContentIntent(pendingOpenActivity)
                .setContentText(getString(R.string.route_nav_running))
                .setContentTitle(route.getName())
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(route.getName())
                .setWhen(System.currentTimeMillis());

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel, and the service's channel id is used.
            notificationBuilder.setChannelId(LocationUpdatesService.CHANNEL_ID); // Channel ID
        }

        return notificationBuilder.build();
    }


    // Starts navigation when the arguments ask for it
    private void startPlayRouteIfNeeded() {
        if(getArguments() != null) {
            // A "playRoute" argument starts navigation as soon as a route is drawn, through the
            // same click handler the user would tap.
            boolean shouldBePlaying = getArguments().getBoolean("playRoute", false);
            if (shouldBePlaying) navButton.performClick();
        }
    }

    /* MAP ROTATION */

    private void initMapAutoRotation() {
        // Each start binds a new listener to the current map, while the sensor lookup happens only
        // once.
        mapRotatingSensorListener = new MapRotatingSensorListener(mapboxMap);
        if(sensorManager == null) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
    }

}
