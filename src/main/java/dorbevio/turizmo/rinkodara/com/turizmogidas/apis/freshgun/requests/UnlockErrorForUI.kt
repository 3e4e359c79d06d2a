/*
 * Lists the unlock failures the UI can show, each paired with a localizable string resource: no
 * connection, or a code that does not cover the route or game.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable

enum class UnlockErrorForUI(val message: StringLocalizable) {
    NETWORK_ISSUE(StringLocalizable(R.string.error_check_internet_connection)),
    ROUTE_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED(StringLocalizable(R.string.route_not_covered_by_code)),
    GAME_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED(StringLocalizable(R.string.game_not_covered_by_code))
}
