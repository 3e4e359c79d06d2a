/*
 * Shows a prompt screen with two buttons: one opens a SocialRegisterDialogFragment, the other
 * passes the tapped view's context to IndividualRoutesLinkOpener. The activity implements that
 * dialog's OnLoggedInListener. When onLoggedIn runs, it starts RoutesnewActivity in
 * individual-routes mode and finishes itself. onCreate sets the content view before setupActionBar
 * and setClickListeners, because both look up views by id in that layout.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments

import android.os.Bundle
import android.view.View

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.RoutesnewActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.IndividualRoutesLinkOpener

class LoginToViewIndividualRoutesActivity : BaseActivity(), SocialRegisterDialogFragment.OnLoggedInListener {

    override fun usesGPS(): Boolean {
        return false
    }

    override fun tag(): String {
        return ""
    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_to_view_individual_routes)
        setupActionBar()
        setClickListeners()
    }

    override fun onLoggedIn() {
        startActivity(RoutesnewActivity.newIndividualRoutesInstance(this))
        // Finishing removes this prompt from the back stack, so Back from the routes screen does
        // not return to it.
        finish()
    }

    private fun setupActionBar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun setClickListeners() {
        findViewById<View>(R.id.loginButton).setOnClickListener {
            // Each click creates and shows a new dialog instance, with a null fragment tag.
            SocialRegisterDialogFragment().show(supportFragmentManager, null)
        }
        findViewById<View>(R.id.orderRoutesButton).setOnClickListener {
            IndividualRoutesLinkOpener().open(it.context)
        }
    }

}
