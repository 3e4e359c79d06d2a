/*
 * A registration step that takes a photo with TakePhotoActivity, copies it into a per-title file
 * in the app's files directory and previews it. Whether that file exists is the step's state.
 * showState uses it to set the preview, the take-photo button and the activity's shared Discard
 * and Submit buttons, and Submit does nothing until the file exists. On the step that is last in
 * the activity's fragment list, Submit sends the details step's values and every photo step's file
 * in one multipart request with the session id.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import dorbevio.turizmo.rinkodara.com.turizmogidas.App
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseCameraActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.RegistrationActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TakePhotoActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ImageMultipartDataCreator
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/**
 * Registration steps 3-4: a photo of the document named by the "title" argument, taken with
 * TakePhotoActivity and kept in the app's files. Discard drops the photo; Submit goes on once
 * there is one, and on the last step sends the application.
 */
class DocumentPhotoTakingFragment : Fragment(), ButtonsListener {

    // Kept once known, so the last step can still read it after this step has left the screen, or
    // for a step that was never shown again after a configuration change.
    val photoFile: File by lazy { File(Utils.getContext().filesDir, "document_${Math.abs(requireArguments().getString("title").hashCode())}.jpg") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh start deletes a leftover file with the same name. A fragment restored from
        // saved state keeps the photo it already had.
        if (savedInstanceState == null) photoFile.delete()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_document_photo_taking, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.documentTitle).text = requireArguments().getString("title")
        view.findViewById<View>(R.id.takePhotoButton).setOnClickListener {
            // The request code lets onActivityResult ignore results meant for other requests.
            startActivityForResult(Intent(requireContext(), TakePhotoActivity::class.java), TAKE_PHOTO_REQUEST_CODE)
        }
    }

    override fun onResume() {
        super.onResume()
        showState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAKE_PHOTO_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Copies from the shared camera result path, overwriting, so a retake replaces the
            // earlier photo.
            BaseCameraActivity.photoResultFilePath.copyTo(photoFile, overwrite = true)
            // When the result arrives before the fragment is resumed, the showState call in
            // onResume shows the photo instead.
            if (isResumed) showState()
        }
    }

    override fun onDiscardButtonClicked() {
        // Deleting a file that does not exist just returns false; showState then shows the
        // take-photo state.
        photoFile.delete()
        showState()
    }

    override fun onSubmitButtonClicked() {
        val registration = activity as RegistrationActivity
        // Without a photo Submit does nothing; showState normally keeps the button disabled in
        // that case.
        if (!photoFile.exists()) return
        // Compares by identity with the last fragment in the list: an earlier photo step moves on,
        // and the last one submits.
        if (registration.fragments.last() != this) registration.showNextFragmentOrFinish() else submit(registration)
    }

    /** The last step's Submit: the details and every document photo go to the server in one call; on failure the step stays. */
    private fun submit(registration: RegistrationActivity) {
        // first() throws if the list has no details step. The values come from the arguments that
        // the details step wrote on its Submit.
        val info = registration.fragments.filterIsInstance<UserDetailsInputFragment>().first().requireArguments().getSerializable("user_info") as UserInfoUiModel
        // The four form fields come first, then one part per photo step, numbered by position
        // among photo steps. Two steps give document_photo_1 and document_photo_2.
        val parts = mapOf("first_name" to info.firstName, "last_name" to info.lastName, "email" to info.email, "phone" to info.phone)
                .map { MultipartBody.Part.createFormData(it.key, it.value) } +
                registration.fragments.filterIsInstance<DocumentPhotoTakingFragment>()
                        .mapIndexed { i, step -> ImageMultipartDataCreator().create(step.photoFile, "document_photo_${i + 1}") }
        // The progress bar stays up until one of the two callbacks hides it.
        registration.setProgressBarVisible(true)
        RetrofitSingleton.getServiceInstance().pushUserInfo(App.user.sessionId, parts).enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                registration.setProgressBarVisible(false)
                // A successful response that still carries an error object shows the unknown error
                // toast. The step stays, so Submit can be pressed again.
                if (response.isSuccessful && response.body()?.errorObject == null) registration.showUserInfoSubmittedDialog()
                else Toast.makeText(registration, R.string.error_api_unknown, Toast.LENGTH_LONG).show()
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                registration.setProgressBarVisible(false)
                // On a network failure the step also stays, with a connection error toast.
                Toast.makeText(registration, R.string.error_api_cant_connect, Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun showState() {
        val hasPhoto = photoFile.exists()
        val preview = requireView().findViewById<ImageView>(R.id.documentPhoto)
        if (hasPhoto) {
            // The path stays the same across retakes, so skipping both caches keeps the preview
            // from showing the previous photo.
            Glide.with(this).load(photoFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(preview)
        } else {
            preview.setImageDrawable(null)
        }
        requireView().findViewById<View>(R.id.takePhotoButton).visibility = if (hasPhoto) View.GONE else View.VISIBLE
        (activity as RegistrationActivity).run {
            setButtonVisible(R.id.discardButton, hasPhoto)
            setButtonEnabled(R.id.submitButton, hasPhoto)
            // The button texts are set each time because the activity's buttons are shared with
            // other steps that set their own texts.
            setButtonText(R.id.discardButton, R.string.registration_retake)
            setButtonText(R.id.submitButton, R.string.registration_submit)
        }
    }

    companion object {
        private const val TAKE_PHOTO_REQUEST_CODE = 31
    }
}
