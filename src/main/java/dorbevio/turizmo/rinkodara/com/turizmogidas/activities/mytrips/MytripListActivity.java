package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.MytripsAdapter;

import java.util.ArrayList;

/**
 * The signed-in user's trips, kept current by the user's trip updates; a card opens the trip.
 */
public class MytripListActivity extends BaseActivity {

    private static final String TAG = "MytripListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytrip_list_act);
        setTitle(R.string.mytrips_title);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starts empty and is filled by the first trip update.
        MytripsAdapter adapter = new MytripsAdapter(new ArrayList<>(), this);
        RecyclerView tripList = findViewById(R.id.trip_list);
        tripList.setLayoutManager(new LinearLayoutManager(this));
        tripList.setAdapter(adapter);
        View noTripsLabel = findViewById(R.id.noTripsLabel);

        // Keyed by TAG and removed with the same key in onDestroy.
        App.user.addTripUpdatesListener(TAG, trips -> {
            // The adapter gets its own list, so a change to either list does not reach the other.
            adapter.updateData(new ArrayList<>(trips));
            // The label shows only when the user has no trips at all.
            noTripsLabel.setVisibility(trips.isEmpty() ? View.VISIBLE : View.GONE);
        });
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
        return false;
    }
}
