/*
 * Feeds a RecyclerView with route cards, each showing the route's thumbnail and cleaned name.
 * Tapping a card opens the route screen for that route's id. The list arrives through setDataList
 * after construction, and setDataList does not notify the view, so callers handle any refresh. The
 * context stored at construction is used for inflating, image loading and starting the activity.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class HomeRouteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be set before the RecyclerView asks for the item count, since getItemCount reads its
     * size directly; list order is display order.
     */
    private List<RouteModel> dataList;
    private Context context;

    public HomeRouteListAdapter(Context context) {
        Log.d(TAG, "HomeRouteListAdapter()");
        this.context = context;
    }

    public void setDataList(List<RouteModel> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself.
        View view = LayoutInflater.from(context).inflate(R.layout.home_route_card, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        RouteModel currItem = dataList.get(i);
        ((ItemViewHolder)viewHolder).bind(currItem);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView guide_img;
        private TextView tour_name;

        private ItemViewHolder(@NonNull View v) {
            super(v);
            guide_img = v.findViewById(R.id.guide_img);
            tour_name = v.findViewById(R.id.tour_name);

            // Position is read at click time, so the id belongs to the item this holder shows now,
            // not the one it showed when it was created.
            v.setOnClickListener(view -> {
                int clikedItemId = dataList.get(getAdapterPosition()).getId();
                context.startActivity(RoutesnewActivity.newInstance(context, "routeClick", clikedItemId, -1));
            });
        }

        private void bind(RouteModel routeModelNew) {
            Log.d(TAG, "bind()");

            // A missing thumbnail gives a null model to Glide, so the no_photo placeholder stays
            // in place.
            String url = (routeModelNew.getThumbMedia() == null) ? null : routeModelNew.getThumbMedia().getAnyUrl();

            Log.d(TAG, "Route thumb: " + url);

            Glide.with(context)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.no_photo)
                .into(guide_img);

            // Text is always set, even to empty, so a recycled card never keeps a previous route's
            // name.
            if(!Utils.isEmpty(routeModelNew.getName())){
                tour_name.setText(Utils.cleanHtmlString(routeModelNew.getName()));
            }else{
                tour_name.setText("");
            }

        }
    }

    /**
     * Log tag for this adapter's debug output.
     */
    private static final String TAG = "HomeRouteListAdapter";
}
