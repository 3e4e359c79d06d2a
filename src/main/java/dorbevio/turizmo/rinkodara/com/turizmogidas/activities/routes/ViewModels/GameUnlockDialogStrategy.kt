/*
 * Turns a successful unlock response into a dialog result for one game. It looks for the response
 * item whose id equals the game id. When no item matches, it reports that the code does not cover
 * the game. Otherwise it parses that item's expiration text into a date.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.UnlockErrorForUI
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable
import java.text.SimpleDateFormat
import java.util.Locale

class GameUnlockDialogStrategy(private val gameId: Int) :
    UnlockDialogStrategy() {

    override fun title(): StringLocalizable {
        return StringLocalizable(R.string.unlock_game_title)
    }

    override fun onUnlockRequestSuccess(response: UnlockResponse): UnlockRouteOrPoiResultForUI {
        // Only the first item with a matching id is used, and a missing item becomes an error
        // result instead of an exception.
        val unlockResponseItem = response.unlockedItems().find { it.id == gameId }
        return if (unlockResponseItem == null) {
            UnlockRouteOrPoiResultForUI.error(UnlockErrorForUI.GAME_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED)
        } else {
            // The expiration text must fit the pattern year-month-day hour:minute in the default
            // locale; text that does not fit makes parse throw ParseException.
            UnlockRouteOrPoiResultForUI.success(
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(
                    unlockResponseItem.expirationDateString
                )
            )
        }
    }
}
