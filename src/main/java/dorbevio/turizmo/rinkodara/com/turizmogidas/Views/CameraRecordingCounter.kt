/*
 * Counts recording time from SystemClock.elapsedRealtime, which is not affected by changes to the
 * wall clock. A Runnable re-posts itself on the view every second; startCounting resets the start
 * and shows the view, and stopCounting or detaching removes the pending tick.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * Recording time label ("mm:ss"), shown and ticking once a second while a video is being recorded.
 */
class CameraRecordingCounter(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * Each startCounting overwrites it, so every new recording counts from 00:00.
     */
    private var startedAt = 0L

    private val tick = object : Runnable {
        override fun run() {
            // Elapsed time is recomputed from the start on each tick instead of being incremented,
            // so late ticks don't add drift; 125,400 ms gives 125 s, shown as "02:05".
            val seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000
            text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
            postDelayed(this, 1000)
        }
    }

    fun startCounting() {
        // Drops any pending tick first, so a repeated start doesn't leave two self-posting loops
        // running.
        removeCallbacks(tick)
        startedAt = SystemClock.elapsedRealtime()
        visibility = View.VISIBLE
        // Runs the first tick at once, so "00:00" appears without a one-second wait.
        tick.run()
    }

    fun stopCounting() {
        removeCallbacks(tick)
        visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        // Without this the tick would keep re-posting itself after the view has left the window.
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
