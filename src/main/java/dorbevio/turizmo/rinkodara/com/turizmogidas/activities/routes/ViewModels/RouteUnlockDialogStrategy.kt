/*
 * Decides whether an unlock response covers the selected route and whether that unlock is still
 * valid. onUnlockRequestSuccess first finds the route through findSelectedRouteIn and then checks
 * its expiration against the current time. A missing item, an item of another type and an expired
 * route all map to the same route error. Otherwise the expiration time is returned as success.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.UnlockErrorForUI
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.UnlockedRoute
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils

class RouteUnlockDialogStrategy(private val selectedRouteId: Int) :
    UnlockDialogStrategy() {

    override fun title(): StringLocalizable {
        return StringLocalizable(R.string.unlock_route_title)
    }

    override fun onUnlockRequestSuccess(response: UnlockResponse): UnlockRouteOrPoiResultForUI {

        // All failure causes share one error value, so the UI cannot tell a missing route from an
        // expired one.
        val unlockedRoute = findSelectedRouteIn(response) ?: return UnlockRouteOrPoiResultForUI.error(
            UnlockErrorForUI.ROUTE_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED
        )

        val expirationDateTime = unlockedRoute.expirationDateTime()

        // Utils.isTimePassed decides expiry: a route that the server listed but whose expiration
        // has already passed still yields an error.
        return if (Utils.isTimePassed(expirationDateTime))
            UnlockRouteOrPoiResultForUI.error(UnlockErrorForUI.ROUTE_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED)
        else
            UnlockRouteOrPoiResultForUI.success(expirationDateTime)

    }

    /**
     * Returns null in two cases: no item has the route's id, or the matching item is not an
     * UnlockedRoute. For example, another kind of item that shares the same id gives null.
     */
    private fun findSelectedRouteIn(response: UnlockResponse): UnlockedRoute? {
        val unlockResponseItem = response.unlockedItems().find { it.id == selectedRouteId } ?: return null

        return unlockResponseItem as? UnlockedRoute
    }
}
