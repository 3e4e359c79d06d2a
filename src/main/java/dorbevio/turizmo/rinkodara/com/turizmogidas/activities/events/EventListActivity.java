package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.HomeEventListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The event list; its menu opens the events map (EventsMapFragment) on top. A map marker with
 * several events brings back the list limited to those (eventsInPlace).
 */
public class EventListActivity extends BaseActivity {

    private static final String TAG = "EventListActivity";

    /** When set, the list shows only these events (the ones at one map place). */
    public List<EventModel> eventsInPlace;
    private EventListViewModel viewModel;
    private RecyclerView eventList;
    private View noEventsLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_list_act);
        setTitle(R.string.events_title);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        eventList = findViewById(R.id.event_list);
        eventList.setLayoutManager(new LinearLayoutManager(this));
        noEventsLabel = findViewById(R.id.noEventsLabel);

        viewModel = new ViewModelProvider(this).get(EventListViewModel.class);
        viewModel.getEvents().observe(this, events -> initiateEventList());
    }

    public void initiateEventList() {
        List<EventModel> events = eventsInPlace != null ? eventsInPlace : viewModel.getEvents().getValue();
        if (events == null) events = new ArrayList<>();
        eventList.setAdapter(new HomeEventListAdapter(this, events));
        noEventsLabel.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_events_map) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new EventsMapFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
