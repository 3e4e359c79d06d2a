/*
 * Shows the user's trips in a list whose adapter marks the ones that hold one POI. A listener
 * registered with App.user in onCreateView keeps the list current, and onDestroyView removes it.
 * Each update replaces the trip list and rebuilds the set of trip ids that held the POI at that
 * moment. OK can add a new trip named from the text field before it dismisses. onDismiss compares
 * each trip's current membership with that set, saves only the trips that differ, and tells the
 * callback whether the POI ended up in any trip.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.TravelSelectDialogAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lets the user tick the trips that hold one POI, or name a new trip for it. On close the changed trips are saved and the callback
 * (if any) hears whether the POI is now in some trip or in none.
 */
public class ChooseTravelDialogFragment extends DialogFragment {
    private static final String TAG = "ChooseTravelDialog";
    private static final String BUNDLE_POI_ID = "poiId";

    /**
     * Only newInstance sets this field; it is not stored in the arguments. A fragment recreated by
     * the system therefore has no callback, and onDismiss skips reporting.
     */
    private addToMytripsCallback callback;
    private ArrayList<MyTripModelFire> trips = new ArrayList<>();
    /** Ids of the trips that held the POI as last stored, to save only the trips changed here. */
    private final Set<String> storedTripsWithPoi = new HashSet<>();
    /**
     * Read from the arguments in onCreateView; the update listener and onDismiss use it after
     * that.
     */
    private int poiId;

    public interface addToMytripsCallback {
        void addedToSomeTrips();

        void removedFromAll();
    }

    public static ChooseTravelDialogFragment newInstance(int poiId, addToMytripsCallback callback) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_POI_ID, poiId);
        ChooseTravelDialogFragment fragment = new ChooseTravelDialogFragment();
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mytrips_add_dialog, container, false);
        poiId = getArguments().getInt(BUNDLE_POI_ID);
        getDialog().setTitle(R.string.mytrips_choose_trips);

        // The adapter starts with the current, possibly empty, list and is refreshed through
        // updateData on each trip update.
        TravelSelectDialogAdapter adapter = new TravelSelectDialogAdapter(poiId, trips);
        RecyclerView tripList = rootView.findViewById(R.id.trip_list);
        tripList.setLayoutManager(new LinearLayoutManager(getActivity()));
        tripList.setAdapter(adapter);
        // TAG is the key this listener is stored under, so onDestroyView can remove exactly this
        // one.
        App.user.addTripUpdatesListener(TAG, updatedTrips -> {
            trips = new ArrayList<>(updatedTrips);
            storedTripsWithPoi.clear();
            for (MyTripModelFire trip : trips) {
                // Example: with trips A and B and the POI only in B, the set becomes {B}.
                if (trip.isPoiInTrip(poiId)) storedTripsWithPoi.add(trip.getId());
            }
            adapter.updateData(trips);
        });

        TextView newTripName = rootView.findViewById(R.id.new_trip_name);
        rootView.findViewById(R.id.ok_button).setOnClickListener(v -> {
            // A typed name makes a new trip holding the POI; onDismiss saves it with the others.
            if (newTripName.getText().toString().trim().length() > 0) {
                MyTripModelFire trip = MyTripModelFire.createTrip(App.user.getUserId());
                trip.setName(newTripName.getText().toString().trim());
                trip.addPoi(poiId);
                trips.add(trip);
            }
            dismiss();
        });
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        boolean inSomeTrip = false;
        // Loops over a copy, so any change to trips while trips are saved cannot disturb the loop.
        for (MyTripModelFire trip : new ArrayList<>(trips)) {
            boolean poiInTrip = trip.isPoiInTrip(poiId);
            // Three cases: ticked now but not stored, so it saves; unticked now but stored, so it
            // saves; unchanged, so nothing is written.
            if (poiInTrip != storedTripsWithPoi.contains(trip.getId())) trip.save();
            inSomeTrip |= poiInTrip;
        }
        // With no trips at all, inSomeTrip stays false and removedFromAll is reported.
        if (callback != null) {
            if (inSomeTrip) callback.addedToSomeTrips();
            else callback.removedFromAll();
        }
    }

    @Override
    public void onDestroyView() {
        App.user.removeTripUpdateListener(TAG);
        super.onDestroyView();
    }
}
