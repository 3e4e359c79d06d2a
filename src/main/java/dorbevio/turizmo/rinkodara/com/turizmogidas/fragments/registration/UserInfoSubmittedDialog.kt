/*
 * A confirmation dialog that back presses and outside touches cannot close, so OK is the only way
 * out. OK dismisses the dialog first and then runs the listener set through
 * setOnOkButtonClickedListener. The listener is kept only in a field, so after recreation OK just
 * closes the dialog.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import dorbevio.turizmo.rinkodara.com.turizmogidas.R

/** Tells the user the registration was handed in; OK runs the listener. */
class UserInfoSubmittedDialog : DialogFragment() {

    private var onOkButtonClicked: (() -> Unit)? = null

    fun setOnOkButtonClickedListener(listener: () -> Unit) {
        onOkButtonClicked = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_user_info_submitted, container, false).apply {
                findViewById<View>(R.id.ok_button).setOnClickListener {
                    dismiss()
                    onOkButtonClicked?.invoke()
                }
            }
}
