/*
 * Common result contract for unlock calls, so callers can check success, read the unlocked items
 * or report an error.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock

import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem

interface UnlockResponse {
    val isSuccessful: Boolean
    fun unlockedItems(): List<UnlockedItem>
    val error: Int
    val errorMessage: String
}
