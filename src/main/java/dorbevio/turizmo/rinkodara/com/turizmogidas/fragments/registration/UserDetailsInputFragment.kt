/*
 * Keeps four EditTexts in a fixed order: first name, last name, email, phone. The prefill list and
 * the indexes Submit uses follow that same order. Submit trims every field and marks empty fields
 * and a malformed email. Only when all checks pass does it write a new UserInfoUiModel into the
 * "user_info" argument, carrying over any card fields, and ask the activity for the next step. The
 * last photo step later reads the details from that argument.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.RegistrationActivity

/**
 * Registration step 2: name, email and phone, prefilled from the "user_info" argument. Submit
 * checks them and keeps them in that argument; Discard clears the fields.
 */
class UserDetailsInputFragment : Fragment(), ButtonsListener {

    /**
     * Set in onViewCreated; reading it earlier throws.
     */
    private lateinit var inputs: List<EditText>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_user_details_input, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inputs = listOf(R.id.firstNameInput, R.id.lastNameInput, R.id.emailInput, R.id.phoneInput).map { view.findViewById(it) }
        val info = arguments?.getSerializable("user_info") as? UserInfoUiModel
        // Fills the fields only on first creation; after recreation the EditTexts restore their
        // own text.
        if (savedInstanceState == null && info != null) {
            listOf(info.firstName, info.lastName, info.email, info.phone).forEachIndexed { i, text -> inputs[i].setText(text) }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as RegistrationActivity).run {
            setButtonVisible(R.id.discardButton, true)
            setButtonEnabled(R.id.submitButton, true)
            setButtonText(R.id.discardButton, R.string.registration_clear)
            setButtonText(R.id.submitButton, R.string.registration_next)
        }
    }

    override fun onDiscardButtonClicked() {
        inputs.forEach { it.text.clear() }
    }

    override fun onSubmitButtonClicked() {
        val texts = inputs.map { it.text.toString().trim() }
        var valid = true
        // Every field is checked, so all the empty-field errors show at once rather than only the
        // first.
        texts.forEachIndexed { i, text ->
            if (text.isEmpty()) {
                inputs[i].error = getString(R.string.registration_field_required)
                valid = false
            }
        }
        // The format check runs only on a non-empty email, since an empty one already has the
        // required error. For example, "john.smith" fails because it has no @.
        if (texts[2].isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(texts[2]).matches()) {
            inputs[2].error = getString(R.string.registration_invalid_email)
            valid = false
        }
        if (!valid) return
        val old = arguments?.getSerializable("user_info") as? UserInfoUiModel
        // Without an earlier model, the card fields become an empty number, an empty date and 0;
        // the card dialog shows that as pending.
        val info = UserInfoUiModel(texts[0], texts[1], texts[2], texts[3], old?.cardNumber ?: "", old?.cardExpiryDate ?: "", old?.cardActive ?: 0)
        // When the fragment has no arguments, nothing is stored, but the step still moves on.
        arguments?.putSerializable("user_info", info)
        (activity as RegistrationActivity).showNextFragmentOrFinish()
    }
}
