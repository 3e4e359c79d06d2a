package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration

import java.io.Serializable

/** The user's citizen card details as the screens show them. cardActive: 1 when the card is valid. */
data class UserInfoUiModel(
        val firstName: String,
        val lastName: String,
        val email: String,
        val phone: String,
        val cardNumber: String,
        val cardExpiryDate: String,
        val cardActive: Int
) : Serializable
