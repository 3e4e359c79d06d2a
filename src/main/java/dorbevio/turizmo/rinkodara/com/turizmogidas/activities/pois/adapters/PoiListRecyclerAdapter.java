/*
 * Shows points of interest as cards, and the whole list is replaced through setPoiList. Each card
 * gets a Glide thumbnail, a distance formatted by PrettyDistance, an HTML-rendered name, a
 * category name cut to 22 characters and a lock icon. The lock state comes asynchronously from
 * PoisViewModel.isPoiUnlocked. Taps on a card are passed to PoisViewModel.onPoiClickedInList. The
 * constructor casts its Activity to AppCompatActivity, so callers must pass one.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.ChooseTravelDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoiListRecyclerAdapter extends RecyclerView.Adapter<PoiListRecyclerAdapter.PoiViewHolder>{

    private static final String TAG = PoiListRecyclerAdapter.class.getSimpleName();
    /**
     * Kept as an AppCompatActivity, so Glide can be scoped to it and dialogs can be shown through
     * its fragment managers.
     */
    private AppCompatActivity activity;

    /**
     * The list starts out empty, so getItemCount returns 0 until setPoiList is called.
     */
    private List<PoiModel2> pois = new ArrayList<>();
    private final PrettyDistance prettyDist;
    private final PoisViewModel viewModel;

    /**
     * The given reference is stored as is, and notifyDataSetChanged rebinds every visible card. A
     * null list would make getItemCount throw on the next layout.
     */
    public void setPoiList(List<PoiModel2> pois) {
        this.pois = pois;
        notifyDataSetChanged();
    }



    /**
     * @param activity Activity this list belongs to
     */
    public PoiListRecyclerAdapter(Activity activity, PoisViewModel model) {
        Log.d(TAG,"PoiListRecyclerAdapter()");
        // This cast throws ClassCastException for any Activity that is not an AppCompatActivity.
        this.activity = (AppCompatActivity) activity;
        this.viewModel = model;

        prettyDist = new PrettyDistance();
        // The strong open and close tags are handed to prettyDist, which bind uses through get().
        prettyDist.setNumberTag("<strong>","</strong>");
    }



    @NonNull
    @Override
    public PoiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating from the parent's context with attachToRoot false lets RecyclerView attach the
        // card itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_card_layout, parent, false);
        return new PoiViewHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull PoiViewHolder holder, int position) {
        // All field filling is done in the holder, which reads the item at this position from
        // pois.
        holder.bind(position);
    }



    @Override
    public int getItemCount() {
        return pois.size();
    }



    class PoiViewHolder extends RecyclerView.ViewHolder{
        private ImageView xmlPoliFoto;
        private TextView xmlPoiName;
        private ImageView xmlAddToTrip;
        private TextView xmlDistanceToUser;
        private TextView xmlPoiCategory;
        private final ImageView poiLockedStatusIcon;



        PoiViewHolder(@NonNull View itemView) {
            super(itemView);
            xmlPoliFoto = itemView.findViewById(R.id.poi_img);
            xmlPoiName = itemView.findViewById(R.id.poi_name);
            xmlAddToTrip = itemView.findViewById(R.id.add_to_fav_icon);
            xmlDistanceToUser = itemView.findViewById(R.id.distance_to_user);
            xmlPoiCategory  = itemView.findViewById(R.id.poi_category);
            poiLockedStatusIcon = itemView.findViewById(R.id.poiLockedStatusIcon);

            itemView.setOnClickListener(v -> {
                Log.d(TAG, "Paspaustas adapteris: " + getAdapterPosition());
                // The position is read at click time so the current item is used after rows move
                // or are recycled; a row whose position is pending after the list was replaced is skipped.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                PoiModel2 pm = pois.get(getAdapterPosition());
                viewModel.onPoiClickedInList(pm);
            });
        }


        private void bind(int position){
            Log.d(TAG, "bind()");
            PoiModel2 currentPoiModel = pois.get(position);

            // When there is no thumb media, the URL stays empty. Glide is still called, so it
            // replaces any image request left on the recycled ImageView and shows the placeholder.
            String thumbUrl = "";
            if (currentPoiModel.getThumbMedia() != null) {
                thumbUrl = currentPoiModel.getThumbMedia().getAnyUrl();
            }
            Glide.with(activity).
                    load(thumbUrl).
                    placeholder(R.drawable.no_photo).
                    into(xmlPoliFoto);


            // -1 means the distance is unknown; the text is then cleared, so a recycled card does
            // not keep the previous POI's distance.
            if (currentPoiModel.getDistanceToUser() != -1) {
                String prettyDistance = prettyDist.get(currentPoiModel.getDistanceToUser());
                xmlDistanceToUser.setText(prettyDistance);
            } else xmlDistanceToUser.setText("");

            // Names can carry HTML markup, so Html.fromHtml renders them instead of showing raw
            // tags.
            xmlPoiName.setText(Html.fromHtml(currentPoiModel.getName()));
            // The category name is shortened by Utils.restrictStringLength to a limit of 22.
            xmlPoiCategory.setText(Utils.restrictStringLength(currentPoiModel.getCatName(), 22));

            setupLockedStatusIcon(currentPoiModel);
        }

        private void setupLockedStatusIcon(PoiModel2 currentPoiModel) {
            // The result can arrive from another thread, so the view change is posted to the
            // icon's message queue. An unlocked POI makes the icon INVISIBLE rather than GONE, so
            // the card layout keeps its space.
            viewModel.isPoiUnlocked(currentPoiModel, unlocked -> poiLockedStatusIcon.post(() -> {
                if(unlocked) {
                    poiLockedStatusIcon.setVisibility(View.INVISIBLE);
                } else {
                    poiLockedStatusIcon.setImageResource(R.drawable.locked);
                    poiLockedStatusIcon.setVisibility(View.VISIBLE);
                }
            }));
        }


        /**
         * When the user is not logged in, a click shows the social register dialog and stops
         * there. Otherwise the tapped POI's id goes to ChooseTravelDialogFragment, whose callbacks
         * do nothing here. The POI is read at click time via getAdapterPosition.
         */
        private View.OnClickListener addToMytripListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int poiId = pois.get(getAdapterPosition()).getId();
                Log.d(TAG, "onHover  POI: " + poiId);
                if(!App.user.isLoggedIn()){
                    SocialRegisterDialogFragment dialogFragment = new SocialRegisterDialogFragment();
                    dialogFragment.show(activity.getSupportFragmentManager(), "SocialRegisterDialogFragment");
                    return;
                }

                ChooseTravelDialogFragment.addToMytripsCallback callback = new ChooseTravelDialogFragment.addToMytripsCallback() {
                    @Override
                    public void addedToSomeTrips() {
                    }

                    @Override
                    public void removedFromAll() {
                    }
                };
                ChooseTravelDialogFragment dialogFragment = ChooseTravelDialogFragment.newInstance(poiId, callback);
                dialogFragment.show(activity.getFragmentManager(), "ChooseTravelDialogFragment");
            }
        };

        /**
         * The heart-minus icon means the POI is already in the user's trips, and heart-add means
         * it is not.
         */
        private void setAddToMytripsIconState(boolean isCurrentPoiInMytrips) {
            Log.d(TAG, "setAddToMytripsIconState(): "+isCurrentPoiInMytrips);
            if (isCurrentPoiInMytrips){
                xmlAddToTrip.setImageResource(R.drawable.heartminus_obj);
            }else{
                xmlAddToTrip.setImageResource(R.drawable.heart_add_obj);
            }

        }




    }



}
