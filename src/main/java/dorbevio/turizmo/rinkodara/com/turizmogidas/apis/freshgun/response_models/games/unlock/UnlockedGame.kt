/*
 * A single unlocked game, exposed through UnlockedItem with its id taken from game_id and its
 * expiry passed on as the raw, unparsed valid_to string.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock

import com.google.gson.annotations.SerializedName

import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem

data class UnlockedGame (
    @SerializedName("game_id")
    val game_id: Int,
    @SerializedName("valid_to")
    val valid_to: String
) : UnlockedItem {

    override val id: Int
        get() = game_id

    override val expirationDateString: String
        get() = valid_to
}
