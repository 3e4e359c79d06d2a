/*
 * Wraps the "purchases" object, the middle layer between the unlock reply's data and its routes
 * list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.SerializedName

data class UnlockResponseData(
    @SerializedName("purchases") val purchases: PurchaseResponse
)
