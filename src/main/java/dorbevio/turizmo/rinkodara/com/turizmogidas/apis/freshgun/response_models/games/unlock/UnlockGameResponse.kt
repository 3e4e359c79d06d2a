/*
 * Maps the unlock call's JSON envelope to UnlockResponse: status 200 means success, and the items
 * come from data.purchases.games.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock

import com.google.gson.annotations.SerializedName

import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem

data class UnlockGameResponse(
    @SerializedName("status")
    val status: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("data")
    val data: UnlockGameData,
    @SerializedName("messages")
    val messages: String
) : UnlockResponse {

    override val isSuccessful: Boolean
        get() = status == 200

    /**
     * UnlockedGame implements UnlockedItem, so the parsed list is returned as it is, with no copy
     * or filtering.
     */
    override fun unlockedItems(): List<UnlockedItem> =
        data.unlockedGames.games

    /**
     * The HTTP-style status doubles as the error code, so success reports 200 here too.
     */
    override val error: Int
        get() = status

    override val errorMessage: String
        get() = message

}
