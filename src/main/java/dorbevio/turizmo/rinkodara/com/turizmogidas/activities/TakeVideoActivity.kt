/*
 * Records a video with a camera view set up in setCamera, then finishes the activity with
 * RESULT_OK once the video is taken. A camera listener drives the UI around recording. When
 * recording starts, the back, flash and switch buttons fade out and are removed, the recording
 * counter starts, and the record button shows a stop icon. When recording ends, these steps are
 * reversed. Tapping record again, pressing back, or pausing the activity stops an active
 * recording. Rotation events from the base class also move and rotate the counter through
 * ConstraintSet changes on root.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.net.Uri
import android.view.View

import androidx.constraintlayout.widget.ConstraintSet

import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Mode

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.CameraRecordingCounter

import timber.log.Timber

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.drawableRes
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.dpToPx

class TakeVideoActivity: BaseCameraActivity(){

    /**
     * This is lazy, so findViewById runs on first access rather than at construction, when no
     * layout has been inflated yet.
     */
    private val recordingCounter by lazy { findViewById<CameraRecordingCounter>(R.id.recording_counter) }
    
    override fun setCamera() {
        // The base setup runs first, and the video-specific settings below are applied on top of
        // it.
        super.setCamera()
        
        Timber.d("setCamera")
        
        camera.mode = Mode.VIDEO
        // This caps each side of a snapshot at 1600 px, which bounds the resolution of the video
        // from takeVideoSnapshot in onRecordBtnClick.
        camera.setSnapshotMaxWidth(1600)
        camera.setSnapshotMaxHeight(1600)
        // Audio capture depends on RECORD_AUDIO, which is why cameraPermissions asks for it
        // alongside CAMERA.
        camera.audio = Audio.ON

        camera.addCameraListener(object : CameraListener() {
            override fun onVideoTaken(result: VideoResult) {
                super.onVideoTaken(result)
                Timber.d("onVideoTaken. file = ${Uri.fromFile(result.file)}")
                
                // No data Intent is attached, so the result only signals success. The video itself
                // is at the videoResultFilePath given when recording started.
                setResultAndFinish()
            }

            override fun onVideoRecordingStart() {
                super.onVideoRecordingStart()
                Timber.d("onVideoRecordingStart")
                
                val animSet = AnimatorSet()
                animSet.playTogether(
                    ObjectAnimator.ofFloat(backBtn, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(flashBtn, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(switchBtn, "alpha", 1f, 0f)
                )
                // Visibility becomes GONE only after the 150 ms fade has ended. The buttons vanish
                // smoothly but cannot be tapped for the rest of the recording.
                animSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        backBtn.visibility = View.GONE
                        flashBtn.visibility = View.GONE
                        switchBtn.visibility = View.GONE
                    }
                })
                animSet.duration = 150
                animSet.start()

                recordingCounter.startCounting()

                recordBtn.setImageDrawable(drawableRes(R.drawable.icon_camera_stop))
            }

            override fun onVideoRecordingEnd() {
                super.onVideoRecordingEnd()
                Timber.d("onVideoRecordingEnd")
                
                val animSet = AnimatorSet()
                animSet.playTogether(
                    ObjectAnimator.ofFloat(backBtn, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(switchBtn, "alpha", 0f, 1f),
                    ObjectAnimator.ofFloat(flashBtn, "alpha", 0f, 1f)
                )
                // Visibility is restored at the start of the animation so the fade-in from alpha 0
                // can be seen. The flash button is not forced to VISIBLE like the other two;
                // checkFlashBtnVisibility decides it.
                animSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        super.onAnimationStart(animation)
                        backBtn.visibility = View.VISIBLE
                        switchBtn.visibility = View.VISIBLE
                        checkFlashBtnVisibility()
                    }
                })
                animSet.duration = 100
                animSet.start()

                recordingCounter.stopCounting()

                recordBtn.setImageDrawable(drawableRes(R.drawable.camera_record_btn_video))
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

    /**
     * After the base handling runs, the recording counter is repositioned for the same angle.
     */
    override fun checkIfNeedToRotateButtons(degree: Float) {
        super.checkIfNeedToRotateButtons(degree)
        
        Timber.d("rotate counter. degree: $degree")
        rotateRecordingCounter(degree)
    }

    // In landscape the counter is pinned vertically centred to one side; otherwise it sits at the top.
    private fun rotateRecordingCounter(degree: Float) {

        // The comparison is an exact float match. Only exactly 90 or -90 picks a side layout, and
        // any other value, such as 0 or 180, takes the top layout while still rotating the counter
        // by that angle.
        if (degree == 90f) {
            val set = ConstraintSet()

            // Cloning copies the current constraints, so anything left over from an earlier branch
            // stays unless it is cleared or overwritten here.
            set.clone(root)

            // Clearing START leaves the END link alone to pin the counter to the right edge.
            // Linking both TOP and BOTTOM to the parent centres it vertically.
            set.clear(recordingCounter.id, ConstraintSet.START)
            set.connect(recordingCounter.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.connect(recordingCounter.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            set.connect(recordingCounter.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // Both margins are zeroed because the top branch sets a 30 dp top margin, which would
            // otherwise survive the clone and push the counter off-centre.
            set.setMargin(recordingCounter.id, ConstraintSet.TOP, 0)
            set.setMargin(recordingCounter.id, ConstraintSet.END, 0)
            set.setRotation(recordingCounter.id, degree)

            set.applyTo(root)
        }
        else if (degree == -90f) {
            val set = ConstraintSet()

            set.clone(root)

            // This mirrors the 90° case: clearing END lets the START link pin the counter to the
            // left edge.
            set.clear(recordingCounter.id, ConstraintSet.END)
            set.connect(recordingCounter.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(recordingCounter.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            set.connect(recordingCounter.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.setMargin(recordingCounter.id, ConstraintSet.TOP, 0)
            set.setMargin(recordingCounter.id, ConstraintSet.START, 0)
            set.setRotation(recordingCounter.id, degree)

            set.applyTo(root)
        }
        else {
            val set = ConstraintSet()

            set.clone(root)

            // Clearing BOTTOM leaves only TOP, so the counter sits at the top. START and END
            // linked together centre it horizontally.
            set.clear(recordingCounter.id, ConstraintSet.BOTTOM)
            set.connect(recordingCounter.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            set.connect(recordingCounter.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(recordingCounter.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
            set.setMargin(recordingCounter.id, ConstraintSet.TOP, dpToPx(30))
            set.setRotation(recordingCounter.id, degree)

            set.applyTo(root)
        }
    }

    override fun onBackPressed() {
        // Back during recording only stops the video, and onVideoTaken then finishes the activity.
        // Otherwise back behaves normally.
        if (camera.isTakingVideo) {
            camera.stopVideo()
        }
        else super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Timber.d("onPause. isTakingVideo: ${camera.isTakingVideo}")
        // An active recording is stopped whenever the activity pauses, so it does not keep running
        // in the background.
        if (camera.isTakingVideo) {
            camera.stopVideo()
        }
    }

    private fun setResultAndFinish() {
        Timber.d("setResultAndFinish")
        setResult(Activity.RESULT_OK)
        finish()
    }

    override val cameraPermissions: Array<String> get() {
        return arrayOf(
            Manifest.permission.CAMERA, 
            Manifest.permission.RECORD_AUDIO
        )
    }

    override fun onRecordBtnClick() {
        if (camera.isTakingVideo) {
            camera.stopVideo()
        }
        else {
            // The second argument is 1000 * 30 = 30000 ms, which limits a recording to 30 seconds.
            camera.takeVideoSnapshot(videoResultFilePath, 1000 * 30)
        }
    }

    override fun onSwitchFlashBtnClick() {
        // The toggle only happens when flashModes is non-null. It alternates OFF → TORCH → OFF,
        // and any other current mode, such as ON, goes to OFF.
        flashModes?.let {
            Timber.d("onSwitchFlashBtnClick. modes = $it")
            camera.flash = if (camera.flash == Flash.OFF) Flash.TORCH else Flash.OFF
            // The button is updated from camera.flash after assignment, so it shows whatever mode
            // the camera now reports.
            flashBtn.setMode(camera.flash)
        }
    }

    override val layout: Int get() = R.layout.activity_take_video
}
