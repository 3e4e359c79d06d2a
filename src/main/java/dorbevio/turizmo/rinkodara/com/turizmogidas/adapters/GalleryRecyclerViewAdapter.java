/*
 * Shows a grid or list of photo and video cards for a list of MediaModel items, each loaded
 * through Glide with a spinner placeholder. Each holder remembers its media and position at bind
 * time. A click uses them to open the right screen: images open MediaSliderActivity with the whole
 * list and that position. Videos open a 360 or a plain player activity by media id.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.MediaSliderActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.Test360VideoActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TestVideoActivityExo;

import java.util.List;

public class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;

    private List<MediaModel> list;
    private final boolean showSlider;

    /**
     * The list reference is stored as is, and a null list is allowed and shows no items.
     */
    public GalleryRecyclerViewAdapter(List<MediaModel> list, Context context, boolean showSlider){
        this.context = context;
        this.list = list;
        this.showSlider = showSlider;
    }
    private static String TAG = "GalleryRecyclerViewAdapter";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(context)
                .inflate(R.layout.gallery_fotovideo_item, parent, false);
        // Every created card gets a fixed corner radius of 50 pixels, as CardView takes the radius
        // in pixels.
        CardView cv = v.findViewById(R.id.card_view);

        //set corners rounded
        cv.setRadius(50f);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }


    /**
     * Handles clicks for both the image and the 360 button with the same onClick. Which screen
     * opens depends only on the stored media, not on which view was tapped.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView galleryImg;
        private Button button360;
        private MediaModel media;//keep media after bind for later
        private int position;

        private ItemViewHolder(View v){
            super(v);
            this.galleryImg = v.findViewById(R.id.galleryImg);
            this.button360 = v.findViewById(R.id.button360);
        }
        private void bind(MediaModel media, int position){
            Log.d(TAG, "bind()"+
                    " mediaType: "+media.getFile().getType() +
                    ", is360: "+media.is360());
            // Stored so onClick, which runs later, knows what was bound to this recycled holder.
            this.media = media;
            this.position = position;
            Glide.with(context)
                    .load(media.getAnyUrl())
                    .placeholder(R.drawable.spinner_placeholder)
                    .centerCrop()
                    .into(galleryImg);
            galleryImg.setOnClickListener(this);
            // Visibility is set in both branches because holders are reused. A holder that last
            // showed 360 media would otherwise keep its button.
            if (media.is360()) {
                button360.setVisibility(View.VISIBLE);
                button360.setOnClickListener(this);
            } else {
                button360.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick()");
            // Guards clicks that arrive before the first bind.
            if (this.media == null) {
                Log.e(TAG, "(media == null)");
                return;
            }
            Intent intent = null;
            int type = this.media.getFile().getType();

            // 1 - image, 2 - video
            switch (type) {
                case 1:
                    // The slider receives the full list and this item's index. Example: tapping
                    // the third card passes position 2.
                    intent = MediaSliderActivity.newInstance(context, list, position);
                    break;
                case 2:
                    // A 360 video goes to the 360 player and any other video to the ExoPlayer
                    // screen, both identified by media id.
                    if (this.media.is360()) {
                        intent = Test360VideoActivity.newInstance(context, this.media.getId());
                    } else {
                        intent = TestVideoActivityExo.newInstance(context, this.media.getId());
                    }
                    break;
            }
            // Any type other than 1 or 2 leaves the intent null, so the click does nothing.
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }
}
