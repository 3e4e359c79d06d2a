/*
 * Plays one 360° video full screen. onCreate looks up the MediaModel by the id from newInstance
 * and loads its file as mono input into a VrVideoView. Once loading succeeds it seeks to the
 * position saved across recreation, and jumps back to 0 on completion. Load failures, whether
 * thrown or reported to the listener, go to onVideoError, which offers a retry when offline and
 * not cached and otherwise closes the screen. Rendering pauses and resumes with the activity, and
 * the view is shut down in onDestroy.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.vr.sdk.widgets.video.VrVideoEventListener;
import com.google.vr.sdk.widgets.video.VrVideoView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;

import java.io.IOException;

/**
 * Full-screen 360° player for one video MediaModel, chosen by the id passed through newInstance;
 * the video repeats without end and keeps its position across recreation.
 */
public class Test360VideoActivity extends BaseActivity {

    private static final String TAG = "Test360VideoActivity";
    private static final String BUNDLE_MEDIA_ID = "mediaId";
    private static final String BUNDLE_PROGRESS = "videoProgress";
    private VrVideoView videoView;
    private MediaModel videoMedia;
    /**
     * Playback position taken from saved state; 0 on a fresh start.
     */
    private long videoProgress = 0;

    public static Intent newInstance(Context context, int mediaModelId) {
        Intent intent = new Intent(context, Test360VideoActivity.class);
        intent.putExtra(BUNDLE_MEDIA_ID, mediaModelId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_360video);
        if (savedInstanceState != null) {
            videoProgress = savedInstanceState.getLong(BUNDLE_PROGRESS, 0);
        }
        // A missing extra asks for id -1; whenever no media comes back, the screen shows a toast
        // and closes before any view is set up.
        videoMedia = MediaModel.byId(getIntent().getIntExtra(BUNDLE_MEDIA_ID, -1));
        if (videoMedia == null) {
            Toast.makeText(this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        videoView = findViewById(R.id.vrVideoView);
        videoView.setEventListener(new VrVideoEventListener() {
            @Override
            public void onLoadSuccess() {
                // The seek waits for load success, because only then is there a video to position.
                videoView.seekTo(videoProgress);
            }

            @Override
            public void onLoadError(String errorMessage) {
                Log.e(TAG, "onLoadError(): " + errorMessage);
                onVideoError();
            }

            @Override
            public void onCompletion() {
                // At the end the video returns to position 0.
                videoView.seekTo(0);
            }
        });
        loadVideo();
    }

    private void loadVideo() {
        VrVideoView.Options options = new VrVideoView.Options();
        // The file is treated as a single monoscopic image, not a stereo pair.
        options.inputType = VrVideoView.Options.TYPE_MONO;
        try {
            // Failures reported later arrive through onLoadError instead of this catch.
            videoView.loadVideo(videoMedia.getFile().getUri(), options);
        } catch (IOException e) {
            Log.e(TAG, "loadVideo()", e);
            onVideoError();
        }
    }

    /** Offline and not cached: offer a retry; any other failure closes the player. */
    private void onVideoError() {
        if (!videoMedia.isCached() && !InternetState.isNetworkAvailable(this)) {
            // Retry runs loadVideo again on the same view; cancel closes the screen.
            NoInternetDialog.newInstance(0, this::loadVideo, this::finish).show(getFragmentManager(), "NoInternetDialog");
        } else {
            Toast.makeText(this, R.string.error_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        // videoView stays null when onCreate finished early for a missing media, hence the checks
        // here and in onDestroy and onSaveInstanceState.
        if (videoView != null) videoView.pauseRendering();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) videoView.resumeRendering();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) videoView.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current position is saved so that a recreated activity can seek back to it after
        // loading.
        if (videoView != null) outState.putLong(BUNDLE_PROGRESS, videoView.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }
}
