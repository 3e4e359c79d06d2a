/*
 * Gson model of a reply that carries only the "error_code" and "error_description" fields, with no
 * data payload.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PushAnswerResponse (
    @SerializedName("error_code") @Expose
    val errorCode: Int,
    @SerializedName("error_description") @Expose
    val errorDescription: String
)
