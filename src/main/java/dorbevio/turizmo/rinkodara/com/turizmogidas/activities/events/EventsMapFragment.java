/*
 * Shows events on a map as one marker per distinct place, with each marker icon labelled by how
 * many events share that place. When the map is ready it observes the activity-scoped
 * EventListViewModel. Each emission clears the map, groups event ids by exact LatLng, and adds
 * markers whose snippet holds the comma-joined ids. A marker click reads the ids back from the
 * snippet: one id opens the detail screen, and several are matched against the latest stored list
 * and handed to the hosting EventListActivity.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;

import java.util.ArrayList;
import java.util.List;

public class EventsMapFragment extends BaseMapFragment {

    private static final String TAG = EventsMapFragment.class.getSimpleName();
    /**
     * Created in loadEventsToMap and reused by drawEventsCount, which resets the text size for
     * every icon it draws.
     */
    private TextPaint textPaint;
    private EventListViewModel viewModel;
    /**
     * Latest list emitted by the view model, used by showEventsInEventListActivity to turn marker
     * ids back into models.
     */
    private List<EventModel> events = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        View view = inflater.inflate(R.layout.new_map, container, false);

        Log.d(TAG, "Single pane, adding toolbars");
        View closeButton = view.findViewById(R.id.closeButton);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.findViewById(R.id.closeButton).setOnClickListener(v -> getActivity().onBackPressed());

        // Scoping the view model to the activity gives this fragment the same instance as anything
        // else in that activity requesting EventListViewModel.
        if(getActivity() != null){
            viewModel = new ViewModelProvider(getActivity()).get(EventListViewModel.class);
        }
        return view;
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        super.onMapReady(mapboxMap);
        Log.d(TAG, "onMapReady()");
        setDisplayCenterMeButton(true);
        loadEventsToMap();
    }

    private void loadEventsToMap() {
        Log.d(TAG, "loadEventsToMap()");
        // If no activity was attached during onCreateView, no events are loaded and the map stays
        // empty.
        if(viewModel == null){
            return;
        }
        textPaint = new TextPaint();
        textPaint.setColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        events = new ArrayList<>();
        // The observer replaces the events field with each emitted list, so marker clicks look up
        // ids in the latest data rather than the empty list above.
        viewModel.getEventsWithPlace().observe(getViewLifecycleOwner(), events -> {
            // Removes markers from any earlier list so locations are not drawn twice.
            mapboxMap.clear();
            this.events = events;
            // Group event ids by their place location, one marker per location
            List<Pair<LatLng, List<String>>> eventsByPlace = new ArrayList<>();
            // Events without a place location are skipped and get no marker. For example, three
            // events where two share a LatLng give two markers, labelled 2 and 1.
            for (EventModel event: events) {
                LatLng currentLocation = event.getPlaceLatLng();
                if(currentLocation != null){
                    boolean addedToLocation = false;
                    for (Pair<LatLng, List< String>> cPlace: eventsByPlace) {
                        // Matching uses exact LatLng equality, so coordinates that differ only
                        // slightly produce separate markers.
                        if(cPlace.first.equals(currentLocation)) {
                            cPlace.second.add(event.getId());
                            addedToLocation = true;
                            break;
                        }
                    }
                    if(!addedToLocation){
                        List<String> listForAdding = new ArrayList<>();
                        listForAdding.add(event.getId());
                        eventsByPlace.add(new Pair<>(currentLocation, listForAdding));
                    }
                }
            }

            for (Pair<LatLng, List<String>> place: eventsByPlace) {
                // The snippet is the only link from a marker back to its events, so ids must not
                // contain commas for the split in onMarkerClick to recover them.
                mapboxMap.addMarker(new MarkerOptions()
                        .position(place.first)
                        .icon(generateIcon(place.second))
                        .setSnippet(android.text.TextUtils.join(",", place.second)));
            }
            fitUserLocationAndDisplayedMarkersToScreen(null);
        });
    }


    private Icon generateIcon(List<String> eventIds) {
        // The default icon bitmap is copied as mutable, because a Canvas can only draw on a
        // mutable bitmap and the shared default must stay unlabelled.
        Bitmap bitmap = mIconManager.getDefaultIcon().getIcon(0).getBitmap();
        bitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        drawEventsCount(bitmap, eventIds.size(), canvas);
        return IconFactory.getInstance(getActivity()).fromBitmap(bitmap);
    }

    private void drawEventsCount(Bitmap bitmap, int eventCount, Canvas canvas) {
        // The text height is 30% of the icon height, so a 100 px icon gets 30 px digits.
        textPaint.setTextSize(bitmap.getHeight() * 0.3f);
        final String countText = eventCount +"";
        Rect bounds = new Rect();
        textPaint.getTextBounds(countText, 0, countText.length(), bounds);
        // Centres the text: a width of 100 and a bounds width of 20 give startX 40. drawText
        // treats y as the baseline, so (100 + 22) / 2 = 61 places the digits roughly mid-height.
        final float startX = (bitmap.getWidth() - bounds.width()) / 2.0f;
        final float startY = (bitmap.getHeight() + bounds.height()) / 2.0f;
        canvas.drawText(countText, startX, startY, textPaint);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.d(TAG, "onMarkerClick()");
        String[] eventIds = android.text.TextUtils.split(marker.getSnippet(), ",");
        if(eventIds.length == 1) {
            startActivity(EventDetailActivity.getInstance(getContext(), eventIds[0]));
        } else{
            showEventsInEventListActivity(eventIds);
        }
        // Returning true marks the click as handled by this fragment.
        return true;
    }

    private void showEventsInEventListActivity(String[] eventIds) {
        // The host must be an EventListActivity, or this cast throws.
        EventListActivity eventListActivity = (EventListActivity) getActivity();
        List<EventModel> eventsInPlace = new ArrayList<>();
        // Models are collected in the snippet's id order, and each id is matched against every
        // event in the stored list.
        for (String eventID: eventIds) {
            for (EventModel event: events) {
                if(eventID.equals(event.getId())){
                    eventsInPlace.add(event);
                }
            }
        }
        eventListActivity.eventsInPlace = eventsInPlace;
        // The map fragment is popped first, then the list is rebuilt from eventsInPlace.
        eventListActivity.getSupportFragmentManager().popBackStack();
        eventListActivity.initiateEventList();
    }

}
