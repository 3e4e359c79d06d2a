/*
 * Ties one player view to a bound AudioService2. The constructor wires the view's play/pause and
 * seek callbacks and starts the binding. The connection callback then registers this object for
 * playback events and replays any load queued while unbound, and the service's events set the
 * view's playing state, duration and progress. The service field is null until connected and again
 * after a disconnect or onDestroy, so every call into the service is guarded. onResume resyncs the
 * view from the service, and onDestroy must run when the screen ends to detach the listener, stop
 * playback and unbind.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.AudioService2;

/**
 * Binds AudioService2 and drives one AudioPlayerView: play/pause and seek go to the service, its
 * playback events update the view. A load made before the service is bound waits for the binding.
 */
public class AudioController implements AudioService2.PlaybackListener {

    private final AudioPlayerView view;
    private final String tag;
    private final Context context;
    private AudioService2 service;
    /**
     * Only the latest load made before binding is kept: a second early call overwrites the first.
     * The field is cleared once the service takes it, or in onDestroy.
     */
    private MediaFileModel pendingFile;
    private boolean pendingAutoplay;
    /**
     * Records whether bindService succeeded. unbindService is called only when this is true, and
     * the flag is reset so a second onDestroy does not unbind again.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(tag, "onServiceConnected()");
            service = ((AudioService2.MyBinder) binder).getService();
            service.addPlaybackListener(AudioController.this);
            if (pendingFile != null) {
                service.loadAudio(pendingFile, pendingAutoplay);
                // Cleared so a later reconnect does not load the same file a second time.
                pendingFile = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public AudioController(AudioPlayerView view, String logTag) {
        this.view = view;
        this.tag = logTag;
        // Binding and unbinding both go through this application context, so onDestroy must use
        // the same field that the constructor bound with.
        this.context = view.getContext().getApplicationContext();
        view.setOnPlayPauseClickListener(v -> togglePlay());
        view.setOnSeekListener(milliSeconds -> {
            if (service != null) service.jumpTo(milliSeconds);
        });
        bound = context.bindService(new Intent(context, AudioService2.class), connection, Context.BIND_AUTO_CREATE);
    }

    /** Shows the player and loads the file (a null file is ignored). */
    public void loadAudio(MediaFileModel file, boolean autoplay) {
        Log.d(tag, "loadAudio() autoplay=" + autoplay);
        if (file == null) return;
        view.setVisibility(View.VISIBLE);
        if (service != null) {
            service.loadAudio(file, autoplay);
        } else {
            pendingFile = file;
            pendingAutoplay = autoplay;
        }
    }

    /** Brings the view in line with the player after the screen comes back. */
    public void onResume() {
        if (service == null) return;
        view.setPlaying(service.isPlaying());
        view.setDuration(service.getDuration());
        view.setProgress(service.getCurrentPosition());
    }

    /** Stops playback and releases the service. */
    public void onDestroy() {
        Log.d(tag, "onDestroy()");
        pendingFile = null;
        if (service != null) {
            service.removePlaybackListener(this);
            service.stopPlay();
            service = null;
        }
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    private void togglePlay() {
        if (service == null) return;
        if (service.isPlaying()) {
            service.pausePlay();
        } else {
            service.startPlay();
        }
        // The view's state is read back from the service after the call rather than assumed from
        // the branch taken.
        view.setPlaying(service.isPlaying());
    }

    @Override
    public void onPrepared(boolean autoPlayOn) {
        // The playing state follows the autoplay flag the file was loaded with; the duration is
        // read only while the service is still held.
        view.setPlaying(autoPlayOn);
        if (service != null) view.setDuration(service.getDuration());
    }

    @Override
    public void onFinished() {
        view.setPlaying(false);
        view.setProgress(0);
    }

    @Override
    public void onPlayedDurationChanged(int milliSeconds) {
        view.setProgress(milliSeconds);
    }

    @Override
    public void totalDurationDetermined(int milliSeconds) {
        view.setDuration(milliSeconds);
    }
}
