/*
 * Models one unlocked route with its id and the expiry text sent by the server. It exposes both
 * through UnlockedItem and parses the expiry into a Date only when asked.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Format of the "valid_to" value sent by the server
private const val SERVER_SIDE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm"

data class UnlockedRoute(
    @SerializedName("route_id") @Expose
    val routeId: Int,
    @SerializedName("valid_to") @Expose
    val expirationDateTimeString: String
) : UnlockedItem {

    fun expirationDateTime(): Date {
        // Builds a new formatter on each call, so no formatter state is shared between threads. It
        // reads the text in the device's default time zone. parse throws ParseException when the
        // start of the text doesn't match the pattern, and the elvis branch handles a null result.
        return SimpleDateFormat(SERVER_SIDE_DATE_TIME_FORMAT, Locale.getDefault())
            .parse(expirationDateTimeString) ?: throw IllegalArgumentException(
                "Failed to convert $expirationDateTimeString " +
                        "('valid_to' in server response) using serverSideDateFormat $SERVER_SIDE_DATE_TIME_FORMAT"
            )
    }

    override val id get() = routeId

    /**
     * Hands out the raw server text, not a reformatted date.
     */
    override val expirationDateString get() = expirationDateTimeString
}
