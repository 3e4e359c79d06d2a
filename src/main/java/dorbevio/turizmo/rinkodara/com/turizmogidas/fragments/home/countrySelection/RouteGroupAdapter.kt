/*
 * Feeds a vertical list in which the first row is a logo header and every other row is a country
 * card. Each card has a rounded, centre-cropped photo, a route count and the country name. Tapping
 * anywhere on a card opens RoutesnewActivity with the ids of that country's routes.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.home.countrySelection

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity

/**
 * Expects routeGroups[0] to be a placeholder. Position 0 always gets the header layout and its
 * element is never bound, while every other position indexes routeGroups directly. Example: a
 * placeholder plus two countries gives three rows, the header and then elements 1 and 2. An empty
 * list shows nothing, not even the header.
 */
class RouteGroupAdapter(private val routeGroups: List<RoutesGroup>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var TYPE_HEADER = 0
    private val TYPE_ITEM = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType==TYPE_HEADER) {
            var v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.home_logo, parent, false)
            // The header has no data to bind, so a bare anonymous holder is enough.
            return object : RecyclerView.ViewHolder(v) {}
        }else{
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.routes_group_item, parent, false)

            return RouteGroupViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only item rows are bound, and the as? cast skips any holder that is not a
        // RouteGroupViewHolder.
        if(getItemViewType(position)==TYPE_ITEM) {
            val item = routeGroups[position]
            (holder as? RouteGroupViewHolder)?.let {
                bindRouteGroupViewHolder(item, it)
            }
        }
    }

    override fun getItemCount() = routeGroups.size

    override fun getItemViewType(position: Int): Int {
        if(position==0)
            return TYPE_HEADER
        return TYPE_ITEM
    }

    private fun bindRouteGroupViewHolder(routeGroup: RoutesGroup, viewHolder: RouteGroupViewHolder) {
        setBackgroundImage(routeGroup, viewHolder)
        setClickListener(routeGroup, viewHolder)
        // The count is the number of route ids in the group, formatted through a string template.
        viewHolder.routesCountLabel.text = viewHolder.itemView.context.getString(R.string.routes_count_template, routeGroup.routesIds.size)
        viewHolder.countryNameLabel.text = routeGroup.countryName
    }

    private fun setBackgroundImage(routeGroup: RoutesGroup, viewHolder: RouteGroupViewHolder) {
        val cornerRadius = viewHolder.itemView.context.resources.getDimension(R.dimen.grouped_routes_item_corner_radius)
        // The dimension in pixels is truncated to Int. Cropping comes before rounding, so the
        // corners are cut from the already cropped image.
        val options = RequestOptions().transforms(CenterCrop(), RoundedCorners(cornerRadius.toInt()))

        Glide.with(viewHolder.itemView.context)
                .load(routeGroup.countryImageUrl)
                .apply(options)
                .placeholder(R.drawable.no_photo)
                .into(viewHolder.backgroundImage)
    }

    private fun setClickListener(routeGroup: RoutesGroup, viewHolder: RouteGroupViewHolder) {
        // One lambda is shared by the row and both labels. It builds an intent with action
        // "routeList" and this group's route ids as an Integer ArrayList extra.
        val clickListener = { view: View ->
            val context = view.context
            val intent = Intent(context, RoutesnewActivity::class.java)

            intent.action = "routeList"
            intent.putIntegerArrayListExtra("routes_ids", routeGroup.routesIds)

            context.startActivity(intent)
        }
        viewHolder.itemView.setOnClickListener(clickListener)
        // The labels get the same listener, so tapping the text navigates exactly like tapping the
        // card.
        viewHolder.routesCountLabel.setOnClickListener(clickListener)
        viewHolder.countryNameLabel.setOnClickListener(clickListener)
    }
}
