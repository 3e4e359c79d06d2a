/*
 * Adapts a BaseArgumentResponse holding a string list to UnlockResponse, where success means
 * errorCode 0 and no items are ever returned.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock

import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseArgumentResponse

class LockRouteCodeResponse : BaseArgumentResponse<List<String>>(), UnlockResponse {
    override val isSuccessful: Boolean
        get() = errorCode == 0

    override fun unlockedItems(): List<UnlockedItem> = emptyList()

    /**
     * Stays 0 whatever errorCode holds, so failures show only through isSuccessful and
     * errorMessage.
     */
    override val error: Int
        get() = 0

    /**
     * A null errorDescription becomes an empty string.
     */
    override val errorMessage: String
        get() =errorDescription ?: ""
}
