/*
 * Wraps the JSON "purchases" object, which holds the list of unlocked games.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock

import com.google.gson.annotations.SerializedName

data class UnlockGameData(
    @SerializedName("purchases")
    val unlockedGames: UnlockedGames
)
