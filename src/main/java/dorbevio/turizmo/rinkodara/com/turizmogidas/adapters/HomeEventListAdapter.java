/*
 * Shows home-screen event cards from a list of EventModel, each with a Glide image, an optional
 * title and an optional formatted start date. Tapping a card opens EventDetailActivity for that
 * event's id. The click handler looks up the event by the holder's current adapter position, so it
 * stays correct after rebinding.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.EventModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.events.EventDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class HomeEventListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private final List<EventModel> eventList;

    private static final String TAG = HomeEventListAdapter.class.getSimpleName();

    public HomeEventListAdapter(Context context, List<EventModel> eventList) {
        Log.d(TAG, "HomeEventListAdapter()");
        this.context = context;
        // The list is held by reference and must be non-null, since getItemCount calls size() on
        // it.
        this.eventList = eventList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.home_event_card, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).bind(eventList.get(position));
    }

    @Override
    public int getItemCount() {
        return eventList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo;
        private TextView title;
        private TextView date;

        private ItemViewHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.photo);
            title = v.findViewById(R.id.title);
            date = v.findViewById(R.id.date);
            // The listener is set once per holder and reads the position at click time, so bind
            // never needs to replace it.
            v.setOnClickListener(view -> {
                String eventId = eventList.get(getAdapterPosition()).getId();
                context.startActivity(EventDetailActivity.getInstance(context, eventId));
            });
        }

        private void bind(EventModel event) {
            Log.d(TAG, "bind()");
            // no_photo shows while the image loads.
            Glide.with(context).load(event.getImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.no_photo)
                    .into(photo);
            // Both visibility branches are needed because holders are recycled. An empty name
            // hides the title instead of leaving an old one.
            if(!Utils.isEmpty(event.getName())) {
                title.setVisibility(View.VISIBLE);
                title.setText(event.getName());
            } else {
                title.setVisibility(View.GONE);
            }
            // Only events with a start date show the date row. The calendar is turned into display
            // text by Utils.calendarToNiceDate. Otherwise the view is hidden so a recycled holder
            // does not keep an earlier date.
            if (event.hasDateStart()) {
                Log.d(TAG, "getStartDate NOT EMPTY");
                String niceDate = Utils.calendarToNiceDate(
                        context, event.getStartDateCalendar()
                );
                date.setVisibility(View.VISIBLE);
                date.setText(niceDate);
            } else {
                Log.d(TAG, "getStartDate empty");
                date.setVisibility(View.GONE);
            }

        }
    }
}
