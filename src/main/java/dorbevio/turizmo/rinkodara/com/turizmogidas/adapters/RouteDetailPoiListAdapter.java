/*
 * Shows the points of interest of one route as cards in a RecyclerView, each with an image, name,
 * position number, distance to the user, category and lock icon. On each bind,
 * ItemUnlockedDeterminer is asked, with the POI id and all routes, whether the POI is unlocked. A
 * locked answer shows the lock icon and records the id in lockedPoiIds. A card tap reads that set:
 * a recorded id opens LockedRoutesDialog, and any other id goes to the RoutesViewModel scoped to
 * the activity. A tap therefore counts as locked only after the determiner has answered for that
 * POI.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.ChooseTravelDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.LockedRoutesDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ItemUnlockedDeterminer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RouteDetailPoiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = RouteDetailPoiListAdapter.class.getSimpleName();
    /**
     * Formats distances for the cards; the constructor sets it to wrap the numeric part of its
     * output in strong tags.
     */
    private final PrettyDistance prettyDist;

    /**
     * Holds the ids the determiner has reported as locked. Ids are added in
     * setPoiLockedStatusIconVisibility and never removed in this class, so a POI reported once
     * stays locked for taps while the adapter lives.
     */
    private Set<Integer> lockedPoiIds = new HashSet<>();

    private List<PoiModel2> poiList;

    /**
     * Passed with each POI id to the determiner when a card is bound.
     */
    private List<RouteModel> allRoutes;
    private BaseActivity activity;
    private ItemUnlockedDeterminer itemUnlockedDeterminer;


    /**
     * The rows come from the route's POI list, read here. The activity is kept for image loading,
     * dialogs, the lock checks and the shared ViewModel.
     */
    public RouteDetailPoiListAdapter(RouteModel routeData, List<RouteModel> allRoutes, BaseActivity activity) {
        this.poiList = routeData.getPoiList();
        this.allRoutes = allRoutes;
        this.activity = activity;
        // One determiner and one repo are built per adapter and reused for every bind.
        this.itemUnlockedDeterminer = new ItemUnlockedDeterminer(this.activity, new UnlockedRoutesRepo(this.activity));

        prettyDist = new PrettyDistance();
        prettyDist.setNumberTag("<strong>", "</strong>");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.poi_card_layout, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        PoiModel2 poi = poiList.get(position);
        ((ItemViewHolder) holder).bind(poi);
    }

    @Override
    public int getItemCount() {
        return poiList.size();
    }


    /**
     * holds each inflated item view
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView xmlPoiImg;
        private TextView xmlPoiName;
        private TextView xmlPoiPositionNr;
        private ImageView xmlAddToTrip;
        private TextView xmlDistanceToUser;
        private TextView xmlPoiCategory;
        private ImageView poiLockedStatusIcon;

        private ItemViewHolder(View itemView) {
            super(itemView);
            xmlPoiImg = itemView.findViewById(R.id.poi_img);
            xmlPoiName = itemView.findViewById(R.id.poi_name);
            xmlPoiPositionNr = itemView.findViewById(R.id.route_poi_position);
            xmlAddToTrip = itemView.findViewById(R.id.add_to_fav_icon);
            xmlDistanceToUser = itemView.findViewById(R.id.distance_to_user);
            xmlPoiCategory = itemView.findViewById(R.id.poi_category);
            poiLockedStatusIcon = itemView.findViewById(R.id.poiLockedStatusIcon);

            // The position is read at tap time, so the id belongs to the item this holder shows
            // now, not the one it showed when it was created.
            itemView.setOnClickListener(view -> {
                Integer poiId = poiList.get(getAdapterPosition()).getId();
                if (RouteDetailPoiListAdapter.this.lockedPoiIds.contains(poiId)) {
                    showLockedRoutesDialog(poiId);
                } else {
                    // The ViewModel is fetched with the activity as owner, so this is the same
                    // instance the activity uses; setting the id there makes the chosen POI
                    // visible to everything sharing it.
                    RoutesViewModel.Factory factory = new RoutesViewModel.Factory(activity.getApplication());
                    RoutesViewModel viewModel = new ViewModelProvider(RouteDetailPoiListAdapter.this.activity, factory).get(RoutesViewModel.class);
                    viewModel.setActiveRoutePoiId(poiId);
                }
            });
        }

        /**
         * Handles the add-to-trip tap; a user who is not logged in gets only the social sign-up
         * dialog, and the method returns.
         */
        private View.OnClickListener addToMytripListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int poiId = poiList.get(getAdapterPosition()).getId();
                Log.d(TAG, "onHover  POI: " + poiId);

                if (!App.user.isLoggedIn()) {
                    SocialRegisterDialogFragment signUpFragment = new SocialRegisterDialogFragment();
                    signUpFragment.show(activity.getSupportFragmentManager(), "SocialRegisterDialogFragment");
                    return;
                }
                Log.d(TAG, "onOptionsItemSelected -> adding to favorites. SKAITAU KELIONES");
                // The dialog's callback flips the heart icon: added to at least one trip shows the
                // remove icon, and removed from all trips shows the add icon.
                ChooseTravelDialogFragment dialog = ChooseTravelDialogFragment.newInstance(poiId, new ChooseTravelDialogFragment.addToMytripsCallback() {
                    @Override
                    public void addedToSomeTrips() {
                        Log.d(TAG, "addedToSomeTrips()");
                        setAddToMytripsIconState(true);
                    }

                    @Override
                    public void removedFromAll() {
                        Log.d(TAG, "removedFromAll()");
                        setAddToMytripsIconState(false);
                    }
                });

                FragmentManager fm = activity.getFragmentManager();
                dialog.show(fm, "ChooseTravelDialogFragment");
            }
        };

        /**
         * true selects the minus-heart drawable, false the add-heart drawable.
         */
        private void setAddToMytripsIconState(boolean added) {
            if (added) xmlAddToTrip.setImageResource(R.drawable.heartminus_obj);
            else xmlAddToTrip.setImageResource(R.drawable.heart_add_obj);
        }

        private void setPoiLockedStatusIconVisibility(final PoiModel2 poi) {
            // Each answer sets the icon's visibility, which overwrites whatever a recycled holder
            // showed for its previous POI.
            RouteDetailPoiListAdapter.this.itemUnlockedDeterminer.determine(poi.getId(),
                    RouteDetailPoiListAdapter.this.allRoutes, isUnlocked -> {
                        if (isUnlocked) {
                            poiLockedStatusIcon.setVisibility(View.GONE);
                        } else {
                            lockedPoiIds.add(poi.getId());
                            poiLockedStatusIcon.setImageResource(R.drawable.locked);
                            poiLockedStatusIcon.setVisibility(View.VISIBLE);
                        }
                    });
        }

        private void bind(PoiModel2 poi) {

            Log.d(TAG, "Bind() poiId: " + poi.getId());

            // A sequence of 3 shows "3"; a sequence of 0 or less hides the number view entirely.
            if (poi.getSequenceInList() > 0) {
                xmlPoiPositionNr.setVisibility(View.VISIBLE);
                xmlPoiPositionNr.setText(String.valueOf(poi.getSequenceInList()));
            } else {
                xmlPoiPositionNr.setVisibility(View.GONE);
            }

            // Both branches load into xmlPoiImg, so the picture of a recycled holder's previous
            // POI is replaced.
            if (poi.getThumbMedia() != null) {
                Glide.with(activity).load(poi.getThumbMedia().getAnyUrl()).into(xmlPoiImg);
            } else {
                // set no photo placeholder
                Glide.with(activity).load(R.drawable.no_photo).into(xmlPoiImg);
            }

            // Names go through Html.fromHtml, so markup inside a name is rendered rather than
            // shown as text.
            xmlPoiName.setText(Html.fromHtml(poi.getName()));

            // -1 marks an unknown distance; the text is then cleared.
            if (poi.getDistanceToUser() != -1) {
                xmlDistanceToUser.setText(prettyDist.get(poi.getDistanceToUser()));
            } else {
                xmlDistanceToUser.setText(null);
            }

            xmlPoiCategory.setText(poi.getCatName());

            // Called after the other fields are set; the lock state arrives through the
            // determiner's callback.
            setPoiLockedStatusIconVisibility(poi);
        }
    }
    
    /**
     * Passes the POI id to LockedRoutesDialog in its arguments under EXTRA_POI_ID, then shows the
     * dialog on the activity's support fragment manager with no tag.
     */
    private void showLockedRoutesDialog(int poiId) {
        DialogFragment dialog = new LockedRoutesDialog();
        Bundle dialogArgs = new Bundle();
        dialogArgs.putInt(LockedRoutesDialog.EXTRA_POI_ID, poiId);
        dialog.setArguments(dialogArgs);
        dialog.show(activity.getSupportFragmentManager(), null);
    }
}
