/*
 * Shows one event identified by the id string from getInstance. onCreate asks FirestoreHandler for
 * the event list, capped at EventListViewModel.EVENT_LIMIT, and scans it for a matching id. The
 * first match is shown; no match shows a not-found toast and closes the screen. showEvent fills in
 * the photo, the name, an optional start date and an optional place, whose text is the raw
 * coordinates and whose tap sends a geo: URI to whatever app handles it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.mapbox.mapboxsdk.geometry.LatLng;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.FirestoreHandler;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * One event: photo, name, start date and place (tapping the place opens it in a map app).
 */
public class EventDetailActivity extends BaseActivity {

    private static final String TAG = "EventDetailActivity";
    private static final String BUNDLE_EVENT_ID = "eventId";

    public static Intent getInstance(Context context, String eventId) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra(BUNDLE_EVENT_ID, eventId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_detail_act);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Safe to dereference here because the toolbar was installed as the action bar on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String eventId = getIntent().getStringExtra(BUNDLE_EVENT_ID);
        // Only events within the first EVENT_LIMIT results can be found; an id beyond them ends in
        // the not-found path.
        FirestoreHandler.getEventList(EventListViewModel.EVENT_LIMIT, list -> {
            // The answer may come after the activity is gone, in which case nothing is shown.
            if (isDestroyed()) return;
            for (EventModel event : list.getList()) {
                // A missing id extra is null, so equals never matches and the screen closes as not
                // found.
                if (event.getId().equals(eventId)) {
                    showEvent(event);
                    return;
                }
            }
            Toast.makeText(this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            finish();
        });
    }

    private void showEvent(EventModel event) {
        Glide.with(this).load(event.getImageUrl()).placeholder(R.drawable.no_photo).centerCrop()
                .into((ImageView) findViewById(R.id.event_photo));
        ((TextView) findViewById(R.id.event_name)).setText(event.getName());
        TextView date = findViewById(R.id.event_date);
        // The date row is hidden for events without a start date.
        date.setVisibility(event.hasDateStart() ? View.VISIBLE : View.GONE);
        if (event.hasDateStart()) date.setText(Utils.calendarToNiceDate(this, event.getStartDateCalendar()));
        TextView place = findViewById(R.id.event_place);
        LatLng latLng = event.getPlaceLatLng();
        // Without coordinates the place row is hidden and has no tap action.
        place.setVisibility(latLng != null ? View.VISIBLE : View.GONE);
        if (latLng != null) {
            place.setText(latLng.getLatitude() + ", " + latLng.getLongitude());
            place.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + latLng.getLatitude() + "," + latLng.getLongitude()))));
        }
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
