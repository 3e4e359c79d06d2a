/*
 * Generic Gson envelope for server replies: an error code, an optional description and message,
 * and a typed data payload of any shape. Gson fills the fields by reflection, so the private
 * setters keep them read-only for Kotlin callers without blocking deserialization.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.SerializedName

open class BaseArgumentResponse<T> {
    /**
     * Gson reads either "error_code" or "status" into this field, and the value stays 0 when both
     * are absent.
     */
    @SerializedName(value = "error_code", alternate = ["status"])
    var errorCode: Int = 0
        private set
    @SerializedName("error_description")
    var errorDescription: String? = null
        private set
    @SerializedName(value = "error_message", alternate = ["message"])
    var errormessage: String? = null
        private set
    @SerializedName("data")
    var data: T? = null
        private set
}
