/*
 * Builds the unlock dialog's title and result for one point of interest from the local
 * LockablePoisRepo. The unlock response itself is never read. The outcome depends only on what the
 * repository reports at the moment of the call.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.UnlockErrorForUI
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.LockablePoisRepo
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable

class PoiUnlockDialogStrategy
internal constructor(
    private val selectedPoiId: Int,
    private val lockablePoisRepo: LockablePoisRepo
) : UnlockDialogStrategy() {

    override fun title(): StringLocalizable {
        // The title names the route that references this POI. If the repository finds no such
        // route, IllegalArgumentException is thrown, so this strategy only works for POIs that
        // belong to a route.
        return lockablePoisRepo.referencingRouteOf(selectedPoiId)?.let {
            StringLocalizable(R.string.unlock_poi_title, arrayOf(it.name))
        } ?: throw IllegalArgumentException("No referencingRoute found for lockablePoi with id == $selectedPoiId")
    }

    override fun onUnlockRequestSuccess(response: UnlockResponse): UnlockRouteOrPoiResultForUI {
        // Success means the repository already treats the POI as unlocked, so its state must be
        // updated before this runs.
        if (!lockablePoisRepo.isLocked(selectedPoiId)) {
            val expirationDate = lockablePoisRepo.expirationDateOfUnlockedPoi(selectedPoiId)
            return UnlockRouteOrPoiResultForUI.success(expirationDate.time)
        }

        // A POI that is still locked reports the route error code, since this strategy uses no
        // error specific to POIs.
        return UnlockRouteOrPoiResultForUI.error(UnlockErrorForUI.ROUTE_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED)
    }
}
