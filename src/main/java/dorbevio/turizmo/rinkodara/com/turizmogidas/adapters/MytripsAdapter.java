/*
 * Shows the user's saved trips as cards with the trip name, point-of-interest count and a
 * thumbnail. Tapping a card opens the trip detail screen for that trip. The list is given at
 * construction and can be replaced whole by updateData, which rebinds every row. Clicks look up
 * the trip by the holder's current adapter position, so they always read whichever list was set
 * last.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.mytrips.MytripDetailActivity;

import java.util.ArrayList;

public class MytripsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * List order is display order; updateData replaces the list rather than editing it.
     */
    private ArrayList<MyTripModelFire> dataList;
    private Context context;

    public MytripsAdapter(ArrayList<MyTripModelFire> dataList, Context context) {
        Log.d(TAG, "MytripsAdapter()");
        this.dataList = dataList;
        this.context = context;  // be careful we can have here the actvity context (memory leaks etc)
    }

    /**
     * Swaps the reference and calls notifyDataSetChanged, so all visible rows are rebound with no
     * per-item change animations.
     */
    public void updateData(ArrayList<MyTripModelFire> newList) {
        Log.d(TAG, "updateData()");
        dataList = newList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflation uses the parent's context, while image loading, strings and navigation use the
        // stored context.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mytrips_list_item, viewGroup, false);
        return new ItemViewHolder(view);
    }

    // Binds content of viewholder based on the
    // adapter position (i)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        MyTripModelFire currItem = dataList.get(i);
        ((ItemViewHolder)viewHolder).bind(currItem);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    //////////////////////////////////////////////////////////////////////
    private class ItemViewHolder extends RecyclerView.ViewHolder  {

        private View card;
        private TextView route_name;
        private TextView objects_count;
        private ImageView collage_view;
        private ImageView editName;
        private ImageView deleteImg;


        private ItemViewHolder(@NonNull View v) {
            super(v);
            // card is the root view, so the whole card is the click target.
            card = v;
            route_name = itemView.findViewById(R.id.route_name);
            objects_count = itemView.findViewById(R.id.objects_count);
            collage_view = itemView.findViewById(R.id.collage_view);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read at click time from the current list, so it stays correct
                    // after updateData or view recycling.
                    String nowUserTripId = dataList.get(getAdapterPosition()).getId();
                    Log.d(TAG, "onHover() id: " + nowUserTripId);

                    // The trip id goes in as a string extra under the key trip_id_app.
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is
                    // not an activity.
                    Intent intent =  new Intent(context, MytripDetailActivity.class);
                    intent.putExtra("trip_id_app", nowUserTripId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }

        private void bind(MyTripModelFire tripModel) {
            route_name.setText(tripModel.getName());
            // The resource label is followed by ": " and the count. For example, a count of 3
            // gives "<label>: 3".
            objects_count.setText(context.getString(R.string.mytrips_object_quantity) + ": " + tripModel.getPoiCount());
            // Without a thumbnail the no_photo drawable is loaded explicitly, which also clears an
            // image left from a recycled card.
            if(tripModel.getThumbMedia() != null){
                Glide.with(context)
                        .load(tripModel.getThumbMedia().getAnyUrl())
                        .into(collage_view);
            }else{
                Glide.with(context)
                        .load(R.drawable.no_photo)
                        .into(collage_view);
            }
        }
    }

    /**
     * Log tag for this adapter's debug output.
     */
    private static final String TAG = "MytripsAdapter";
}
