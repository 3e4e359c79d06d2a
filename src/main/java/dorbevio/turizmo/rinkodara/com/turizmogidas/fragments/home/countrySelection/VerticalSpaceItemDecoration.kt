package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.home.countrySelection

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts the given space (px) below every item but the last. */
class VerticalSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With no adapter this is -1. Example: with 3 items, positions 0 and 1 get the space and 2
        // gets none.
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.bottom = if (parent.getChildAdapterPosition(view) == last) 0 else space
    }
}
