/*
 * Holds a growing list of media ids and feeds it to a FragmentStatePagerAdapter on the host
 * activity's fragment manager. For each page the adapter builds a fragment chosen by
 * MediaModel.byId(id)?.is360(). PhotoFragment receives only the id in its arguments and loads the
 * media's anyUrl with Glide when its view is created.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.MediaFoto360Fragment

/**
 * Swipeable full-screen pager over media ids: plain photos as images, 360° photos in the panorama
 * viewer (MediaFoto360Fragment). Must sit in a FragmentActivity and have an id.
 */
class ImageSliderView(context: Context, attributeSet: AttributeSet?) : ViewPager(context, attributeSet) {

    /**
     * Append-only: addMediaList adds to the end and nothing here removes ids, so pages already
     * built keep their positions.
     */
    private val mediaIds = ArrayList<Int>()

    init {
        // The cast throws ClassCastException when the context is not a FragmentActivity.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps neighbouring pages at STARTED, so only the
        // visible page is resumed.
        adapter = object : FragmentStatePagerAdapter((context as FragmentActivity).supportFragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = mediaIds.size

            override fun getItem(position: Int): Fragment {
                val mediaId = mediaIds[position]
                // An id with no model makes byId return null; the comparison with true is then
                // false, and the plain PhotoFragment is used.
                return if (MediaModel.byId(mediaId)?.is360() == true) MediaFoto360Fragment.newInstance(mediaId)
                else PhotoFragment.newInstance(mediaId)
            }
        }
    }

    fun addMediaList(ids: List<Int>) {
        mediaIds.addAll(ids)
        // Without notifyDataSetChanged the pager would not see the new count. Existing pages stay
        // because PagerAdapter's default getItemPosition treats them as unchanged.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Jumps straight to the page, without smooth scrolling.
     */
    fun setCurrentFrame(position: Int) = setCurrentItem(position, false)

    class PhotoFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val image = ImageView(inflater.context)
            // Glide.with(this) ties the request to this fragment's lifecycle, so the load is
            // cleared when the fragment goes away. fitCenter fits the whole image inside the view.
            Glide.with(this)
                .load(MediaModel.byId(requireArguments().getInt(MEDIA_ID))?.anyUrl)
                .placeholder(R.drawable.spinner_placeholder)
                .fitCenter()
                .into(image)
            return image
        }

        companion object {
            private const val MEDIA_ID = "mediaId"

            /**
             * The id travels in arguments rather than a constructor parameter, because the system
             * recreates fragments through the no-argument constructor and restores only their
             * arguments.
             */
            fun newInstance(mediaId: Int) = PhotoFragment().apply {
                arguments = Bundle().apply { putInt(MEDIA_ID, mediaId) }
            }
        }
    }
}
