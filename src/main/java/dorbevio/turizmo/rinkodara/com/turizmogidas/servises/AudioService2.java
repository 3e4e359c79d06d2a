/*
 * A bound service that owns one ExoPlayer, plays one audio file at a time and relays the player's
 * events to registered PlaybackListeners. Clients bind, get the service through
 * MyBinder.getService, add listeners, then call loadAudio and the play, pause, stop and seek
 * methods. eventListener turns player state changes into onPrepared, onFinished and
 * totalDurationDetermined calls. After STATE_READY, mUpdateUI posts the current position every 200
 * ms while mHandlerStop is false. playingFileUrl remembers the loaded file, so loading the same
 * file again only re-reports state; stopPlay clears it. Every player method relies on onCreate
 * having built exoPlayer.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;

import java.util.ArrayList;
import java.util.List;

public class AudioService2 extends Service {

    private static final String TAG = AudioService2.class.getSimpleName();
    public static final String AUDIO_RES_ID = "audio_res_id";

    private SimpleExoPlayer exoPlayer;
    /**
     * External URL of the file last handed to the player, or null when nothing is loaded;
     * loadAudio compares against it.
     */
    private String playingFileUrl = null;

    private final IBinder mBinder = new MyBinder();
    /**
     * Created with no explicit Looper, so it posts to the looper of the thread that constructs the
     * service, the main thread for a Service; mUpdateUI runs there.
     */
    private final Handler mHandler = new Handler();
    private boolean mHandlerStop = false;
    /**
     * Iterated from player callbacks and from mUpdateUI, so every registered listener receives
     * every event.
     */
    private List<PlaybackListener> playbackListeners = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // Builds the player only once per service instance; all other methods dereference
        // exoPlayer without a null check.
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(this).build();
            Log.d(TAG,"creating Exoplayer instance");
            exoPlayer.addListener( eventListener );
        }
    }

    /**
     * A null model stops the service. A model whose external URL matches the loaded one skips the
     * player and re-sends onPrepared and the total duration to each listener. Any other model
     * replaces the current source.
     */
    public void loadAudio(MediaFileModel fileModel, boolean autoplay) {
        Log.d(TAG, "loadAudio()");
        if (fileModel == null) {
            Log.e(TAG, "ERROR: no audioResId provided");
            stopSelf();
        } else {
            // The match is made on getExternalUrl, while loading uses getUri, so two models with
            // equal external URLs count as the same file.
            if (playingFileUrl != null && playingFileUrl.equals(fileModel.getExternalUrl())) {
                Log.d(TAG, "This record is already loaded");
                for (PlaybackListener listener : playbackListeners) {
                    listener.onPrepared(isPlaying());
                    listener.totalDurationDetermined(getDuration());
                }
                return;
            }

            // Set before prepare, so with autoplay true playback starts as soon as the new source
            // becomes ready.
            exoPlayer.setPlayWhenReady( autoplay );

            try {
                loadFileToPlayer( fileModel.getUri() );
                // Recorded only after loadFileToPlayer returns; if loading throws, playingFileUrl
                // keeps its previous value.
                playingFileUrl = fileModel.getExternalUrl();
            } catch (Exception e) {
                Log.e(TAG, "ERROR while loading file", e);
            }
        }
    }

    /**
     * Reports the play-when-ready flag, not actual output, so it is already true while buffering
     * and false right after pausePlay.
     */
    public boolean isPlaying(){
        return exoPlayer.getPlayWhenReady();
    }

    public int getDuration() {
        return (int) exoPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return (int) exoPlayer.getCurrentPosition();
    }

    public void addPlaybackListener(PlaybackListener listener) {
        Log.d(TAG, "setPlaybackStatusListener()");
        playbackListeners.add(listener);
    }

    public void removePlaybackListener(PlaybackListener listener) {
        Log.d(TAG, "removeListener()");
        playbackListeners.remove(listener);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind()");
        // Stops playback and clears playingFileUrl whenever clients unbind; returning true asks
        // Android to call onRebind on a later bind.
        stopPlay();
        return true;
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Pending position updates are removed before the player is stopped and released, so
        // mUpdateUI does not query a released player.
        mHandler.removeCallbacks(mUpdateUI);
        stopPlay();
        exoPlayer.release();
    }

    private void loadFileToPlayer(Uri fileUri) {

        final String userAgent = Util.getUserAgent(this, "exoplayer2example");
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
            userAgent, null);

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(fileUri));

        // Preparing a new source replaces whatever source the player held before.
        exoPlayer.prepare(mediaSource);
    }

    public void pausePlay() {
        Log.d(TAG, "pausePlay");

        exoPlayer.setPlayWhenReady( false );
    }

    public void stopPlay() {
        Log.d(TAG, "stopPlay()");

        exoPlayer.stop();
        // Clearing the URL makes the next loadAudio of the same file reload it instead of only
        // re-reporting state.
        playingFileUrl = null;
    }

    public void startPlay() {
        Log.d(TAG, "startPlay");

        exoPlayer.setPlayWhenReady( true );
    }

    public void jumpTo(int milliSeconds) {
        Log.d(TAG, "jumpTo(): " + milliSeconds);

        // Clamps the target into the range from 0 to the duration: with a 60000 ms file,
        // jumpTo(-500) seeks to 0 and jumpTo(90000) seeks to 60000.
        long movePos = Math.min(Math.max(0, milliSeconds), exoPlayer.getDuration());
        exoPlayer.seekTo( movePos );
    }

    /**
     * Returned from onBind so in-process clients can call the service's public methods directly.
     */
    public class MyBinder extends Binder {
        public AudioService2 getService() {
            return AudioService2.this;
        }
    }

    public interface PlaybackListener {
        void onPrepared(boolean autoPlayOn);
        void onFinished();
        void onPlayedDurationChanged(int milliSeconds);
        void totalDurationDetermined(int milliSeconds);
    }

    /**
     * Only onLoadingChanged, onPlayerStateChanged and onSeekProcessed do any work; the other
     * overrides are empty.
     */
    private Player.Listener eventListener = new Player.Listener() {
        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

        @Override
        public void onRepeatModeChanged(int repeatMode) {}

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

        @Override
        public void onPositionDiscontinuity(int reason) {}

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(TAG, "onLoadingChanged: "+ getDuration());

            // Re-sent on every loading change, because the duration can become known only once
            // loading has progressed.
            for (PlaybackListener listener : playbackListeners) {
                listener.totalDurationDetermined( getDuration() );
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(TAG, "onPlayerStateChanged() " +
                    "playWhenReady: " + String.valueOf(playWhenReady) + ", " +
                    "playbackState: " + String.valueOf(playbackState) + ". " +
                    "duration: " + String.valueOf(getDuration()) );

            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_READY:
                    // fired when duration is already available
                    mHandler.removeCallbacks(mUpdateUI);
                    mHandler.postDelayed(mUpdateUI, 1500);

                    for (PlaybackListener listener : playbackListeners) {
                        listener.onPrepared( isPlaying() );
                    }
                    break;
                case Player.STATE_ENDED:
                    for (PlaybackListener listener : playbackListeners) {
                        listener.onFinished();
                    }

                    // Pauses and rewinds after the end, so a later startPlay plays from the
                    // beginning.
                    exoPlayer.setPlayWhenReady(false);
                    exoPlayer.seekTo(0);
                    break;
            }
        }

        @Override
        public void onSeekProcessed() {
            // fired when a seek has been processed
            Log.d(TAG, "onSeekProcessed()" + " duration: " + String.valueOf(getDuration()));
        }
    };

    private final Runnable mUpdateUI = new Runnable() {
        public void run() {
            if (!mHandlerStop) {
                for (PlaybackListener listener : playbackListeners) {
                    listener.onPlayedDurationChanged( getCurrentPosition() );
                }
                // Reposts itself every 200 ms, so listeners receive the position about five times
                // per second.
                mHandler.postDelayed( mUpdateUI, 200 );
            }
        }
    };

}
