/*
 * Gson model of the user's profile and card details, where every field may be null except
 * cardActive, which is an Int.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.SerializedName

/**
 * The defaults let Kotlin code build it with only cardActive given.
 */
data class UserInfo(
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("card_number") val cardNumber: String? = null,
    @SerializedName("card_expiry_date") val cardExpiryDate: String? = null,
    @SerializedName("card_active") val cardActive: Int
)
