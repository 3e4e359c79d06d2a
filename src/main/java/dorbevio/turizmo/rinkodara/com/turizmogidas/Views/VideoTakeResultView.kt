/*
 * An answer panel for recording a video, previewing it, and then submitting or discarding it.
 * Every click on the take-video icon or title, the discard button and the submit button goes
 * through one onClick and is passed to the listener given at construction. setVideoIsEmpty
 * switches between the empty and the result state. Emptying releases the player. showVideo plays
 * whatever file sits at BaseCameraActivity.videoResultFilePath.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseCameraActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.dimenInt

class VideoTakeResultView(context: Context, private val takeVideoClickListener: OnTakeVideoClickListener) : BaseTakeResultView(context), View.OnClickListener {

    interface OnTakeVideoClickListener {
        fun onSubmitVideoBtnClick()
        fun onDiscardVideoBtnClick()
        fun onTakeVideoBtnClick()
    }

    private val videoResult: VideoPlayerView

    init {
        inflate(context, R.layout.game_task_answer_take_video_layout, this)
        videoResult = findViewById(R.id.video_result)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        findViewById<ImageView>(R.id.take_video_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.take_video_title).setOnClickListener(this)
        findViewById<Button>(R.id.discard_btn).setOnClickListener(this)
        findViewById<Button>(R.id.submit_btn).setOnClickListener(this)
        clipToPadding = false
        // Ends init in the empty state, so the player is released and the activity observer is off
        // until showVideo runs.
        setVideoIsEmpty(true)
        val padding = dimenInt(R.dimen.photo_video_answer_padding)
        setPadding(padding, 0, padding, padding)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The icon and its title are both tap targets for starting a recording.
            R.id.take_video_icon, R.id.take_video_title -> takeVideoClickListener.onTakeVideoBtnClick()
            R.id.discard_btn -> takeVideoClickListener.onDiscardVideoBtnClick()
            // Submit goes through the overridden onSubmitBtnClick, so callers of the base method
            // also reach the listener.
            R.id.submit_btn -> onSubmitBtnClick()
        }
    }

    fun setVideoIsEmpty(toSetEmpty: Boolean) {
        setResultIsEmpty(toSetEmpty)
        animateStatesChanging(toSetEmpty, videoResult)
        if (toSetEmpty) {
            videoResult.releasePlayer()
            videoResult.enableActivityObserver(false)
        } else {
            videoResult.enableActivityObserver(true)
        }
    }

    fun showVideo() {
        // Switches to the result state first, so the observer is enabled before play starts.
        setVideoIsEmpty(false)
        videoResult.play(Uri.fromFile(BaseCameraActivity.videoResultFilePath))
    }

    override fun onSubmitBtnClick() {
        takeVideoClickListener.onSubmitVideoBtnClick()
    }
}
