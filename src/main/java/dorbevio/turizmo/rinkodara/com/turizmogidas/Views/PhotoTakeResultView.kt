/*
 * Shows the photo answer panel: it inflates its layout, sends taps on the camera icon, the title,
 * discard and submit to the OnTakePhotoClickListener given at construction, and displays a chosen
 * photo. setResult loads the image with Glide and then marks the panel as filled. setPhotoIsEmpty
 * passes the empty flag to the inherited setResultIsEmpty and animateStatesChanging, and it clears
 * the image when emptying.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.dimenInt

class PhotoTakeResultView(context: Context, private val takePhotoClickListener: OnTakePhotoClickListener) :
    BaseTakeResultView(context), View.OnClickListener {

    /**
     * Holds the loaded photo; its drawable is set to null whenever the panel is set empty.
     */
    private val imageResult: ImageView

    init {
        inflate(context, R.layout.game_task_answer_take_photo_layout, this)
        imageResult = findViewById(R.id.photo_result)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<ImageView>(R.id.ic_takephoto).setOnClickListener(this)
        findViewById<TextView>(R.id.take_photo_title).setOnClickListener(this)
        findViewById<Button>(R.id.discard_btn).setOnClickListener(this)
        findViewById<Button>(R.id.submit_btn).setOnClickListener(this)
        //TODO check if it works on tablets too
        clipToPadding = false
        // Starts empty, so no image shows until setResult is called.
        setPhotoIsEmpty(true)
        // The same dimension pads the left, right and bottom; the top stays at zero.
        dimenInt(R.dimen.photo_video_answer_padding).run {
            setPadding(this, 0, this, this)
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.ic_takephoto, R.id.take_photo_title -> {
                takePhotoClickListener.onTakePhotoBtnClick()
            }
            R.id.discard_btn -> {
                takePhotoClickListener.onDiscardPhotoBtnClick()
            }
            // Goes through the overridable onSubmitBtnClick, which forwards to the listener.
            R.id.submit_btn -> onSubmitBtnClick()
        }
    }

    fun setPhotoIsEmpty(toSetEmpty: Boolean){
        setResultIsEmpty(toSetEmpty)
        animateStatesChanging(toSetEmpty, imageResult)
        // Only emptying clears the drawable; a non-empty call keeps whatever setResult loaded.
        if (toSetEmpty) imageResult.setImageDrawable(null)
    }

    fun setResult(photoUri: Uri) {
        // Disk and memory caches are skipped, so loading the same Uri after a retake shows the
        // file's current content instead of a cached bitmap.
        Glide.with(context).load(photoUri).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)).skipMemoryCache(true)
            .into(imageResult)
            // The Glide load is asynchronous, so the panel is marked filled before the image may
            // actually appear.
            setPhotoIsEmpty(false)
    }

    override fun onSubmitBtnClick(){
        takePhotoClickListener.onSubmitPhotoBtnClick()
    }

    interface OnTakePhotoClickListener {
        fun onTakePhotoBtnClick()
        fun onDiscardPhotoBtnClick()
        fun onSubmitPhotoBtnClick()
    }
}
