/*
 * Holds the outcome of an unlock attempt as either an expiration date or an error. When it is
 * built through success or error, exactly one of the two is set.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.UnlockErrorForUI
import java.util.Date

class UnlockRouteOrPoiResultForUI(
    private val expirationDate: Date?,
    private val error: UnlockErrorForUI?
) {
    companion object {
        @JvmStatic
        fun success(expirationDate: Date): UnlockRouteOrPoiResultForUI {
            return UnlockRouteOrPoiResultForUI(
                expirationDate,
                null
            )
        }

        @JvmStatic
        fun error(error: UnlockErrorForUI): UnlockRouteOrPoiResultForUI {
            return UnlockRouteOrPoiResultForUI(null, error)
        }
    }

    /**
     * Success is judged only by the absence of an error.
     */
    fun isSuccess(): Boolean {
        return this.error == null
    }

    fun handle(successHandler: (Date) -> Unit, errorHandler: (error: UnlockErrorForUI) -> Unit) {
        // Exactly one handler runs. The success path relies on the date being set, which the
        // success factory guarantees.
        if (error != null) errorHandler(error) else successHandler(expirationDate!!)
    }
}
