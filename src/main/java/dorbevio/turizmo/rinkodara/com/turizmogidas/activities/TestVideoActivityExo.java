/*
 * Plays one media item's video in a loop with ExoPlayer, looked up by the id in the launching
 * Intent, and keeps the playback position across recreation and errors. onCreate builds the
 * player, wraps a progressive source in a looping source and then calls startOrResumePlayer.
 * videoProgress and haveStartPosition are shared by onCreate, the error listener and
 * startOrResumePlayer, and they decide where playback restarts. The pause and resume callbacks
 * only toggle playWhenReady, and onDestroy releases the player.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;

public class TestVideoActivityExo extends BaseActivity {

    private final static String TAG = "TestVideoActivityExo";
    private ExoPlayer player;
    private PlayerView exoPlayerView;
    private LoopingMediaSource loopingSource;
    /**
     * Position in milliseconds to seek to when the player is next prepared; it is filled from the
     * saved state or from the position at the last error.
     */
    private long videoProgress = 0;
    /**
     * True once videoProgress holds a position to seek to, so startOrResumePlayer seeks there
     * instead of starting from the beginning.
     */
    private boolean haveStartPosition = false;
    /**
     * Holds whether the player was set to play when the activity paused, so onResume restarts it
     * only in that case.
     */
    private boolean playOnResume = false;
    private static final String BUNDLE_PROGRESS = "videoProgress";
    private static final String BUNDLE_MEDIA_ID = "mediaId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.test_video_player_exo);

        // A restored state always sets haveStartPosition, even when no progress was saved; for
        // example, a video at position 0 stores nothing, the read falls back to 0, and playback
        // seeks to 0.
        if(savedInstanceState != null){
            videoProgress = savedInstanceState.getLong(BUNDLE_PROGRESS, 0);
            haveStartPosition = true;
        }
        Log.d(TAG, "onLoad videoprogress: "+videoProgress);

        // A missing id extra becomes -1, which is handed to MediaModel.byId; a null result closes
        // the screen below.
        MediaModel videoMedia = MediaModel.byId(getIntent().getIntExtra(BUNDLE_MEDIA_ID, -1));

        if(videoMedia == null){
            Toast.makeText(this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            killPlayerActivity();
            // Returning here leaves player null, which is why onResume, onPause and onDestroy
            // check it for null.
            return;
        }
        Log.d(TAG, "Is cached? " + videoMedia.isCached());
        Log.d(TAG, "Video URL: " + videoMedia.getFile().getUri());

        //setting exo player
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        TrackSelector trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
        trackSelector.init(null, bandwidthMeter);
        player = new SimpleExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .build();

        exoPlayerView = new PlayerView(this);
        exoPlayerView = findViewById(R.id.player_view);
        exoPlayerView.setUseController(true);
        exoPlayerView.requestFocus();
        exoPlayerView.setPlayer(player);


        //exoplayer media source (video)
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer2example"), null);
        ExtractorsFactory extraxtorsFactory = new DefaultExtractorsFactory();

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extraxtorsFactory)
                .createMediaSource(MediaItem.fromUri(videoMedia.getFile().getUri()));

        // The looping wrapper makes the single video repeat indefinitely, and startOrResumePlayer
        // prepares this wrapper rather than the raw source.
        loopingSource = new LoopingMediaSource(mediaSource);

        //listener for player
        player.addListener(new Player.Listener() {
            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v(TAG, "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The position is saved before recovery so that a retry continues where the error
                // happened, for example seekTo(12000) after a failure at 12 s.
                videoProgress = player.getCurrentPosition();
                haveStartPosition = true;
                try {
                    if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                        error.getSourceException().printStackTrace();
                        // A source error on media that is not cached while the network is down
                        // offers a dialog whose first callback retries playback and whose second
                        // closes the screen; any other source error shows a generic message and
                        // closes.
                        if(!videoMedia.isCached() && !InternetState.isNetworkAvailable(TestVideoActivityExo.this)) {
                            NoInternetDialog.newInstance(0, TestVideoActivityExo.this::startOrResumePlayer, TestVideoActivityExo.this::killPlayerActivity).show(getFragmentManager(), "NoInternetDialog");
                        } else {
                            Toast.makeText(TestVideoActivityExo.this, R.string.error_error, Toast.LENGTH_LONG).show();
                            killPlayerActivity();
                        }
                    }else{
                        // Non-source errors restart playback at once from the position saved
                        // above.
                        startOrResumePlayer();
                    }
                }catch(ClassCastException ignored) {}
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v(TAG, "Listener-onPlaybackParametersChanged...");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v(TAG, "Listener-onPlayerStateChanged..." + playbackState);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

        });
        startOrResumePlayer();
    }

    private void startOrResumePlayer() {
        Log.d(TAG, "startOrResumePlayer() at "+videoProgress);
        if(haveStartPosition) player.seekTo(videoProgress);
        // resetPosition is the inverse of haveStartPosition, so a seek made just before is kept,
        // while a fresh start prepares from the beginning; resetState stays false in both cases.
        player.prepare(loopingSource, !haveStartPosition, false);
        player.setPlayWhenReady(true);
    }

    private void killPlayerActivity(){
        onBackPressed();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop()...");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume()...");
        // Playback restarts here only when it was playing at the last pause.
        if(player != null && playOnResume)
            player.setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()...");
        // Playback stops while the screen is away and goes on at resume if it was playing.
        if(player != null) {
            playOnResume = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy()...");
        if(player != null)
            player.release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState()");
        // Only positive positions are stored; at 0, onCreate reads its default of 0 instead.
        if(player.getCurrentPosition() > 0)
            outState.putLong(BUNDLE_PROGRESS, player.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() { return false; }

    /**
     * Builds the Intent that opens this screen, and the media model id is put under the key that
     * onCreate reads.
     */
    public static Intent newInstance(Context context, int mediaModelId) {
        Intent intent = new Intent(context, TestVideoActivityExo.class);
        intent.putExtra(BUNDLE_MEDIA_ID, mediaModelId);
        return intent;
    }

}
