/*
 * Shows images, given as strings and loaded through Glide, and lets the user toggle each one as
 * selected, which shows a blur overlay and an OK icon. Selection is kept in the selected set by
 * image string rather than by position. Two equal strings in the list therefore share one state,
 * and an image keeps its state across setDataList calls. getItemCount returns 0 while no list is
 * set, so the adapter can be attached before data arrives.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectedImagesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> dataList;
    private Context context;
    /**
     * Kept across setDataList calls; entries are added and removed only by taps.
     */
    private final Set<String> selected = new HashSet<>();

    public SelectedImagesRecyclerViewAdapter(Context context)
    {
        this.context = context;
    }

    public void setDataList(List<String> imageSet)
    {
        dataList = imageSet;
        // Redraws every row, and bind then reapplies each image's overlay from selected.
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_selected_imgs_item, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String imageUrl = dataList.get(position);
        ((ItemViewHolder) holder).bind(imageUrl);
    }

    @Override
    public int getItemCount() {
        if( dataList != null) {
            return dataList.size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * holds each inflated item view
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView selectedImage;
        private ImageView imgBlur;
        private RelativeLayout okIcon;

        private ItemViewHolder(View itemView) {
            super(itemView);

            selectedImage = itemView.findViewById(R.id.selectedImg);
            imgBlur = itemView.findViewById(R.id.imgBlur);
            okIcon = itemView.findViewById(R.id.okIcon);

            // The selection state is kept by image in selected, and bind sets the overlay from it,
            // so a recycled holder shows the state of the image it now holds.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay's visibility stands for the current state, which bind keeps in
                    // step with selected. A tap on an unselected image adds it, and a tap on a
                    // selected one removes it.
                    if(imgBlur.getVisibility() == View.INVISIBLE)
                    {
                        selected.add(dataList.get(getAdapterPosition()));
                        imgBlur.setVisibility(View.VISIBLE);
                        okIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        selected.remove(dataList.get(getAdapterPosition()));
                        okIcon.setVisibility(View.INVISIBLE);
                        imgBlur.setVisibility(View.INVISIBLE);
                    }
                }
            });

        }

        /**
         * Loads the image, then sets the blur and the OK icon together: visible for a selected
         * image, invisible otherwise.
         */
        private void bind(String image) {

            Glide.with(context).load(image).into(selectedImage);
            int overlay = selected.contains(image) ? View.VISIBLE : View.INVISIBLE;
            imgBlur.setVisibility(overlay);
            okIcon.setVisibility(overlay);

        }
    }

}
