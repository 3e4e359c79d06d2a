/*
 * Displays the points of interest of one saved trip as reorderable cards. Each card shows a
 * thumbnail, name, position number, category and distance from the user's last known location.
 * Drag-and-drop uses the ItemTouchHelperAdapter hooks: onItemMove swaps ids in the trip's id list
 * and animates the move, and onMoveEnded saves the trip once the drag stops. A delete button
 * removes a point by position and saves at once. The trip and the location are swapped in through
 * update methods that rebind every row, and isItemMoving and isLocationUpdateNeeded expose the
 * drag state and whether a position has arrived.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.ItemTouchHelperAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.ItemTouchHelperViewHolder;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MyTripModelFire;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ConstVal;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.Collections;

public class MytripsDetailPoiListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Source of every row: the count comes from its id list and each row from getPoiBySequence.
     */
    private MyTripModelFire trip;
    private Context context;
    /**
     * The user's position. It stays null until updateLocation is called, and while null every
     * distance field is blank.
     */
    private Location location;
    /**
     * A single reusable target; bind overwrites its coordinates for each row instead of allocating
     * a new Location.
     */
    private Location targetLocation = new Location("Target");

    // True while the user is dragging an item
    private boolean isItemMoving = false;

    public MytripsDetailPoiListAdapter(MyTripModelFire trip, Context context) {
        Log.d(TAG, "MytripsDetailPoiListAdapter()");
        this.trip = trip;
        this.context = context;
    }

    /**
     * Rebinds all rows so every distance reflects the new position.
     */
    public void updateLocation(Location location) {
        this.location = location;
        notifyDataSetChanged();
    }

    public void updateData(MyTripModelFire newTrip) {
        this.trip = newTrip;

        notifyDataSetChanged();
    }

    public boolean isItemMoving() {
        return isItemMoving;
    }

    /**
     * True while no position has been supplied yet.
     */
    public boolean isLocationUpdateNeeded() {
        return location == null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate
                (R.layout.poi_card_layout, viewGroup, false);
        return new ItemViewHolder(view);
    }

    // Binds content of viewholder based on the
    // adapter position (i)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Out-of-range positions are logged and the holder is left unbound. For example, with 4
        // points only positions 0 to 3 are bound.
        if(i > trip.getPoiCount() - 1) {
            Log.e(TAG,"ERROR: no such position: " + i);
            return;
        }
        PoiModel2 currItem = trip.getPoiBySequence(i);
        ((ItemViewHolder)viewHolder).bind(currItem);
    }

    @Override
    public int getItemCount() {
        // A null trip yields zero rows.
        return trip == null ? 0 : trip.getPoiListIds().size();
    }

    //////////////////////////////////////////////////////////////////////
    // for drag drop :
    @Override
    public boolean onItemMove(int from, int to) {
        isItemMoving = true;
        Log.d(TAG, "onItemMove() from " + from + " to " + to);
        try{
            // Swaps the two ids in the trip's own list in place. Any exception, such as an
            // out-of-range index, is only logged, and the method still returns true.
            Collections.swap(trip.getPoiListIds(), from, to);
            notifyItemMoved(from, to);
        }catch (Exception e){
            Log.d(TAG, "error onItemMove" + e.getMessage());
        }
        return true;
    }

    @Override
    public void onMoveEnded() {
        Log.d(TAG,"onMoveEnded()");
        // The reordered trip is saved once here, after the drag, not on each swap.
        isItemMoving = false;
        trip.save();
    }

    //////////////////////////////////////////////////////////////////////
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_NORMAL = 1;
    private class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        private CardView xmlCard;
        private ImageView xmlPoliFoto;
        private TextView xmlPoiName;
        private TextView xmlDistanceToUser;
        private TextView xmlPoiPositionNr;
        private TextView xmlPoiCategory;
        private ImageView xmlDeleteButton;

        private ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            xmlCard = itemView.findViewById(R.id.card);
            xmlPoliFoto = itemView.findViewById(R.id.poi_img);
            xmlPoiName = itemView.findViewById(R.id.poi_name);
            xmlDistanceToUser = itemView.findViewById(R.id.distance_to_user);
            xmlPoiPositionNr = itemView.findViewById(R.id.route_poi_position);
            xmlPoiCategory = itemView.findViewById(R.id.poi_category);
            xmlDeleteButton = itemView.findViewById(R.id.delete_icon);

            itemView.setOnClickListener(v -> {
                // The position is read at click time, and the id is taken from getPoiList at that
                // position.
                Integer poiId = trip.getPoiList().get(getAdapterPosition()).getId();
                context.startActivity(PoisnewDetailActivity.newInstance(context, poiId));
            });

            // The delete icon is forced visible in this list.
            xmlDeleteButton.setVisibility(View.VISIBLE);
            xmlDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the point at the holder's current position and saves the trip
                    // immediately; this handler does not itself call any notify method on the
                    // adapter.
                    trip.removePoiByPosition(getAdapterPosition());
                    trip.save();
                    Toast.makeText(context, context.getString(R.string.mytrips_trip_updated),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        public void bind(PoiModel2 model) {

            String url = model.getThumbMedia() == null ? "" : model.getThumbMedia().getAnyUrl();

            // The no_photo placeholder is shown until the image loads.
            Glide
                    .with(context)
                    .load(url)
                    .placeholder(R.drawable.no_photo)
                    .into(xmlPoliFoto);
            xmlPoiName.setText(Html.fromHtml(model.getName()));

            // count position (sequence)
            int sequense = model.getSequenceInList();
            // Only positive sequence numbers are shown. For example, 3 shows "3", while 0 hides
            // the badge with GONE so it takes no space.
            if(sequense > 0) {
                xmlPoiPositionNr.setVisibility(View.VISIBLE);
                xmlPoiPositionNr.setText(String.valueOf(sequense));
            } else {
                xmlPoiPositionNr.setVisibility(View.GONE);
            }

            // distance to the user, if both positions are known
            if(location==null || model.getLat()==-1 || model.getLon()==-1) {
                // The text is cleared so a recycled card never shows an old distance.
                xmlDistanceToUser.setText("");
            } else {
                // distanceTo returns metres, which Utils.formatDistance turns into display text.
                targetLocation.setLatitude(model.getLat());
                targetLocation.setLongitude(model.getLon());
                float distance = location.distanceTo(targetLocation);
                xmlDistanceToUser.setText(Utils.formatDistance(distance));
            }

            // The category name is limited to ConstVal.poi_card_cat_max_length by
            // Utils.restrictStringLength before it is shown.
            String category = Utils.restrictStringLength(model.getCatName(),
                    ConstVal.poi_card_cat_max_length);
            xmlPoiCategory.setText(category);
        }

        //////////////////////////////////////////////////////////////////
        // for drag drop touch:
        @Override
        public void onItemSelected() {
            // Turns the card grey while it is picked up for dragging; onItemClear turns it back to
            // white.
            xmlCard.setCardBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            xmlCard.setCardBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Log tag for this adapter's debug and error output.
     */
    private static final String TAG = "MytripsDetailPoiListAdapter";
}
