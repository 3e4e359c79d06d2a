/*
 * Deserializes a route unlock reply and adapts it to the UnlockResponse interface, so callers read
 * success, error and unlocked items without knowing how the JSON is nested.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.SerializedName

import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse

data class UnlockRouteResponse(
    @SerializedName("error_code") val errorCode: Int,
    @SerializedName("error_description") val errorDescription: String,
    @SerializedName("data") val data: UnlockResponseData
): UnlockResponse {

    /**
     * Success means the error code is exactly 0; any other value, negatives included, counts as
     * failure.
     */
    override val isSuccessful get() = errorCode == 0

    override val error get() = errorCode

    override val errorMessage get() = errorDescription

    /**
     * Follows data, then purchases, then routes; each UnlockedRoute already implements
     * UnlockedItem, so the list is returned as it is.
     */
    override fun unlockedItems(): List<UnlockedItem> = data.purchases.routes

}
