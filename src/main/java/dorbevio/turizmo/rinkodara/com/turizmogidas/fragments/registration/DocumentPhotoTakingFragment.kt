package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments.registration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseCameraActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.RegistrationActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TakePhotoActivity
import java.io.File

/**
 * Registration steps 3-4: a photo of the document named by the "title" argument, taken with
 * TakePhotoActivity and kept in the app's files. Discard drops the photo; Submit goes on once
 * there is one.
 */
class DocumentPhotoTakingFragment : Fragment(), ButtonsListener {

    private val photoFile: File
        get() = File(requireContext().filesDir, "document_${Math.abs(requireArguments().getString("title").hashCode())}.jpg")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) photoFile.delete()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_document_photo_taking, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.documentTitle).text = requireArguments().getString("title")
        view.findViewById<View>(R.id.takePhotoButton).setOnClickListener {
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
            BaseCameraActivity.photoResultFilePath.copyTo(photoFile, overwrite = true)
            if (isResumed) showState()
        }
    }

    override fun onDiscardButtonClicked() {
        photoFile.delete()
        showState()
    }

    override fun onSubmitButtonClicked() {
        if (photoFile.exists()) (activity as RegistrationActivity).showNextFragmentOrFinish()
    }

    private fun showState() {
        val hasPhoto = photoFile.exists()
        val preview = requireView().findViewById<ImageView>(R.id.documentPhoto)
        if (hasPhoto) {
            Glide.with(this).load(photoFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(preview)
        } else {
            preview.setImageDrawable(null)
        }
        requireView().findViewById<View>(R.id.takePhotoButton).visibility = if (hasPhoto) View.GONE else View.VISIBLE
        (activity as RegistrationActivity).run {
            setButtonVisible(R.id.discardButton, hasPhoto)
            setButtonEnabled(R.id.submitButton, hasPhoto)
            setButtonText(R.id.discardButton, R.string.registration_retake)
            setButtonText(R.id.submitButton, R.string.registration_submit)
        }
    }

    companion object {
        private const val TAKE_PHOTO_REQUEST_CODE = 31
    }
}
