/*
 * Holds the three views of a routes_group_item row, looked up once when the holder is created, so
 * RouteGroupAdapter can bind the image, count and name without repeating the lookups.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.home.countrySelection

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

class RouteGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val backgroundImage: ImageView = itemView.findViewById(R.id.backgroud_image)
    val routesCountLabel: TextView = itemView.findViewById(R.id.routes_count_label)
    val countryNameLabel: TextView = itemView.findViewById(R.id.country_name_label)
}
