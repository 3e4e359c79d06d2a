/*
 * Draws a map cluster's marker: each generate call makes a fresh square bitmap, paints a gray
 * circle, writes the item count in white bold text centred on it, and wraps the bitmap as a Mapbox
 * Icon. The text paint is built once and reused by every call.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint

import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.IconFactory

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

class ClusterIconFactory(context: Context) {

    private var iconFactory: IconFactory = IconFactory.getInstance(context)
    /**
     * Side length in pixels of every icon, truncated from the dimension value.
     */
    private val iconSize = context.resources.getDimension(R.dimen.map_icon_height).toInt()
    private val textPaint =
        TextPaint().apply {
            color = Color.WHITE
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textSize = iconSize * 0.3f
        }

    fun generate(cluster: Cluster<ClusterItem>): Icon {
        val clusterIconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
        clusterIconBitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(clusterIconBitmap)
        val clusterIconBackground =
            Paint().apply {
                color = Color.GRAY
            }
        // The radius is half the side, so the circle touches all four bitmap edges.
        canvas.drawCircle(iconSize / 2f, iconSize / 2f, iconSize / 2f, clusterIconBackground)

        drawClusterSize(cluster, canvas)

        return iconFactory.fromBitmap(clusterIconBitmap)
    }

    private fun drawClusterSize(
        cluster: Cluster<ClusterItem>,
        canvas: Canvas
    ) {
        val countString = "${cluster.size}"
        val bounds = Rect()
        textPaint.getTextBounds(countString, 0, countString.length, bounds)
        // x centres the measured text width, and y is the baseline placed so the measured height
        // sits centred. For example, a 100px icon with 30x20 bounds gives x 35 and y 60.
        canvas.drawText(countString,
            (iconSize - bounds.width()) / 2f,
            (iconSize + bounds.height()) / 2f,
            textPaint
        )
    }
}
