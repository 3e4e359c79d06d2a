/*
 * Shows a "submitting" label followed by three small circles that pulse in a staggered wave. The
 * view starts hidden, and neither start nor stop changes its visibility. start builds one
 * AnimatorSet on first use, caches it and restarts it on later calls. stop always shows a success
 * toast and cancels the set only if it is running.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

import timber.log.Timber

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.dpToPx
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.stringRes

class SubmittingStatusView(context: Context, attributeSet: AttributeSet) :
    LinearLayout(context, attributeSet) {

    private val title: TextView
    private val icon1: ImageView
    private val icon2: ImageView
    private val icon3: ImageView
    /**
     * Null until the first start; after that it is kept and reused.
     */
    private var animator: AnimatorSet? = null

    init {
        visibility = View.GONE
        title = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
                marginEnd = dpToPx(5)
            }
            textSize = 18f
            text = stringRes(R.string.game_task_camera_result_submitting)
            setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            typeface = ResourcesCompat.getFont(context, R.font.open_sans_semi_bold)
            // Removes extra font padding, so the text's bounds fit its glyphs.
            includeFontPadding = false
            addView(this)
        }
        icon1 = ImageView(context).apply {
            setIcon(this, context)
            addView(this)
        }
        icon2 = ImageView(context).apply {
            setIcon(this, context)
            addView(this)

        }
        icon3 = ImageView(context).apply {
            setIcon(this, context)
            addView(this)
        }
    }

    private fun setIcon(imageView: ImageView, context: Context) = imageView.apply {
        // Each circle is a 6dp square with 3dp side margins.
        layoutParams = LinearLayout.LayoutParams(dpToPx(6), dpToPx(6)).apply {
            gravity = Gravity.BOTTOM
            // Bottom gravity plus a 5.5dp bottom margin keeps the circles raised a little from the
            // row's bottom edge.
            setMargins(dpToPx(3), 0, dpToPx(3), dpToPx(5.5f))
        }
        adjustViewBounds = true
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.camera_submitting_status_circle))
    }

    fun stop(){
        Timber.d("stop")
        // The toast shows on every stop call, even if start never ran.
        Toast.makeText(context, R.string.game_answer_submitted_successfully, Toast.LENGTH_SHORT).show()
        // The set is cancelled but not released, so the next start reuses it.
        animator?.run { if (isRunning) cancel() }
    }

    fun start(){
        Timber.d("start")
        (animator ?: run {
            AnimatorSet().apply {
                playTogether(
                    getScaleAnimator(icon1,"scaleX"),
                    getScaleAnimator(icon1,"scaleY"),
                    getScaleAnimator(icon2,"scaleX", 300),
                    getScaleAnimator(icon2,"scaleY", 300),
                    getScaleAnimator(icon3,"scaleX", 600),
                    getScaleAnimator(icon3,"scaleY", 600)
                )
                // Applies 600 ms to every child animator, while each child keeps its own start
                // delay. For example, icon2 waits 300 ms and then runs half a cycle behind icon1.
                duration = 600
                animator = this
            }
        }).start()
    }

    private fun getScaleAnimator(view: ImageView, scaleProperty: String, delay: Long = 0): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, scaleProperty, 1f, 0.5f).apply {
            // Repeats forever, reversing from 0.5 back to 1, so the set never ends by itself; only
            // cancel in stop ends it.
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            startDelay = delay
        }
    }
}
