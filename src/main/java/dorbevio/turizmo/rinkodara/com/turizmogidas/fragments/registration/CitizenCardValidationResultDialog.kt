/*
 * Fills the citizen card layout from a UserInfoUiModel passed as the serializable "user_info"
 * argument and closes on OK. The status text comes from the card number and the cardActive flag.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import dorbevio.turizmo.rinkodara.com.turizmogidas.R

/** Shows the user's citizen card from the "user_info" argument: holder, number, expiry and state. */
class CitizenCardValidationResultDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_citizen_card, container, false)
        // The cast throws if the argument is missing or holds another type.
        val info = requireArguments().getSerializable("user_info") as UserInfoUiModel
        // trim drops the joining space when one part is empty; for example, "" and "Smith" show as
        // "Smith".
        view.findViewById<TextView>(R.id.cardHolderName).text = "${info.firstName} ${info.lastName}".trim()
        view.findViewById<TextView>(R.id.cardNumber).text = info.cardNumber
        view.findViewById<TextView>(R.id.cardExpiryDate).text = info.cardExpiryDate
        // Branches are checked in order, so an empty card number shows pending even when
        // cardActive is 1. Otherwise, 1 shows active and any other value shows inactive.
        view.findViewById<TextView>(R.id.cardStatus).setText(when {
            info.cardNumber.isEmpty() -> R.string.card_status_pending
            info.cardActive == 1 -> R.string.card_status_active
            else -> R.string.card_status_inactive
        })
        view.findViewById<View>(R.id.ok_button).setOnClickListener { dismiss() }
        return view
    }
}
