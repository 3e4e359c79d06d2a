/*
 * Builds a vertical list with one row per POI type. Each row has a title taken from the type key,
 * a "see all" label and a nested horizontal list of that type's categories, shown by
 * HomePoiCatListAdapter. Tapping the title or the label opens PoisnewActivity filtered by that
 * type, and tapping a category card opens it filtered by category. All of the per-row state,
 * meaning the filter, the click listener, the nested adapter and its layout manager, is rebuilt on
 * every bind.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.TypeModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewActivity;

import java.util.List;

public class HomeTypeListAdapter extends RecyclerView.Adapter<HomeTypeListAdapter.HomeViewHolder> {
    private static final String TAG = HomeTypeListAdapter.class.getSimpleName();
    private final List<TypeModel> types;
    private final Context context;

    public HomeTypeListAdapter(List<TypeModel> types, Context context) {
        // Calling size() here makes a null list fail at construction rather than during layout.
        Log.d(TAG, "HomeTypeListAdapter() type count " + types.size());
        this.types = types;
        this.context = context;
    }

    @NonNull
    @Override
    public HomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder()");
        View view = LayoutInflater.from(context).inflate(R.layout.home_cat_type_row, parent, false);
        return new HomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HomeViewHolder holder, int position) {
        // The shown title is resolved from the type's key through TypeModel.getTypeTitle, not read
        // from the model directly.
        holder.textViewCatName.setText(TypeModel.getTypeTitle(context, types.get(position).getKey()));
        // A fresh filter is built for each bind and captured by the lambda. A recycled row
        // therefore opens the type it currently shows.
        PoisnewFilter filter = new PoisnewFilter();
        filter.setType(types.get(position).getKey());
        View.OnClickListener goToPoisList = v -> {
            Log.d(TAG, "on Object type click");
            context.startActivity(PoisnewActivity.newInstance(context, filter));
        };
        // Both views share one listener, so the title and "see all" open exactly the same filtered
        // list.
        holder.textViewCatName.setOnClickListener(goToPoisList);
        holder.textSeeAllLabel.setOnClickListener(goToPoisList);

        // A new nested adapter and horizontal layout manager are set on every bind. This swaps in
        // the current type's categories when a row is reused for a different type.
        HomePoiCatListAdapter poiCatListAdapter = new HomePoiCatListAdapter(types.get(position).getPoiCats(), context);
        holder.recyclerViewHorizontal.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        holder.recyclerViewHorizontal.setAdapter(poiCatListAdapter);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * The holder only looks views up once. Listeners and nested adapters are attached in
     * onBindViewHolder because they depend on which type is bound.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewCatName;
        public TextView textSeeAllLabel;
        public RecyclerView recyclerViewHorizontal;
        public ConstraintLayout constraintContainer;

        public HomeViewHolder(View itemView) {
            super(itemView);
            constraintContainer = itemView.findViewById(R.id.headContainer);
            textViewCatName =  itemView.findViewById(R.id.catBlockTitle);
            textSeeAllLabel =  itemView.findViewById(R.id.seeAllLabel);
            recyclerViewHorizontal =  itemView.findViewById(R.id.categories_recycler_view);
        }
    }

}
