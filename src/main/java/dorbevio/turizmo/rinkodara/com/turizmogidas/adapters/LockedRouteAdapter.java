/*
 * Lists routes that can be bought or unlocked. Each row shows the route name, its first photo and
 * a lock status with a short price. Tapping the buy card passes the route id to a callback
 * supplied by the caller. The unlocked-routes repository is created lazily in the first
 * onCreateViewHolder from the parent's context, then shared by the status displayer of every row.
 * Because onBindViewHolder uses that repository, view creation must come first, which
 * RecyclerView's normal call order provides.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.LockableItemLockStatusDisplayer;

import java.util.List;

import kotlin.jvm.functions.Function1;

public class LockedRouteAdapter extends RecyclerView.Adapter<LockedRouteAdapter.LockedRouteViewHolder> {

    /**
     * Finds the row's views once at creation so each bind only fills them.
     */
    public static class LockedRouteViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View buyCard;
        ImageView routeImage;
        TextView unlockedStatusText;
        ImageView unlockedStatusIcon;

        public LockedRouteViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.routeTitle);
            buyCard = itemView.findViewById(R.id.buyCard);
            routeImage = itemView.findViewById(R.id.audio_guide_image);
            unlockedStatusText = itemView.findViewById(R.id.unlockedStatusText);
            unlockedStatusIcon = itemView.findViewById(R.id.unlockedStatusIcon);
        }
    }

    private List<RouteModel> routes;
    /**
     * Receives the id of the route whose buy card was tapped; its return value is not used.
     */
    private Function1<Integer, Void> onBuyCardClickedListener;
    /**
     * Null until the first view holder is created, then reused for every row.
     */
    private UnlockedItemsRepo unlockedItemsRepo;

    public LockedRouteAdapter(List<RouteModel> routes, Function1<Integer, Void> onBuyCardClickedListener) {
        this.routes = routes;
        this.onBuyCardClickedListener = onBuyCardClickedListener;
    }

    @Override
    public LockedRouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Built once from the first parent's context; later calls keep the same instance.
        if (unlockedItemsRepo == null) {
            unlockedItemsRepo = new UnlockedRoutesRepo(context);
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.locked_route_item, parent, false);
        return new LockedRouteAdapter.LockedRouteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LockedRouteAdapter.LockedRouteViewHolder holder, int position) {
        RouteModel route = routes.get(position);
        holder.title.setText(route.getName());
        // Set again on each bind, capturing this bind's route, so a recycled row reports the route
        // it now shows.
        holder.buyCard.setOnClickListener(view -> {
            onBuyCardClickedListener.invoke(route.getId());
        });
        displayRouteImage(holder, route);
        // A new displayer per bind targets this row's status views. The price template is set
        // before display() so the short price string is used.
        LockableItemLockStatusDisplayer statusDisplayer = new LockableItemLockStatusDisplayer(holder.unlockedStatusText, holder.unlockedStatusIcon, unlockedItemsRepo);
        statusDisplayer.priceTemplateStringId = R.string.route_unlock_status_price_short;
        statusDisplayer.display(route);
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    private void displayRouteImage(LockedRouteViewHolder holder, RouteModel route) {
        Context context = holder.itemView.getContext();
        List<MediaModel> images = route.getPhotosMedia();
        // Only the first photo is shown. A null or empty photo list loads the no_photo drawable
        // explicitly, which also replaces an image left from a recycled row.
        if (route.getPhotosMedia() != null && images.size() > 0) {
            Glide.with(context)
                    .load(images.get(0).getAnyUrl())
                    .into(holder.routeImage);
        } else {
            Glide.with(context)
                    .load(R.drawable.no_photo)
                    .into(holder.routeImage);
        }
    }
}
