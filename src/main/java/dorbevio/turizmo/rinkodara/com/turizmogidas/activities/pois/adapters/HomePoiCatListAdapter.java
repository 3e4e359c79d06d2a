/*
 * Shows a horizontal strip of category cards, each with an HTML-cleaned name and a thumbnail
 * loaded by Glide. Tapping a card builds a PoisnewFilter for that category's id and starts
 * PoisnewActivity with it. Both binding and the click handler read items from the list passed to
 * the constructor, so position and item count always come from the same list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters;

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

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.CategoryModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class HomePoiCatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = HomePoiCatListAdapter.class.getSimpleName();
    private List<CategoryModel> dataList;
    private Context context;

    public HomePoiCatListAdapter(List<CategoryModel> dataList, Context context) {
        // Calling size() here makes a null list fail at construction rather than at the first
        // layout pass.
        Log.d(TAG, "HomePoiCatListAdapter() size:" + dataList.size());
        this.dataList = dataList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder()");
        // The view is inflated against the parent with attachToRoot false: the card gets the
        // parent's layout params, and RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.home_cat_card, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // RecyclerView only passes positions from 0 to getItemCount() - 1, and the count comes
        // from this same list.
        CategoryModel category = dataList.get(position);
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        viewHolder.category_name.setText(Utils.cleanHtmlString(category.getName()));
        // Glide replaces whatever request the recycled card's ImageView still had, and it shows
        // the placeholder until the new image loads.
        Glide.with(context).
                load(category.getThumbAnyUrl()).
                placeholder(R.drawable.no_photo).
                into(viewHolder.category_img);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        String TAG = ItemViewHolder.class.getSimpleName();
        ImageView category_img;
        TextView category_name;

        private ItemViewHolder(View itemView) {
            super(itemView);
            Log.d(TAG, "ItemViewHolder()");
            category_img = itemView.findViewById(R.id.category_img);
            category_name = itemView.findViewById(R.id.category_name);
            // The listener is set once per holder, and the category is looked up at click time.
            // This way a recycled card opens the item it currently shows, not the one it was
            // created for.
            itemView.setOnClickListener(v -> {
                int catId = dataList.get(getAdapterPosition()).getId();
                Log.d(TAG, "onHover(): " + catId);
                PoisnewFilter filter = new PoisnewFilter();
                filter.setCat(catId, true);
                Intent intent = PoisnewActivity.newInstance(context, filter);
                v.getContext().startActivity(intent);
            });
        }
    }
}
