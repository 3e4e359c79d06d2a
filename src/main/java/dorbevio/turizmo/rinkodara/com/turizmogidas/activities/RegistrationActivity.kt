/*
 * Runs a multi-step registration flow as a fixed, ordered list of fragments: privacy policy, user
 * details, then two document photo steps. They are shown one at a time in a single container. The
 * shared discard and submit buttons forward clicks to whichever listed fragment is on top, and the
 * steps call back into the public setters and showNextFragmentOrFinish to change the buttons and
 * advance. Each step is committed with its list index as its tag, which both the title counter and
 * restoration rely on. The user details travel in the details fragment's arguments and are carried
 * across recreation through the saved state.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration.ButtonsListener
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration.DocumentPhotoTakingFragment
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration.PrivacyPolicyFragment
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration.UserDetailsInputFragment
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration.UserInfoSubmittedDialog
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration.UserInfoUiModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager

class RegistrationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        setupToolbar()
        setupClickListeners()
        // The list must be filled before the restore branch and the first
        // showNextFragmentOrFinish, because both index into it.
        createFragments()
        // After a configuration change the manager brings back the step it showed, tagged with its
        // index; it takes the place of its new instance, and the details entered come back too.
        val restored = supportFragmentManager.findFragmentById(R.id.fragmentHolder)
        if (restored?.tag != null) {
            fragments.filterIsInstance<UserDetailsInputFragment>().first().requireArguments()
                    .putSerializable("user_info", savedInstanceState?.getSerializable("user_info"))
            // The tag is the index string written by showNextFragmentOrFinish, so tag "2" replaces
            // the third entry and lets indexOf and getCurrentFragment find the restored instance.
            fragments[restored.tag!!.toInt()] = restored
            setTitle(restored)
        } else {
            // With an empty holder there is no current fragment, so this shows the first entry.
            showNextFragmentOrFinish()
        }
        setupProgressBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the details fragment's arguments are saved, so onCreate can put them into the new
        // list's details fragment.
        outState.putSerializable("user_info", fragments.filterIsInstance<UserDetailsInputFragment>().first()
                .requireArguments().getSerializable("user_info"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            displayOnRegistrationIncompleteDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Order here is the step order; createFragments fills it once per onCreate, and a restored
     * instance may take the place of one entry.
     */
    val fragments: MutableList<Fragment> = arrayListOf()

    private fun displayOnRegistrationIncompleteDialog() {
        val builder = AlertDialog.Builder(this)

        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setMessage(R.string.registration_cancel_dialog)
            .setCancelable(false)
            .setPositiveButton(R.string.msg_yes) { _, _ ->
                showRegistrationIncompleteToast()
                onBackPressedDispatcher.onBackPressed()
                finish()
            }
            .setNegativeButton(R.string.msg_no) { dialogInterface, _ -> dialogInterface.dismiss() }

        val alert: AlertDialog = builder.create()
        alert.show()
    }

    /**
     * The system back action and the toolbar's up button both go through the same confirmation
     * dialog.
     */
    override fun onBackPressed() {
        displayOnRegistrationIncompleteDialog()
    }

    fun setProgressBarVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space;
        // setButtonVisible uses the same rule.
        findViewById<View>(R.id.progressBar).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setButtonVisible(buttonId: Int, visible: Boolean) {
        findViewById<View>(buttonId).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setButtonEnabled(buttonId: Int, enabled: Boolean) {
        findViewById<View>(buttonId).isEnabled = enabled
    }

    fun setButtonText(buttonId: Int, stringId: Int) {
        findViewById<Button>(buttonId).setText(stringId)
    }

    /**
     * Called once the last step advances; the activity finishes only when the dialog's OK is
     * clicked, while the upload time is stored as soon as the dialog is shown.
     */
    fun showUserInfoSubmittedDialog() {
        val dialog = UserInfoSubmittedDialog()
        dialog.setOnOkButtonClickedListener {
            finish()
        }
        dialog.show(supportFragmentManager, null)
        UserPreferencesManager.getInstance(this).putLong("DOCUMENT_PHOTOS_UPLOAD_TIME", System.currentTimeMillis())
    }

    /**
     * The next step is the entry after the current one, or the first entry if nothing is shown
     * yet; from index 3 of 4 the next index is 4, equal to the size, so the submitted dialog
     * appears instead.
     */
    fun showNextFragmentOrFinish() {
        val currentFragment = getCurrentFragment()
        val nextFragment =
            if (currentFragment == null) fragments.first()
            else with(fragments.indexOf(currentFragment) + 1) {
                if (this < fragments.size) fragments[this] else null
            }
        if (nextFragment != null) {
            supportFragmentManager.beginTransaction().apply {
                // Replace rather than add, so only one step sits in the holder; the index tag is
                // read back in onCreate after recreation.
                replace(R.id.fragmentHolder, nextFragment, fragments.indexOf(nextFragment).toString())
                commit()
            }
            setTitle(nextFragment)
        } else {
            showUserInfoSubmittedDialog()
        }
    }



    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        val color = ContextCompat.getColor(this, R.color.toolbar_icon_color)
        // The up arrow is swapped for a clear icon tinted with the toolbar icon color; the tint is
        // skipped if the drawable cannot be loaded.
        var upArrow = ContextCompat.getDrawable(this, R.drawable.ic_clear_black_24dp)
        if (upArrow != null) {
            DrawableCompat.setTint(upArrow, color)
        }
        supportActionBar?.setHomeAsUpIndicator(upArrow)
    }

    private fun setupClickListeners() {
        // A click is ignored when the current step does not implement ButtonsListener or no step
        // is shown.
        findViewById<View>(R.id.discardButton).setOnClickListener {
            (getCurrentFragment() as? ButtonsListener)?.onDiscardButtonClicked()
        }
        findViewById<View>(R.id.submitButton).setOnClickListener {
            (getCurrentFragment() as? ButtonsListener)?.onSubmitButtonClicked()
        }
    }

    /**
     * Searches the manager's fragments from the most recently added and keeps only listed ones, so
     * fragments such as the submitted dialog are skipped; returns null before any step is
     * committed.
     */
    private fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.fragments
            .reversed()
            .firstOrNull { it in fragments }
    }



    private fun createFragments() {
        fragments.add(PrivacyPolicyFragment())
        addUserDetailsInputFragment()
        addDocumentPhotoTakingFragment(R.string.make_photo_of_passport)
        addDocumentPhotoTakingFragment(R.string.make_photo_of_place_declaration)
    }

    private fun addDocumentPhotoTakingFragment(titleStringId: Int) {
        val bundle = Bundle()
        bundle.putString("title", getString(titleStringId))
        val fragment = DocumentPhotoTakingFragment()
        fragment.arguments = bundle
        fragments.add(fragment)
    }

    private fun addUserDetailsInputFragment() {
        val fragment = UserDetailsInputFragment()
        // A missing extra or one of another type leaves null in the bundle.
        val inputUserInfo = intent.extras?.getSerializable("user_info") as? UserInfoUiModel
        val bundle = Bundle()
        bundle.putSerializable("user_info", inputUserInfo)
        fragment.arguments = bundle
        fragments.add(fragment)
    }

    private fun setTitle(currentFragment: Fragment){
        val fragmentNumber = fragments.indexOf(currentFragment)

        // The index is zero-based, so the third of four steps passes 3 and 4 to the title
        // template.
        supportActionBar?.title =
            getString(R.string.card_registration_title_template, fragmentNumber + 1, fragments.size)
    }

    private fun setupProgressBar(){
        val progressBar: ProgressBar? = findViewById(R.id.progressBar)
        progressBar?.let { bar ->

            DrawableCompat.setTint(
                bar.indeterminateDrawable,
                ContextCompat.getColor(this, R.color.colorAccent)
            )
        }
    }

    override fun tag(): String = "registration"

    override fun usesGPS(): Boolean = false

    private fun showRegistrationIncompleteToast(){
        Toast.makeText(this, R.string.registration_cancelled, Toast.LENGTH_SHORT).show()
    }

}
