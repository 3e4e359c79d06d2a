/*
 * Shows a list of routes as cards, each with a photo, name, duration, distance with a travel-type
 * icon, thumb rating and lock status. setDataList must be called before the RecyclerView asks for
 * items, because getItemCount and onBindViewHolder read dataList directly. Tapping a card sets
 * that route's id as active on a RoutesViewModel obtained with the activity as owner, so the
 * activity and anything else sharing that ViewModel see the choice. Lock status is handled by
 * LockableItemLockStatusDisplayer, backed by the one UnlockedRoutesRepo made in the constructor.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.LockableItemLockStatusDisplayer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class RouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = RouteListAdapter.class.getSimpleName();
    private AppCompatImageView xml_time_icon;

    private List<RouteModel> dataList;
    private BaseActivity activity;
    /**
     * Fetched once in the constructor with the activity as owner, so it is the same instance the
     * activity gets for RoutesViewModel.
     */
    private final RoutesViewModel viewModel;
    private final PrettyTime prettyTime;
    private final UnlockedItemsRepo unlockedRoutes;


    public RouteListAdapter(BaseActivity activity) {
        this.activity = activity;

        RoutesViewModel.Factory factory = new RoutesViewModel.Factory(activity.getApplication());
        viewModel = new ViewModelProvider(activity, factory).get(RoutesViewModel.class);

        this.prettyTime = new PrettyTime();
        // Built once from the application context and shared by every card's lock-status
        // displayer.
        this.unlockedRoutes = new UnlockedRoutesRepo(activity.getApplicationContext());
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller has to notify
     * after setting a new list.
     */
    public void setDataList(List<RouteModel> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.route_list_card, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RouteModel route = dataList.get(position);
        ((ItemViewHolder) holder).bind(route);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * holds each inflated item view
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView xml_image;
        private TextView xml_name;
        private LinearLayout xml_distance_block;
        private TextView xml_distance_text;
        private AppCompatImageView xml_travelType_icon;
        private LinearLayout xml_duration_block;
        private TextView xml_duration_label;
        private LinearLayout xml_thumb_block;
        private TextView xml_thumb_label;
        private ImageView xml_thumb_icon;
        private TextView routeUnlockedStatusText;
        private ImageView routeUnlockedStatusIcon;
        private TextView distanceValue;
        private LinearLayout xml_details_block;
        private View cardView;

        private ItemViewHolder(View itemView) {
            super(itemView);

            cardView = itemView;
            xml_image = cardView.findViewById(R.id.audio_guide_image);
            xml_name = cardView.findViewById(R.id.audio_guide_text);
            xml_distance_block = cardView.findViewById(R.id.distance_block);
            xml_distance_text = cardView.findViewById(R.id.distance_label);
            xml_travelType_icon = cardView.findViewById(R.id.travel_type_icon);
            xml_duration_block = cardView.findViewById(R.id.duration_block);
            xml_duration_label = cardView.findViewById(R.id.duration_label);
            xml_thumb_block = cardView.findViewById(R.id.thumb_block);
            xml_thumb_label = cardView.findViewById(R.id.thumb_label);
            xml_thumb_icon = cardView.findViewById(R.id.thumb_icon);
            routeUnlockedStatusText = cardView.findViewById(R.id.unlockedStatusText);
            routeUnlockedStatusIcon = cardView.findViewById(R.id.unlockedStatusIcon);
            xml_details_block = cardView.findViewById(R.id.route_details);

            cardView.setOnClickListener(v -> {
                // NO_POSITION means the holder is no longer tied to an item, for example while it
                // is being removed, so there is no route to pick.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                int routeId = dataList.get(getAdapterPosition()).getId();
                viewModel.setActiveRouteId(routeId);
            });
        }

        public void bind(RouteModel route) {
            //set image
            if (route.getPhotosMedia() != null && route.getPhotosMedia().size() > 0) {
                // Only the first photo is shown.
                Glide.with(activity).load(route.getPhotosMedia().get(0).getAnyUrl()).into(xml_image);
            } else {
                Glide.with(activity).load(R.drawable.no_photo).into(xml_image);
            }

            // set name
            xml_name.setText(route.getName());

            //duration
            if (route.getDuration() > 0) {
                xml_duration_block.setVisibility(View.VISIBLE);
                xml_duration_label.setText(prettyTime.getDurationString(route.getDuration()));
            } else {
                xml_duration_block.setVisibility(View.GONE);
            }

            //distance
            if (route.getDistance() > 0) {
                xml_distance_block.setVisibility(View.VISIBLE);
                xml_distance_text.setText(Utils.formatDistance(route.getDistance()));
                xml_travelType_icon.setImageResource(Utils.getTravelTypeDrawableId(route.getTravelType()));
            } else {
                xml_distance_block.setVisibility(View.GONE);
            }

            //thumb
            if (route.getThumbRate() == 0) {
                xml_thumb_block.setVisibility(View.GONE);
            } else {
                xml_thumb_block.setVisibility(View.VISIBLE);
                xml_thumb_label.setText(String.valueOf(route.getThumbRate()));

                if (route.getThumbRate() > 0) {
                    xml_thumb_icon.setVisibility(View.VISIBLE);
                    xml_thumb_icon.setImageResource(R.drawable.ic_like);
                } else {
                    xml_thumb_icon.setVisibility(View.GONE);
                }
            }
            // A new displayer is made on each bind; it writes this card's lock text and icon from
            // the repo's state.
            new LockableItemLockStatusDisplayer(routeUnlockedStatusText, routeUnlockedStatusIcon, unlockedRoutes).display(route);
        }
    }
}
