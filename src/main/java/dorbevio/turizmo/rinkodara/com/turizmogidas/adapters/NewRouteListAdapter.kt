/*
 * Shows routes as cards in a RecyclerView and passes taps to a ClickListener. The list comes from
 * setDataList and must be non-null before the RecyclerView asks for its size or binds an item.
 * onCreateViewHolder stores the parent's context and builds a new UnlockedRoutesRepo each time it
 * runs, and every ItemViewHolder reads these shared fields when binding. Binding loads the first
 * photo or a placeholder through Glide and shows or hides the duration, distance and rating
 * blocks. A LockableItemLockStatusDisplayer then draws the lock status.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.LockableItemLockStatusDisplayer
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyTime
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils
import timber.log.Timber

class NewRouteListAdapter (private val listener: ClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned in onCreateViewHolder. Reading it before any holder has been created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var unlockedRoutes: UnlockedItemsRepo
    private val prettyTime = PrettyTime()
    private var dataList: List<RouteModel>? = null
    /**
     * Taken from the parent view and used by Glide in bind. Like unlockedRoutes, it is only set
     * once a holder has been created.
     */
    lateinit var context: Context

    /**
     * Does not notify the RecyclerView, so the caller must refresh the adapter after replacing the
     * list.
     */
    fun setDataList(dataList: List<RouteModel>?) {
        this.dataList = dataList
    }


    interface ClickListener {
        fun onRouteClick(route: RouteModel)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        // Replaced every time a holder is created. All holders read the field at bind time, so
        // they share whichever repository was built last.
        unlockedRoutes = UnlockedRoutesRepo(context)
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.route_list_card, parent, false)
        return ItemViewHolder(view)
    }



    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The list must be non-null here, and position must fall inside the list that was set
        // last.
        val route = dataList!![position]

        (holder as ItemViewHolder).bind(route)
    }


    override fun getItemCount(): Int {
        // A null list makes this throw instead of reporting zero items.
        return dataList!!.size
    }

    // Holds the views of a single route card
    private inner class ItemViewHolder internal constructor (val cardView: View)
        : RecyclerView.ViewHolder(cardView) {

        private val xml_details_block: LinearLayout = itemView.findViewById(R.id.route_details)
        private val xml_image: ImageView = itemView.findViewById(R.id.audio_guide_image)
        private val xml_thumb_icon: ImageView = itemView.findViewById(R.id.thumb_icon)
        private val xml_name: TextView = itemView.findViewById(R.id.audio_guide_text)
        private val xml_distance_text: TextView = itemView.findViewById(R.id.distance_label)
        private val xml_duration_label: TextView = itemView.findViewById(R.id.duration_label)
        private val xml_distance_block: LinearLayout = itemView.findViewById(R.id.distance_block)
        private val xml_duration_block: LinearLayout = itemView.findViewById(R.id.duration_block)
        private val xml_thumb_block: LinearLayout = itemView.findViewById(R.id.thumb_block)
        private val xml_travelType_icon: AppCompatImageView = itemView.findViewById(R.id.travel_type_icon)
        private val xml_thumb_label: TextView = itemView.findViewById(R.id.thumb_label)
        private val routeUnlockedStatusText: TextView = itemView.findViewById(R.id.unlockedStatusText)
        private val routeUnlockedStatusIcon: ImageView = itemView.findViewById(R.id.unlockedStatusIcon)

        fun bind(route: RouteModel) {

            Timber.d("bind " + route.id + "  " + route.name)

            // The listener is set again on every bind, so a recycled card reports the route it
            // currently shows.
            cardView.setOnClickListener {
                listener.onRouteClick(route)
            }

            // Only the first photo is shown. A null or empty photo list loads the no_photo
            // drawable instead, which also replaces any image left over from a recycled card.
            if (route.photosMedia != null && route.photosMedia.size > 0) {
                Glide
                    .with(context)
                    .load(route.photosMedia[0].anyUrl)
                    .into(xml_image)
            }else{
                Glide
                    .with(context)
                    .load(R.drawable.no_photo)
                    .into(xml_image)
            }

            xml_name.text = route.name

            // Each block is explicitly shown or hidden, because a recycled holder keeps the
            // visibility set for its previous route.
            if (route.duration > 0) {
                xml_duration_block.visibility = View.VISIBLE
                xml_duration_label.text = prettyTime.getDurationString(route.duration)
            } else {
                xml_duration_block.visibility = View.GONE
            }

            if (route.distance > 0 ) {
                xml_distance_block.visibility = View.VISIBLE
                xml_distance_text.text = Utils.formatDistance(route.distance)
                // The travel type icon is only updated when the distance is positive; otherwise it
                // keeps whatever was set before and its block is hidden.
                xml_travelType_icon.setImageResource(Utils.getTravelTypeDrawableId(route.travelType))
            } else {
                xml_distance_block.visibility = View.GONE
            }

            // A rating of zero hides the whole block. A positive rating, for example 5, shows the
            // like icon with the label "5". A negative rating keeps the block visible but hides
            // both the icon and the label.
            if (route.thumbRate == 0) {
                xml_thumb_block.visibility = View.GONE
            } else {
                xml_thumb_block.visibility = View.VISIBLE
                xml_thumb_label.text = route.thumbRate.toString()
                if (route.thumbRate!! > 0) {
                    xml_thumb_icon.visibility = View.VISIBLE
                    xml_thumb_label.visibility = View.VISIBLE
                    xml_thumb_icon.setImageResource(R.drawable.ic_like)
                } else {
                    xml_thumb_icon.visibility = View.GONE
                    xml_thumb_label.visibility = View.GONE
                }
            }

            // Uses the repository stored by onCreateViewHolder to show whether this route is
            // unlocked.
            LockableItemLockStatusDisplayer(routeUnlockedStatusText,  routeUnlockedStatusIcon, unlockedRoutes ).display(route)

        }
    }
}
