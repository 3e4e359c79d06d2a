/*
 * Lists the user's trips in a dialog, each with a name and a checkbox showing whether the POI
 * given at construction is in that trip. Tapping the checkbox, or the name, which forwards the tap
 * to the checkbox, adds the POI to that trip or removes it. The change is made directly on the
 * MyTripModelFire object in the list. Nothing is saved here, so whoever holds those objects sees
 * the edits. updateData swaps the list and redraws all rows.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.ArrayList;
import java.util.List;

public class TravelSelectDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CUSTOM = 1;
    private static final int DEFAULT = 2;
    private static final String TAG = "TravelSelectDialogAd.";
    private final int poiId;

    private List<MyTripModelFire> tripList;


    /**
     * The list must not be null, because it is iterated here to log each trip's POI ids.
     */
    public TravelSelectDialogAdapter(int poiId, List<MyTripModelFire> theTripList) {
        Log.d(TAG, "TravelSelectDialogAdapter() for poiId: " + poiId);
        tripList = theTripList;
        this.poiId = poiId;

        for (MyTripModelFire trip : theTripList) {
            Log.d(TAG, "tripId: " + trip.getId() + " with pois: " + trip.getPoiListIds());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mytrips_add_dialog_trip_list_item, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        MyTripModelFire oneTrip = tripList.get(position);
        ((ItemViewHolder) holder).bind(oneTrip);
    }

    @Override
    public int getItemCount() {
        return tripList.size();
    }

    /**
     * Replaces the list reference, then redraws every row so the checkboxes match the new trips.
     */
    public void updateData(ArrayList<MyTripModelFire> resultList) {
        Log.d(TAG, "updateData()");
        tripList = resultList;
        notifyDataSetChanged();
    }

    /**
     * holds each inflated item view
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.newTripNameInput);
            checkBox = itemView.findViewById(R.id.newTripNameCheckbox);
            checkBox.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                MyTripModelFire trip = tripList.get(position);
                Log.d(TAG, "onHover() tripId: " + trip.getId() + ", tripName:" + trip.getName() + ", poiId: " + poiId);
                // The branch follows the trip model, not the checkbox's new checked state. Because
                // bind sets the checkbox from the same model, the two stay in step.
                if (trip.isPoiInTrip(poiId)) {
                    Log.d(TAG, "Yra jau kelionej");
                    trip.removePoi(poiId);
                } else {
                    Log.d(TAG, "Nera kelionej");
                    trip.addPoi(poiId);
                }
            });

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick runs the checkbox's own toggle and its listener above, so
                    // tapping the name acts exactly like tapping the box.
                    checkBox.performClick();
                }
            });
        }

        public void bind(MyTripModelFire oneTrip) {
            // A null name shows no text.
            if (oneTrip.getName() != null) {
                this.name.setText(Html.fromHtml(oneTrip.getName()));
            } else {
                this.name.setText(null);
            }
            // Set from the model on every bind, so a recycled holder shows this trip's membership
            // rather than that of the trip it showed before.
            checkBox.setChecked(
                    oneTrip.isPoiInTrip(poiId)
            );
        }
    }

}
