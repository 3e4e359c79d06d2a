/*
 * Inflates a layout holding a play/pause image, a seek bar and a time label, and exposes setters
 * that a caller uses to mirror playback. setDuration sets the bar's range, setProgress moves the
 * bar and refreshes the label, and setPlaying swaps the icon. Because the seek bar's max equals
 * the stored duration, progress is in milliseconds throughout. While the user drags, only the
 * label follows; the final position is reported once, on release, through OnSeekListener.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

import java.util.Locale

/**
 * Play/pause button, seek bar and time label of one audio track, driven by AudioController.
 * Hidden (GONE) until audio is loaded into it.
 */
class AudioPlayerView(context: Context, attributeSet: AttributeSet?) : LinearLayout(context, attributeSet) {

    fun interface OnSeekListener {
        fun onSeek(milliSeconds: Int)
    }

    private val playButton: ImageView
    private val seekBar: SeekBar
    private val timeLabel: TextView
    /**
     * Last value given to setDuration, never negative; it is the right half of the label and
     * always equals seekBar.max.
     */
    private var duration = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.audio_player_view, this, true)
        playButton = findViewById<ImageView>(R.id.audio_play_button)!!
        seekBar = findViewById<SeekBar>(R.id.audio_seek_bar)!!
        timeLabel = findViewById<TextView>(R.id.audio_time)!!
        // The view stays GONE until its owner changes its visibility.
        visibility = View.GONE
        setPlaying(false)
        // The time label starts hidden; showTime keeps its text current anyway, so
        // setDisplayDuration(true) shows correct times at once.
        setDisplayDuration(false)
    }

    fun setDisplayDuration(display: Boolean) {
        timeLabel.visibility = if (display) View.VISIBLE else View.GONE
    }

    fun setPlaying(playing: Boolean) {
        playButton.setImageResource(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    fun setDuration(milliSeconds: Int) {
        // A negative duration clamps to 0, leaving the bar with no range. The label is redrawn
        // with the current progress so the new total appears immediately.
        duration = maxOf(milliSeconds, 0)
        seekBar.max = duration
        showTime(seekBar.progress)
    }

    fun setProgress(milliSeconds: Int) {
        seekBar.progress = milliSeconds
        showTime(milliSeconds)
    }

    fun setOnPlayPauseClickListener(listener: View.OnClickListener) {
        playButton.setOnClickListener(listener)
    }

    fun setOnSeekListener(listener: OnSeekListener) {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags update the label here; setProgress already calls showTime
                // itself, so programmatic changes are not shown twice.
                if (fromUser) showTime(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            // The seek is reported once, when the finger lifts, with the final position in
            // milliseconds, not on every step of the drag.
            override fun onStopTrackingTouch(bar: SeekBar) = listener.onSeek(bar.progress)
        })
    }

    private fun showTime(milliSeconds: Int) {
        timeLabel.text = "${format(milliSeconds)} / ${format(duration)}"
    }

    /**
     * Minutes are not capped and there is no hour field: 3,725,000 ms gives 62 minutes and 3725 %
     * 60 = 5 seconds, shown as "62:05".
     */
    private fun format(milliSeconds: Int) = String.format(Locale.US, "%d:%02d", milliSeconds / 60000, milliSeconds / 1000 % 60)
}
