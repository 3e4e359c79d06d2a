/*
 * Captures one still photo no larger than 1600 pixels per side and returns it to the caller as a
 * file Uri. The shutter button calls takePicture, and the listener's onPictureTaken either saves
 * the camera's bytes directly or, for the front camera, decodes, mirrors and re-encodes them
 * first. Saving runs on a background thread and overwrites photoResultFilePath. It then finishes
 * with RESULT_OK on the UI thread, or finishes without a result on error. The flash button cycles
 * through flashModes.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri

import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.size.SizeSelectors

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

import java.io.ByteArrayOutputStream
import java.io.FileOutputStream

import kotlin.concurrent.thread

import timber.log.Timber

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.getScreenHeight
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.getScreenWidth

class TakePhotoActivity : BaseCameraActivity() {


    override fun setCamera() {
        super.setCamera()

        Timber.d("setCamera")
        val camera = this.camera
        camera.mode = Mode.PICTURE
        // Logs the sizes the camera offers and returns the list unchanged.
        camera.setPictureSize { sizes ->
            sizes
            .forEach {
                Timber.d("pictureSize: $it")
            }
            sizes
        }
        // Both limits must hold, so a size is kept only if its width and height are each at most
        // 1600.
        camera.setPictureSize(SizeSelectors.and(SizeSelectors.maxWidth(1600), SizeSelectors.maxHeight(1600)))
        camera.audio = Audio.OFF
        camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)

                // Facing, size and screen dimensions are used only for the log line below.
                val facing = camera.facing

                val size = result.size

                val screenWidth = getScreenWidth()
                val screenHeight = getScreenHeight()


                Timber.d("onPictureTaken. facing = $facing, size = $size. screen = ${screenWidth}x$screenHeight")

                // Front camera pictures are mirrored, so flip them back before saving
                if (result.facing == Facing.FRONT){
                    flipBitmapAndSave(result)
                }
                else {
                    // The already encoded picture bytes are written as they are, without decoding.
                    val bytes = result.data
                    saveImage(bytes)
                }
            }

            override fun onCameraClosed() {
                super.onCameraClosed()
                Timber.d("onCameraClosed")
            }

            override fun onCameraOpened(options: CameraOptions) {
                super.onCameraOpened(options)
                Timber.d("onCameraOpened")
            }
        })
    }

    private fun flipBitmapAndSave(result: PictureResult){
        Timber.d("flipBitmapAndSave")
        // A null bitmap means decoding failed; nothing is saved and the screen stays open.
        result.toBitmap {
            Timber.d("flipBitmapAndSave. result -> bitmap")
            if (it != null){
                thread {
                    val matrix = Matrix()
                    // Scaling x by -1 around the horizontal center mirrors the image; with width
                    // 1200 the pivot is 600, so column 0 moves to 1200.
                    matrix.postScale(-1f,1f,it.width / 2f, it.height / 2f)
                    val rotatedBitmap = Bitmap.createBitmap(it,0,0, it.width, it.height, matrix ,true)
                    val stream = ByteArrayOutputStream()
                    // Re-encoded at JPEG quality 100; saveImage then starts its own thread for the
                    // file write.
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    Timber.d("flipBitmapAndSave. bitmap flipped")
                    val bytes = stream.toByteArray()
                    saveImage(bytes)
                }

            }
        }
    }

    private fun saveImage(bytes : ByteArray){
        Timber.d("saveImage")
        thread {
            try {
                val file = photoResultFilePath

                // Delete returns false when no earlier file exists, and createNewFile runs only
                // after a deletion; the FileOutputStream below creates the file in either case.
                val deleted = file.delete()

                if (deleted) {
                    Timber.d("saveImage. предыдущий удален")
                    Timber.d("saveImage. новый файл создан: ${file.createNewFile()}")
                }

                FileOutputStream(file).use { it.write(bytes) }

                // setResult and finish are posted to the UI thread because this code runs on a
                // worker thread.
                runOnUiThread { setResultAndFinish(Uri.fromFile(file))}
            }
            catch (e : Exception){
                Timber.d("saveImage. ERROR = $e")
                // No photo: the screen closes with no OK result, so the caller keeps its state.
                runOnUiThread { finish() }
            }

        }
    }

    private fun setResultAndFinish(uri: Uri?){
        Timber.d("setResultAndFinish. uri = $uri")
        // The file Uri is returned as the result intent's data.
        setResult(RESULT_OK, Intent().setData(uri))
        finish()
    }

    override fun onRecordBtnClick() {
        camera.takePicture()
    }

    override fun onSwitchFlashBtnClick() {
        val modes = flashModes

        if (modes != null) {
            Timber.d("onSwitchFlashBtnClick. modes = $modes")

            val flash = camera.flash

            // Finds the current flash mode's index, or 0 if it is not in the list; with modes OFF,
            // ON, AUTO, ON moves to AUTO, and AUTO wraps around to OFF.
            val pos = modes
                .withIndex()
                .firstOrNull { flash == it.value }
                ?.index ?: 0

            camera.flash = if (pos + 1 == modes.size) {
                modes[0]
            } else {
                modes[pos + 1]
            }

            // Keeps the button's icon in step with the mode just set.
            flashBtn.mode = camera.flash
        }
    }

    /**
     * Only the camera permission is requested, since audio is turned off for pictures.
     */
    override val cameraPermissions: Array<String> get() = arrayOf(Manifest.permission.CAMERA)

    override val layout: Int get() = R.layout.activity_take_photo
}
