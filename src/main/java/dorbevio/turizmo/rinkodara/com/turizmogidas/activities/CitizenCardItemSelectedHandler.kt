/*
 * Handles a tap on the citizen card menu item. A logged-out user gets the social registration
 * dialog. For a logged-in user, the profile is fetched and leads either to the card result dialog
 * or to RegistrationActivity. The menu item is disabled while the request is in flight, and the
 * callback enables it again after a success, an error status or a failure. Both destinations
 * receive the same UserInfoUiModel under the key user_info.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseArgumentResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.UserInfo
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.UserInfoReference
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration.CitizenCardValidationResultDialog
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration.UserInfoUiModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CitizenCardItemSelectedHandler(
        private val activity: FragmentActivity,
        private val menuItem: MenuItem) {

    fun handle() {
        val preferencesManager = UserPreferencesManager.getInstance(activity)
        if (preferencesManager.isLoggedIn)  {
            // Disabling the item stops repeated taps from starting overlapping requests.
            menuItem.isEnabled = false
            fetchUserInfoAndShowNextWindow(preferencesManager)
        } else {
            SocialRegisterDialogFragment().show(activity.supportFragmentManager, null)
        }
    }

    private fun fetchUserInfoAndShowNextWindow(preferencesManager: UserPreferencesManager) {
        // The call runs asynchronously, and its result arrives in the callback built by
        // createCallback.
        RetrofitSingleton.getInstance().service.getUserInfo(preferencesManager.sessionId).enqueue(createCallback())
    }

    private fun showRegistrationOrCardInfo(userInfo: UserInfo) {
        val cardApplicationTime = UserPreferencesManager.getInstance(activity)
                .getLong("DOCUMENT_PHOTOS_UPLOAD_TIME")
        // Card info is shown only when the email is non-empty and there is either a card number or
        // a nonzero stored upload time. For example, an email with a null card number and an
        // upload time of 0 gives false, so RegistrationActivity opens.
        val showCardInfo = userInfo.email.isNullOrEmpty().not()
                && (userInfo.cardNumber.isNullOrEmpty().not() || cardApplicationTime != 0L)
        // Null name and card fields become empty strings, and the third and fourth arguments are
        // always empty here.
        val userInfoUiModel = UserInfoUiModel(
                userInfo.firstName ?: "",
                userInfo.lastName ?: "",
                "",
                "",
                userInfo.cardNumber ?: "",
                userInfo.cardExpiryDate ?: "",
                userInfo.cardActive)
        if (showCardInfo) {
            val arguments = Bundle().apply { putSerializable("user_info", userInfoUiModel) }
            // The dialog receives the model through its arguments bundle, under the same key the
            // intent uses.
            CitizenCardValidationResultDialog().run {
                this.arguments = arguments
                show(this@CitizenCardItemSelectedHandler.activity.supportFragmentManager, null)
            }
        } else {
            val intent = Intent(activity, RegistrationActivity::class.java).apply {
                putExtra("user_info", userInfoUiModel)
            }
            activity.startActivity(intent )
        }
    }

    private fun createCallback() = object : Callback<BaseArgumentResponse<UserInfoReference>> {
        override fun onResponse(call: Call<BaseArgumentResponse<UserInfoReference>>,
                                response: Response<BaseArgumentResponse<UserInfoReference>>) {
            val baseArgumentResponse = response.body()
            if (response.isSuccessful) {
                // Showing a dialog after the activity has saved its state would throw, which is
                // why isStateSaved is checked below.
                val userInfo = baseArgumentResponse?.data?.userInfo
                // A successful response without user info, or one arriving after the screen has
                // stopped (its state saved), does nothing beyond enabling the item again.
                if (userInfo != null && !activity.supportFragmentManager.isStateSaved) showRegistrationOrCardInfo(userInfo)
            } else {
                // A non-success HTTP status is routed to onFailure with a plain Exception, so it
                // gets the same handling as a network failure.
                onFailure(call, Exception())
            }
            menuItem.isEnabled = true
        }

        override fun onFailure(call: Call<BaseArgumentResponse<UserInfoReference>>, t: Throwable) {
            menuItem.isEnabled = true
        }
    }
}
