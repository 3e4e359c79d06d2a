/*
 * The first registration step in RegistrationActivity's wizard. On each resume it sets the
 * activity's shared Discard and Submit buttons to this step's decline and agree texts, both
 * usable. Decline passes a back press to the activity, and agree moves to the next step.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.RegistrationActivity

/** Registration step 1: the privacy policy; agreeing goes on, declining asks to cancel the registration. */
class PrivacyPolicyFragment : Fragment(), ButtonsListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_privacy_policy, container, false)

    override fun onResume() {
        super.onResume()
        (activity as RegistrationActivity).run {
            // Set on every resume because other steps change the same buttons.
            setButtonVisible(R.id.discardButton, true)
            setButtonEnabled(R.id.submitButton, true)
            setButtonText(R.id.discardButton, R.string.registration_decline)
            setButtonText(R.id.submitButton, R.string.registration_agree)
        }
    }

    override fun onDiscardButtonClicked() {
        // What happens next is the activity's back handling.
        requireActivity().onBackPressed()
    }

    override fun onSubmitButtonClicked() {
        (activity as RegistrationActivity).showNextFragmentOrFinish()
    }
}
