/*
 * Gson model for the "routes" list of routes unlocked by a purchase.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.SerializedName

data class PurchaseResponse(
    @SerializedName("routes") val routes: List<UnlockedRoute>
)
