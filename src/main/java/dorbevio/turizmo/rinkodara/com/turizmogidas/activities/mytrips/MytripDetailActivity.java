package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.ItemTouchHelperViewHolder;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.MytripsDetailPoiListAdapter;

/**
 * One trip (extra "trip_id_app", a String): its POIs in order with the distance to the user; rows
 * are reordered by drag and removed with their delete icon.
 */
public class MytripDetailActivity extends BaseActivity {

    private static final String TAG = "MytripDetailActivity";

    private String tripId;
    private RecyclerView poiList;
    private MytripsDetailPoiListAdapter adapter;

    /**
     * Updates before the first trip arrives are dropped, because the adapter is created only then;
     * the adapter also decides whether it wants them.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            if (adapter != null && adapter.isLocationUpdateNeeded()) adapter.updateLocation(location);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytrip_detail_act);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        poiList = findViewById(R.id.trip_poi_list);
        poiList.setLayoutManager(new LinearLayoutManager(this));

        tripId = getIntent().getStringExtra("trip_id_app");
        // Keyed by TAG and removed with the same key in onDestroy. Every update redraws the trip
        // whose id matches; when no trip matches, nothing changes.
        App.user.addTripUpdatesListener(TAG, trips -> {
            for (MyTripModelFire trip : trips) {
                if (trip.getId().equals(tripId)) showTrip(trip);
            }
        });
    }

    private void showTrip(MyTripModelFire trip) {
        getSupportActionBar().setTitle(trip.getName());
        // The first matching trip builds the adapter and attaches the drag helper once. Later
        // updates replace the data, except during a drag so the moved row is not reset under the
        // finger; an update skipped that way shows only when the next one arrives.
        if (adapter == null) {
            adapter = new MytripsDetailPoiListAdapter(trip, this);
            poiList.setAdapter(adapter);
            new ItemTouchHelper(dragCallback).attachToRecyclerView(poiList);
        } else if (!adapter.isItemMoving()) {
            adapter.updateData(trip);
        }
    }

    /**
     * Drag up and down only. The swipe directions are 0, so onSwiped is never called; rows are
     * removed through their delete icon instead.
     */
    private final ItemTouchHelper.SimpleCallback dragCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
            return adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
            }
            // Runs when the drag or its settle animation ends, after the row's look is restored,
            // so the adapter sees the final order.
            adapter.onMoveEnded();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Added in onStart and removed in onStop, so distances update only while the screen is
        // visible.
        addLocationListener(locationCallback);
        requestLocationUpdates(false);
    }

    @Override
    protected void onStop() {
        removeLocationListener(locationCallback);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        App.user.removeTripUpdateListener(TAG);
        super.onDestroy();
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }
}
