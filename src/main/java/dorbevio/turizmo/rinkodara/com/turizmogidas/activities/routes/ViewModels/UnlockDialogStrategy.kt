/*
 * Sealed base for the unlock strategies; each supplies the dialog title and maps a successful
 * unlock response into a UI result.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable

sealed class UnlockDialogStrategy {
    abstract fun onUnlockRequestSuccess(response: UnlockResponse): UnlockRouteOrPoiResultForUI
    abstract fun title(): StringLocalizable
}
