/*
 * Adapts a PoiModel2 to the clustering library's ClusterItem, copying its coordinates into the
 * Google LatLng type and exposing its name and id as title and snippet.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2

class PoiClusterItem(
    private val poi: PoiModel2
) : ClusterItem {

    override fun getPosition(): LatLng {
        val latLng = poi.getMapboxLatLng()
        return LatLng(latLng.latitude, latLng.longitude)
    }

    override fun getTitle() = poi.name

    override fun getSnippet() = "${poi.id}"

    override fun getZIndex(): Float? = null
}
