/*
 * A ConstraintLayout that builds its own video surface, play and pause icons, bottom gradient,
 * seek bar and time counter in code, and drives one ExoPlayer through them. A caller passes a Uri
 * to play(), which creates the player if needed, prepares a progressive source and starts
 * playback. Player state callbacks then set the seek bar range, start or stop a coroutine that
 * copies the position into the seek bar every 200 ms, and show or hide the play icon. Taps switch
 * between a pause animation and resuming, user drags seek the player, and each progress change
 * goes through the counter update. Once registered through enableActivityObserver, host lifecycle
 * events pause playback, release the player on stop and rebuild it from the saved Uri on resume.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.colorRes
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.dimenInt
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.dpToPx
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.drawableRes
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.stringRes

/**
 * Acts as its own click, seek bar, player and lifecycle listener. enableActivityObserver casts the
 * context to LifecycleOwner, so that call throws ClassCastException if the view sits in a context
 * that is not one.
 */
class VideoPlayerView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), LifecycleObserver, Player.Listener, View.OnClickListener,
    SeekBar.OnSeekBarChangeListener {
    private val videoResult: PlayerView
    private val iconPause: ImageView
    private val iconPlay: ImageView
    private val seekBar: SeekBar
    private val gradientUnderSeekBar: View
    private val durationCounter: TextView
    /**
     * Wall-clock milliseconds of the last handled STATE_ENDED callback; a later one counts only if
     * at least 100 ms have passed.
     */
    private var lastTimeEnded: Long = 0
    /**
     * Last non-null Uri passed to play(); it outlives releasePlayer so the next resume can rebuild
     * and re-prepare the same video.
     */
    private var currentUri: Uri? = null
    /**
     * Built on first use and reused for every prepare; the user agent is derived from the app name
     * string.
     */
    private val playerFactory: ProgressiveMediaSource.Factory by lazy {
        ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, stringRes(R.string.app_name))
            )
        )
    }

    /**
     * Runs on the main dispatcher so the sync loop can write the SeekBar from the UI thread.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)
    /**
     * Handle to the single position-sync loop; startSeekBarSync checks it so a second loop is
     * never started while one is active.
     */
    private var seekBarSyncJob: Job? = null

    /**
     * Must run after init has added every child and given it an id, since the set refers to those
     * ids. The video is centred in the parent; both icons are centred over the video; the seek bar
     * and gradient span the video's bottom edge; the counter is top-aligned with the seek bar at
     * its end.
     */
    private fun setConstraints() {

        val constraintSet = ConstraintSet().apply {
            constrainWidth(videoResult.id, LayoutParams.WRAP_CONTENT)
            constrainHeight(videoResult.id, LayoutParams.WRAP_CONTENT)
            connect(videoResult.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(videoResult.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(videoResult.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(videoResult.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

            constrainWidth(iconPause.id, LayoutParams.WRAP_CONTENT)
            constrainHeight(iconPause.id, LayoutParams.WRAP_CONTENT)
            connect(iconPause.id, ConstraintSet.TOP, videoResult.id, ConstraintSet.TOP)
            connect(iconPause.id, ConstraintSet.BOTTOM, videoResult.id, ConstraintSet.BOTTOM)
            connect(iconPause.id, ConstraintSet.START, videoResult.id, ConstraintSet.START)
            connect(iconPause.id, ConstraintSet.END, videoResult.id, ConstraintSet.END)

            constrainWidth(iconPlay.id, dimenInt(R.dimen.player_play_btn_size))
            constrainHeight(iconPlay.id, dimenInt(R.dimen.player_play_btn_size))
            connect(iconPlay.id, ConstraintSet.TOP, videoResult.id, ConstraintSet.TOP)
            connect(iconPlay.id, ConstraintSet.BOTTOM, videoResult.id, ConstraintSet.BOTTOM)
            connect(iconPlay.id, ConstraintSet.START, videoResult.id, ConstraintSet.START)
            connect(iconPlay.id, ConstraintSet.END, videoResult.id, ConstraintSet.END)

            constrainWidth(seekBar.id, ConstraintSet.MATCH_CONSTRAINT)
            constrainHeight(seekBar.id, dimenInt(R.dimen.player_seek_bar_full_height))
            connect(seekBar.id, ConstraintSet.BOTTOM, videoResult.id, ConstraintSet.BOTTOM)
            connect(seekBar.id, ConstraintSet.START, videoResult.id, ConstraintSet.START)
            connect(seekBar.id, ConstraintSet.END, videoResult.id, ConstraintSet.END)

            constrainWidth(durationCounter.id, LayoutParams.WRAP_CONTENT)
            constrainHeight(durationCounter.id, LayoutParams.WRAP_CONTENT)
            connect(durationCounter.id, ConstraintSet.TOP, seekBar.id, ConstraintSet.TOP)
            connect(durationCounter.id, ConstraintSet.END, seekBar.id, ConstraintSet.END)
            // The margin equals the seek bar's side padding, so the counter's end lines up with
            // the end of the visible track.
            setMargin(durationCounter.id, ConstraintSet.END, dimenInt(R.dimen.player_seek_bar_track_side_padding))

            constrainWidth(gradientUnderSeekBar.id, ConstraintSet.MATCH_CONSTRAINT)
            constrainHeight(gradientUnderSeekBar.id, dimenInt(R.dimen.player_gradient_under_seek_bar_height))
            connect(gradientUnderSeekBar.id, ConstraintSet.START, videoResult.id, ConstraintSet.START)
            connect(gradientUnderSeekBar.id, ConstraintSet.END, videoResult.id, ConstraintSet.END)
            connect(gradientUnderSeekBar.id, ConstraintSet.BOTTOM, videoResult.id, ConstraintSet.BOTTOM)
        }
        constraintSet.applyTo(this)
    }

    /**
     * Adding the observer while the host is already started or resumed makes the lifecycle
     * registry deliver the missed ON_START/ON_RESUME events, so the handlers below can run at
     * once.
     */
    fun enableActivityObserver(toEnable: Boolean) {
        Timber.d("enableActivityObserver: $toEnable")
        (context as LifecycleOwner).lifecycle.let {
            if (toEnable) it.addObserver(this) else it.removeObserver(this)
        }
    }

    /**
     * Buffering, or ready with playWhenReady set, counts as playing and starts the pause
     * animation; any state with playWhenReady cleared resumes. Ended or idle with playWhenReady
     * still true matches neither branch, so the tap does nothing.
     */
    override fun onClick(v: View) {
        if (v.id != id) return

        Timber.d("video. onClick")

        // Before play() has created a player, taps are ignored.
        player?.let {
            if (it.playbackState == Player.STATE_BUFFERING || (it.playWhenReady && it.playbackState == Player.STATE_READY)) {
                //force pause
                showPauseAnimation()
            } else if (!it.playWhenReady) {
                //force play
                onPlayPlayer()
            }
        }
    }

    /**
     * Left empty because seeking happens in onProgressChanged, so each step of a drag seeks the
     * player.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Progress is in milliseconds because setSeekBar sets max to the duration in ms, so it goes
     * straight to seekTo. Updates from the sync loop arrive with fromUser false and only refresh
     * the counter.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        Timber.d("onProgressChanged. fromUser = $fromUser")
        if (fromUser) {
            player?.seekTo(progress.toLong())
        }

        updateDurationCounter()
    }

    /**
     * Whole seconds last drawn; both start null, so the first call always draws.
     */
    private var lastProgressCurrent: Int? = null
    private var lastProgressMax: Int? = null

    private fun updateDurationCounter() {
        // Integer division truncates, so 74 999 ms shows as 74 s and the text changes only when a
        // full second passes.
        val progress = seekBar.progress / 1000
        val max = seekBar.max / 1000

        // skip redraw when the shown seconds have not changed
        lastProgressCurrent?.let { progressCurrent -> lastProgressMax?.let { progressMax ->
            if (progress == progressCurrent && max == progressMax) return
        }}

        lastProgressCurrent = progress
        lastProgressMax = max

        Timber.d("updateDurationCounter. progress: $progress, max: $max")
        // Shows minutes and seconds as two digits each; 75 s of progress prints "01:15".
        val fullDuration = String.format("%02d:%02d / %02d:%02d", progress / 60, progress % 60, max / 60, max % 60)
        val spannable = SpannableString(fullDuration)

        val color = colorRes(R.color.player_full_duration)
        // The part from the slash on is the total (for example "/ 00:42"), so only the full
        // duration takes the separate color, however wide the fields are.
        spannable.setSpan(
            ForegroundColorSpan(color), fullDuration.indexOf('/'), spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        durationCounter.text = spannable
    }

    /**
     * Codes for the view's own STATE field; they are separate from ExoPlayer's Player.STATE_*
     * values.
     */
    companion object {
        private const val STATE_PLAYING = 1
        private const val STATE_PAUSE_BY_USER = 2
        private const val STATE_PAUSE_BY_SYSTEM = 3
        private const val STATE_ERROR = 4

        /**
         * Maps ExoPlayer playback states to labels for logging; any other value gives null.
         */
        fun getExoPlayerStateString(exoState: Int): String? {
            return when (exoState) {
                Player.STATE_BUFFERING -> "STATE_BUFFERING"
                Player.STATE_READY -> "STATE_READY"
                Player.STATE_IDLE -> "STATE_ERROR"
                Player.STATE_ENDED -> "STATE_ENDED"
                else -> null
            }
        }

        /**
         * Maps the view's codes 1 to 4 to log labels; any other value gives null, which logs as
         * "null".
         */
        fun getPlayerViewStateString(state: Int): String? {
            return when (state) {
                STATE_PLAYING -> "STATE_PLAYING"
                STATE_PAUSE_BY_USER -> "STATE_PAUSE_BY_USER"
                STATE_PAUSE_BY_SYSTEM -> "STATE_PAUSE_BY_SYSTEM"
                STATE_ERROR -> "STATE_ERROR"
                else -> null
            }
        }
    }

    /**
     * Null until initPlayerIfNeeded runs, and null again after releasePlayer; the !! uses below
     * rely on play() or a resume having created it.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * Starts as STATE_PLAYING. A tap or the end of the video sets STATE_PAUSE_BY_USER; a lifecycle
     * pause sets STATE_PAUSE_BY_SYSTEM unless the user had already paused.
     */
    private var STATE: Int

    /**
     * Children are added in drawing order, so later ones draw on top: the seek bar and counter
     * over the gradient, which sits over the video.
     */
    init {
        videoResult = PlayerView(context).apply {
            id = View.generateViewId()
            // The built-in controls are off because this view supplies its own icons and seek bar.
            useController = false
            // Inside apply, `this` is the PlayerView, itself a ViewGroup, so the call is
            // qualified; the unqualified addView calls below resolve to this layout because
            // ImageView, View, SeekBar and TextView have no addView.
            this@VideoPlayerView.addView(this)
        }
        iconPause = ImageView(context).apply {
            id = View.generateViewId()
            adjustViewBounds = true
            setImageDrawable(drawableRes(R.drawable.player_pause_btn))
            addView(this)
        }
        iconPlay = ImageView(context).apply {
            id = View.generateViewId()
            adjustViewBounds = true
            setImageDrawable(drawableRes(R.drawable.player_play_btn))
            addView(this)
        }
        gradientUnderSeekBar = View(context).apply {
            id = View.generateViewId()
            setBackgroundResource(R.drawable.player_seekbar_gradient_bg)
            addView(this)
        }
        seekBar = SeekBar(context).apply {
            id = View.generateViewId()
            // A zero thumb offset plus equal side padding keeps the thumb within the padded track,
            // in line with the counter's end margin.
            thumbOffset = 0
            val sideBarPadding = dimenInt(R.dimen.player_seek_bar_track_side_padding)
            val topPadding = dpToPx(15)
            setPadding(sideBarPadding, topPadding, sideBarPadding, this.paddingBottom)
            thumb = drawableRes(R.drawable.player_seek_bar_thumb)
            progressDrawable = drawableRes(R.drawable.player_seek_bar_track_selector)
            // Qualified because `this` inside apply is the SeekBar.
            setOnSeekBarChangeListener(this@VideoPlayerView)
            addView(this)
        }
        durationCounter = TextView(context).apply {
            id = View.generateViewId()
            textSize = 15f
            setTextColor(ContextCompat.getColor(context, R.color.player_seek_bar_track_progress))
            typeface = ResourcesCompat.getFont(context, R.font.open_sans_regular)
            includeFontPadding = false
            addView(this)
        }
        // The whole layout is the click target; onClick accepts only its own id.
        setOnClickListener(this)
        setConstraints()

        // The pause icon stays hidden except during the animation. The play icon stays visible
        // until a READY with playWhenReady, or a tap to play, hides it.
        iconPause.visibility = View.GONE
        STATE = STATE_PLAYING
    }

    /**
     * STATE switches at once, but the player keeps playing for the 250 ms the icon takes to fade
     * from 1 to 0 alpha while doubling in size; playback stops only when the animation ends.
     */
    private fun showPauseAnimation() {
        Timber.d("showPauseAnimation")
        setState(STATE_PAUSE_BY_USER)
        iconPause.visibility = View.VISIBLE

        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(iconPause, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(iconPause, "scaleX", 1f, 2f),
                ObjectAnimator.ofFloat(iconPause, "scaleY", 1f, 2f)
            )

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    iconPause.visibility = View.GONE
                    // STATE is already STATE_PAUSE_BY_USER here, so onPausePlayer keeps it.
                    onPausePlayer()
                }
            })
            duration = 250
        }.start()

    }

    /**
     * Shared by the tap animation and ON_PAUSE: it stops the sync loop, clears playWhenReady and
     * shows the play icon.
     */
    private fun onPausePlayer() {
        Timber.d("onPausePlayer. playerState = ${playerState()}")

        if (STATE != STATE_PAUSE_BY_USER) {
            setState(STATE_PAUSE_BY_SYSTEM)
        }

        stopSeekBarSync()

        player?.playWhenReady = false
        showActionPanel(true)
    }

    /**
     * The player is built and bound to the surface once, but a new media source is prepared on
     * every call, including calls made while a player already exists.
     */
    private fun initPlayerIfNeeded() {
        Timber.d("initPlayerIfNeeded")

        if (player == null) {
            val newPlayer = SimpleExoPlayer.Builder(context).build()
            videoResult.player = newPlayer
            newPlayer.addListener(this)
            player = newPlayer
        }

        // With no Uri yet, the player is created but nothing is prepared.
        currentUri?.let { uri ->
            MediaItem.fromUri(uri)?.let { mi ->
                player!!.prepare(
                    playerFactory.createMediaSource(mi)
                )
            }
        }
    }

    /**
     * Main driver of the UI: it sets the seek bar range, starts or stops syncing and toggles the
     * play icon from ExoPlayer's state reports.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> Timber.d("onPlayerStateChanged. STATE_BUFFERING")
            Player.STATE_ENDED -> {
                player?.let {
                    // ignore repeated end callbacks arriving within 100 ms
                    val currentTime = System.currentTimeMillis()
                    // For example, two end callbacks 30 ms apart: the second returns here, so the
                    // rewind runs once.
                    if (currentTime - lastTimeEnded < 100) return
                    lastTimeEnded = currentTime

                    Timber.d("onPlayerStateChanged. STATE_ENDED")
                    // An ended video counts as a user pause, so a later lifecycle pause keeps that
                    // state. It rewinds to 0 paused, and the seek bar is reset by hand because the
                    // sync loop has been stopped.
                    setState(STATE_PAUSE_BY_USER)
                    it.playWhenReady = false
                    it.seekTo(0)

                    stopSeekBarSync()
                    seekBar.progress = 0
                }
            }
            Player.STATE_READY -> {
                Timber.d("onPlayerStateChanged. STATE_READY. playWhenReady = $playWhenReady")
                // The range is reset from the player's duration on each READY, in milliseconds to
                // match the progress units.
                setSeekBar()

                if (playWhenReady) {
                    setState(STATE_PLAYING)
                    startSeekBarSync()
                    showActionPanel(false)
                } else {
                    showActionPanel(true)
                }
            }
            Player.STATE_IDLE -> {
                Timber.d("onPlayerStateChanged. STATE_IDLE")
                stopSeekBarSync()
            }
        }
    }

    /**
     * The loop exits when cancelled or when player becomes null after releasePlayer; a negative
     * position is clamped to 0 before it reaches the seek bar.
     */
    private fun startSeekBarSync() {
        if (seekBarSyncJob?.isActive == true) return
        seekBarSyncJob = scope.launch { while (isActive) {

            if (player == null) return@launch

            player?.let {
                var currentPosition = it.currentPosition.toInt()
                if (currentPosition < 0) currentPosition = 0
                Timber.d("seekBarSync. currentPosition = $currentPosition")
                seekBar.progress = currentPosition
            }

            // At 200 ms per tick the counter redraws about every fifth tick, since it changes only
            // on whole seconds.
            delay(200)
        }}
    }

    /**
     * The job reference is kept; startSeekBarSync checks isActive, so a cancelled job does not
     * block a restart.
     */
    private fun stopSeekBarSync() {
        Timber.d("stopSeekBarSync")
        seekBarSyncJob?.cancel()
    }

    private fun setSeekBar() {
        player?.let {
            seekBar.max = it.duration.toInt()
        }
    }

    //COMMANDS
    private fun onPlayPlayer() {
        // Called only from onClick after its null check. An idle player must be retried before
        // playWhenReady has any effect; the READY callback then starts syncing.
        Timber.d("onPlayPlayer. playerState = ${playerState()}")
        setState(STATE_PLAYING)
        showActionPanel(false)

        if (player!!.playbackState == Player.STATE_IDLE) {
            player!!.retry()
        }

        player!!.run {
            playWhenReady = true
        }
    }

    private fun playerState(): String? {
        return player?.playbackState?.let { Companion.getPlayerViewStateString(it) }
    }

    /**
     * Controls only the play icon; the pause icon is managed by the animation alone.
     */
    private fun showActionPanel(toShow: Boolean) {
        iconPlay.visibility = if (toShow) View.VISIBLE else View.GONE
    }

    private fun setState(state: Int): Unit {
        Timber.d("setState = ${Companion.getPlayerViewStateString(state)}")
        STATE = state
    }

    /**
     * A null Uri is ignored and the previous one is kept. Otherwise playback starts, and the READY
     * callback hides the play icon and starts the seek bar sync.
     */
    fun play(uri: Uri?) {
        Timber.d("play. uri = $uri")
        uri?.let {
            currentUri = uri
            initPlayerIfNeeded()
            player!!.playWhenReady = true
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStartActivity() {
        Timber.d("onStartActivity")
        // Above API M the surface resumes on start and pauses on stop; at M and below it uses
        // resume and pause instead, so each path calls onResume and onPause once per cycle.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            videoResult?.onResume()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResumeActivity() {
        Timber.d("onResumeActivity. state = ${Companion.getPlayerViewStateString(STATE)}")

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            videoResult?.onResume()
        }

        // After releasePlayer on stop, this rebuilds the player and re-prepares the saved Uri
        // without setting playWhenReady.
        if (currentUri != null) {
            initPlayerIfNeeded()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPauseActivity() {
        Timber.d("onPauseActivity")

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            videoResult?.onPause()
        }

        // Every host pause also pauses playback, and STATE becomes STATE_PAUSE_BY_SYSTEM unless
        // the user had already paused.
        onPausePlayer()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStopActivity() {
        Timber.d("onStopActivity")

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            videoResult?.onPause()
        }

        // The player is released on each stop, while currentUri is kept for the next resume.
        releasePlayer()
    }

    /**
     * Stops the sync loop before releasing; setting player to null also ends any loop still
     * running, through its null check.
     */
    fun releasePlayer() {
        Timber.d("releasePlayer")

        stopSeekBarSync()

        player?.run {
            release()
            player = null
        }
    }
}
