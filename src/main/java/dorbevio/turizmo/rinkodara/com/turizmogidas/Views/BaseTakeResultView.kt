package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import dorbevio.turizmo.rinkodara.com.turizmogidas.R

/**
 * Base of the photo/video answer views. Subclasses inflate a layout holding `answer_buttons`
 * (with `discard_btn`, `submit_btn`) and `submitting_status`.
 */
abstract class BaseTakeResultView(context: Context) : LinearLayout(context) {

    init {
        orientation = VERTICAL
    }

    abstract fun onSubmitBtnClick()

    /** Discard and submit work only when there is a result. */
    fun setResultIsEmpty(isEmpty: Boolean) {
        // Needs the subclass layout inflated first. A missing view throws NullPointerException.
        findViewById<View>(R.id.discard_btn).isEnabled = !isEmpty
        findViewById<View>(R.id.submit_btn).isEnabled = !isEmpty
    }

    /** Fades the result out (empty) or in (result present). */
    fun animateStatesChanging(toEmpty: Boolean, resultView: View) {
        // Cancelling also drops a pending end action, so an earlier fade-out cannot hide the view
        // after it fades back in.
        resultView.animate().cancel()
        if (toEmpty) {
            // INVISIBLE keeps the view's space, so the layout does not jump.
            resultView.animate().alpha(0f).setDuration(200).withEndAction { resultView.visibility = View.INVISIBLE }
        } else {
            // Must be visible before fading in, because a fade-out left it INVISIBLE.
            resultView.visibility = View.VISIBLE
            resultView.animate().alpha(1f).setDuration(200)
        }
    }

    /** While the answer uploads, the buttons give way to the pulsing "submitting" status. */
    fun setSubmittingAnimation(isSubmitting: Boolean) {
        val status = findViewById<SubmittingStatusView>(R.id.submitting_status)
        val buttons = findViewById<View>(R.id.answer_buttons)
        if (isSubmitting) {
            buttons.visibility = View.GONE
            status.visibility = View.VISIBLE
            status.start()
        } else if (status.visibility == View.VISIBLE) {
            status.stop()
            status.visibility = View.GONE
            buttons.visibility = View.VISIBLE
        }
    }
}
