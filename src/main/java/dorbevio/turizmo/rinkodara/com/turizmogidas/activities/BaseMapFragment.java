/*
 * Hosts a Mapbox MapView and forwards each fragment lifecycle call to it. Once the map is ready,
 * it loads the streets style and turns on the location puck, but only if fine location is granted.
 * User fixes arrive through a callback registered with the hosting BaseActivity between onStart
 * and onStop; the last fix serves the centre-me button and fit-to-screen. To use the POI card,
 * subclasses call initiatePoiBottomSheet, then loadPoisBottomSheet, then onPoiSelected. They may
 * override isPoiUnlocked and onLockedPoiClicked to gate detail and audio. At most one
 * AudioController lives at a time, released whenever the card changes, hides or the view goes.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPurchaseStateAvailableListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapbox map screen base: map lifecycle, user location, camera helpers and the POI bottom-sheet
 * card (with audio player) shared by the POI, event, route and quiz-task maps.
 */
public abstract class BaseMapFragment extends Fragment implements OnMapReadyCallback, MapboxMap.OnMarkerClickListener {

    /**
     * Null until onMapReady, so every helper that touches the map checks it first.
     */
    protected MapboxMap mapboxMap;
    protected MapView mapView;
    protected IconManager mIconManager;

    /**
     * Latest fix from the activity's location callback; null until the first one arrives.
     */
    private Location lastLocation;
    /**
     * Set when the centre-me button is tapped before any fix exists, so the next fix moves the
     * camera once; the callback clears it again.
     */
    private boolean centerOnNextLocation = false;
    private View centerMeButton;
    private TextView alertLabel;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private View bottomSheet;
    private AudioPlayerView bottomSheetPlayer;
    private AudioController audioController;
    private boolean autoplayAudio;
    /**
     * Never null, because loadPoisBottomSheet turns null into an empty list. The field holds the
     * caller's list itself, and the scroll adapter reads this field on each bind.
     */
    private List<PoiModel2> bottomSheetPois = new ArrayList<>();
    /**
     * Id of the POI the card is showing now. A late unlock answer is compared against it and
     * dropped if the user has picked another POI since.
     */
    private int bottomSheetPoiId;

    /**
     * Only registered with the activity while the fragment is started; a pending centre request
     * zooms to 15 on the fix that arrives.
     */
    private final BaseActivity.LocationCallback userLocationCallback = new BaseActivity.LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            if (centerOnNextLocation) {
                centerOnNextLocation = false;
                setCameraPosition(location, 15.0);
            }
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIconManager = IconManager.getInstance(requireContext());
        alertLabel = view.findViewById(R.id.alert_label);
        centerMeButton = view.findViewById(R.id.center_me_button);
        centerMeButton.setOnClickListener(v -> centerOnUser());
        mapView = view.findViewById(R.id.mapView);
        // The MapView must receive the fragment's lifecycle calls; onCreate comes first here, and
        // the rest are forwarded in onStart through onDestroyView.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.setOnMarkerClickListener(this);
        // Location display waits for the style callback, because activating the LocationComponent
        // needs the loaded Style.
        mapboxMap.setStyle(Style.MAPBOX_STREETS, this::showUserLocation);
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // Returning false leaves the tap to the map's default handling; subclasses override this
        // to react to their markers.
        return false;
    }

    private void showUserLocation(Style style) {
        // Without the permission the component stays inactive, and
        // showCurrentLocationAndSetPanningMode then does nothing.
        if (getContext() == null || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationComponent locationComponent = mapboxMap.getLocationComponent();
        locationComponent.activateLocationComponent(LocationComponentActivationOptions.builder(getContext(), style).build());
        locationComponent.setLocationComponentEnabled(true);
    }

    /** Mode 1: user location shown, camera free; mode 2 (navigation): camera follows the user's position and bearing. */
    protected void showCurrentLocationAndSetPanningMode(int mode) {
        // Does nothing until showUserLocation has activated the component. Any mode other than 2
        // behaves as mode 1: no camera tracking and a compass puck.
        if (mapboxMap == null || !mapboxMap.getLocationComponent().isLocationComponentActivated()) return;
        LocationComponent locationComponent = mapboxMap.getLocationComponent();
        locationComponent.setLocationComponentEnabled(true);
        locationComponent.setCameraMode(mode == 2 ? CameraMode.TRACKING_GPS : CameraMode.NONE);
        locationComponent.setRenderMode(mode == 2 ? RenderMode.GPS : RenderMode.COMPASS);
    }

    protected void setDisplayCenterMeButton(boolean display) {
        if (centerMeButton != null) centerMeButton.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    private void centerOnUser() {
        if (lastLocation != null) {
            setCameraPosition(lastLocation, 15.0);
        } else {
            centerOnNextLocation = true;
        }
        // Updates are requested even when a fix is already known, so lastLocation keeps
        // refreshing; a host that is not a BaseActivity gets no request.
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).requestLocationUpdates(true);
    }

    protected void showAlert(String text) {
        // Only works after onViewCreated has found the label.
        alertLabel.setVisibility(View.VISIBLE);
        alertLabel.setText(text);
    }

    /** Fits the given (or else the last known) user location and every marker on the map. */
    protected void fitUserLocationAndDisplayedMarkersToScreen(Location location) {
        if (mapboxMap == null) return;
        List<LatLng> points = new ArrayList<>();
        // Takes the position of every marker now on the map, whichever subclass added it; polygons
        // such as the perimeter are not included.
        for (Marker marker : mapboxMap.getMarkers()) points.add(marker.getPosition());
        Location user = location != null ? location : lastLocation;
        if (user != null) points.add(new LatLng(user.getLatitude(), user.getLongitude()));
        fitToScreen(points);
    }

    protected void fitToScreen(List<LatLng> points) {
        // With no points the camera stays put. One point gets a fixed zoom of 14, because a bounds
        // around a single point has no size. Two or more points ease into bounds with the
        // map_fit_padding dimension as margin.
        if (mapboxMap == null || points.isEmpty()) return;
        if (points.size() == 1) {
            setCameraPosition(points.get(0), 14.0);
            return;
        }
        LatLngBounds bounds = new LatLngBounds.Builder().includes(points).build();
        mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDimensionPixelSize(R.dimen.map_fit_padding)));
    }

    protected void setCameraPosition(LatLng latLng, double zoom) {
        if (mapboxMap != null) mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    protected void setCameraPosition(Location location, double zoom) {
        setCameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), zoom);
    }

    /** A circle of the given radius (km) around the centre, as a translucent polygon. */
    protected PolygonOptions generatePerimeter(LatLng center, float radiusKm) {
        List<LatLng> points = new ArrayList<>();
        // One degree of latitude is about 110.574 km. A degree of longitude shrinks with
        // cos(latitude): at 60° a 1 km radius is about 0.00904° north–south but 1 / (111.320 ×
        // 0.5) ≈ 0.01797° east–west.
        double latRadius = radiusKm / 110.574;
        double lonRadius = radiusKm / (111.320 * Math.cos(Math.toRadians(center.getLatitude())));
        // Steps i = 0..64 give 65 points, and the last equals the first, so the ring is closed.
        for (int i = 0; i <= 64; i++) {
            double angle = 2 * Math.PI * i / 64;
            points.add(new LatLng(center.getLatitude() + latRadius * Math.sin(angle), center.getLongitude() + lonRadius * Math.cos(angle)));
        }
        return new PolygonOptions().addAll(points)
                .fillColor(ContextCompat.getColor(requireContext(), R.color.map_perimeter_fill))
                .strokeColor(ContextCompat.getColor(requireContext(), R.color.map_polyline));
    }

    /* POI BOTTOM SHEET */

    protected void initiatePoiBottomSheet(View bottomSheet, AudioPlayerView player, boolean autoplayAudio) {
        this.bottomSheet = bottomSheet;
        this.bottomSheetPlayer = player;
        this.autoplayAudio = autoplayAudio;
        // The sheet starts hidden but is made visible, so the behaviour can slide it up later when
        // a POI is picked.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.setVisibility(View.VISIBLE);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View sheet, int newState) {
                // Both a swipe-away and hidePoiBottomSheet end in STATE_HIDDEN, so both reach
                // onPoiCardClose.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) onPoiCardClose();
            }

            @Override
            public void onSlide(@NonNull View sheet, float slideOffset) { }
        });
        bottomSheet.findViewById(R.id.poi_card_close).setOnClickListener(v -> hidePoiBottomSheet());
    }

    protected void hidePoiBottomSheet() {
        if (bottomSheetBehavior == null) return;
        // Audio is stopped before hiding; the later onPoiCardClose call finds the controller
        // already null and does nothing.
        stopAudio();
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /** The POIs the card can show; also listed in the sheet's scroll row (R.id.poi_scroll) for picking. */
    protected void loadPoisBottomSheet(List<PoiModel2> pois) {
        bottomSheetPois = pois == null ? new ArrayList<>() : pois;
        // If the sheet has no scroll row, or initiatePoiBottomSheet has not run yet, the list is
        // still stored for onPoiSelected but no picker is built.
        RecyclerView scroll = bottomSheet == null ? null : bottomSheet.findViewById(R.id.poi_scroll);
        if (scroll == null) return;
        scroll.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A fresh adapter is set on every call, so reloading the list rebuilds the row.
        scroll.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.map_poi_scroll_item, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                PoiModel2 poi = bottomSheetPois.get(position);
                ((TextView) holder.itemView).setText(poi.getSequenceInList() > 0 ? poi.getSequenceInList() + ". " + poi.getName() : poi.getName());
                holder.itemView.setOnClickListener(v -> onPoiSelected(poi.getId()));
            }

            @Override
            public int getItemCount() {
                return bottomSheetPois.size();
            }
        });
    }

    /** Shows the bottom-sheet card of the POI: photo, name, category, audio guide; tapping it opens the POI detail. */
    protected void onPoiSelected(int poiId) {
        // Before initiatePoiBottomSheet or after detaching from a context, a pick is ignored.
        if (bottomSheetBehavior == null || getContext() == null) return;
        PoiModel2 poi = null;
        // The loaded list is searched first, and the database only if the id is not in it. When
        // ids repeat, the last match wins.
        for (PoiModel2 p : bottomSheetPois) {
            if (p.getId() == poiId) poi = p;
        }
        if (poi == null) poi = new PoiDao().get(poiId);
        // An id found nowhere leaves the card as it was.
        if (poi == null) return;

        ((TextView) bottomSheet.findViewById(R.id.poi_card_name)).setText(Utils.stripHtml(poi.getName()));
        ((TextView) bottomSheet.findViewById(R.id.poi_card_category)).setText(poi.getCatName());
        ImageView img = bottomSheet.findViewById(R.id.poi_card_img);
        Glide.with(this).load(poi.getThumbMedia() == null ? null : poi.getThumbMedia().getAnyUrl())
                .placeholder(R.drawable.no_photo).centerCrop().into(img);
        final PoiModel2 cardPoi = poi;
        bottomSheetPoiId = poi.getId();
        // The previous POI's tap handler is cleared so that a tap before the unlock answer arrives
        // does nothing.
        bottomSheet.findViewById(R.id.poi_card_header).setOnClickListener(null);

        // The old POI's audio is released and the player hidden until the unlock answer decides on
        // new audio.
        stopAudio();
        bottomSheetPlayer.setVisibility(View.GONE);
        isPoiUnlocked(poi, unlocked -> {
            // Drops the answer if the card has moved on or the fragment has lost its context while
            // isPoiUnlocked was working.
            if (bottomSheetPoiId != cardPoi.getId() || getContext() == null) return; // another POI was picked meanwhile
            bottomSheet.findViewById(R.id.poi_card_header).setOnClickListener(v -> {
                if (unlocked) startActivity(PoisnewDetailActivity.newInstance(requireContext(), cardPoi.getId()).putExtra("mapCall", true));
                else onLockedPoiClicked(cardPoi);
            });
            // Audio is offered only when unlocked and the POI has audio media; the file is chosen
            // by the app's current language code.
            MediaFileModel audio = !unlocked || cardPoi.getAudioMedia() == null ? null : cardPoi.getAudioMedia().getFile(LanguageSetting.getLanguage(getContext()).getLanguage());
            if (audio != null) {
                audioController = new AudioController(bottomSheetPlayer, "MapPoiCard");
                audioController.loadAudio(audio, autoplayAudio);
            }
        });
        // The sheet expands at once; with the default isPoiUnlocked the answer has already run by
        // now, while a subclass answering later fills in the header and audio afterwards.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /** Answers on the main thread whether the card may give the POI's paid content (detail, audio guide); maps of unlocked routes and games answer yes. */
    protected void isPoiUnlocked(PoiModel2 poi, OnItemPurchaseStateAvailableListener listener) {
        // Answers synchronously with true, so by default every POI opens its detail and plays its
        // audio.
        listener.onItemPurchaseStateAvailable(true);
    }

    /** A tap on the card of a POI that {@link #isPoiUnlocked} keeps locked. */
    protected void onLockedPoiClicked(PoiModel2 poi) { }

    /** Called when the POI card gets closed (close button or swiped away). */
    public void onPoiCardClose() {
        // Runs from the sheet callback on every hide, as well as from any direct caller.
        stopAudio();
    }

    private void stopAudio() {
        if (audioController != null) {
            // The controller is released and the field nulled, so repeated calls do nothing.
            audioController.onDestroy();
            audioController = null;
        }
    }

    /* MAP LIFECYCLE */

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
        // Paired with the removal in onStop; a host that is not a BaseActivity never delivers
        // fixes, so lastLocation stays null.
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).addLocationListener(userLocationCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause and stop reach the MapView before super, the reverse of start and resume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).removeLocationListener(userLocationCallback);
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // These can run when no view exists, hence the null check that the other lifecycle methods
        // do not have.
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Audio is released before the map view is destroyed with the fragment's view.
        stopAudio();
        mapView.onDestroy();
        super.onDestroyView();
    }
}
