/*
 * Plays a POI's audio guide from start to end under Robolectric. audioService creates
 * AudioService2 and registers its binder, so the detail screen's bind reaches this instance. play
 * pumps the main looper in small steps until a condition holds, and icon reads which drawable
 * resource the play button shows. The test plays, pauses, seeks, resumes and closes the screen,
 * then checks that a destroyed service reports no positions.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.AudioService2;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /** The app's AudioService2, created and handed to whoever binds it (Robolectric binds no service by itself). */
    static AudioService2 audioService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created but never started; the binder from onBind(null) is registered for
        // its component, so any bind to AudioService2 gets this instance.
        AudioService2 service = Robolectric.buildService(AudioService2.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService2.class), service.onBind(null));
        return service;
    }

    /** Lets the player's clock run in small steps until the condition holds. */
    static void play(String what, BooleanSupplier condition) throws InterruptedException {
        // Runs at most 300 rounds, each with 10 ms of looper time and a 10 ms real sleep for
        // background threads; the condition is checked once more afterwards so the failure message
        // names what never happened.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    static int icon(AudioPlayerView player) {
        // getCreatedFromResId gives the resource the drawable was made from, so it can be compared
        // with the ic_media_play and ic_media_pause ids.
        return shadowOf(((ImageView) player.findViewById(R.id.audio_play_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void poiAudioGuidePlaysPausesSeeksAndIsReleased() throws Exception {
        AppData.load("en");
        AudioService2 service = audioService();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PoisnewDetailActivity> screen = Robolectric.buildActivity(PoisnewDetailActivity.class, PoisnewDetailActivity.newInstance(app, 1)).setup();
        AudioPlayerView player = screen.get().findViewById(R.id.audio_player_frame);
        SeekBar seekBar = player.findViewById(R.id.audio_seek_bar);

        // The guide counts as loaded once the service knows a duration and the seek bar's max
        // equals it.
        play("guide loaded and playing", () -> service.getDuration() > 0 && seekBar.getMax() == service.getDuration());
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(service.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, icon(player));

        player.findViewById(R.id.audio_play_button).performClick();
        assertFalse(service.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, icon(player));

        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
        // to commit the seek to 700 ms.
        seekBar.setProgress(700);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(700, service.getCurrentPosition());

        player.findViewById(R.id.audio_play_button).performClick();
        assertTrue(service.isPlaying());
        // A position past 800 ms in the service and past 700 on the bar shows that updates reach
        // both sides.
        play("position moves on", () -> service.getCurrentPosition() > 800 && seekBar.getProgress() > 700);

        screen.pause().stop().destroy();
        int stoppedAt = service.getCurrentPosition();
        // After teardown the position must stop changing, and 500 ms more of looper time confirms
        // that it stays put.
        play("stopped", () -> stoppedAt == service.getCurrentPosition());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(stoppedAt, service.getCurrentPosition());
        // Exactly one connection was unbound: the one the detail screen made.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // A destroyed service tells no listener of positions any more.
        int[] ticks = {0};
        service.addPlaybackListener(new AudioService2.PlaybackListener() {
            public void onPrepared(boolean autoPlayOn) { }
            public void onFinished() { }
            public void onPlayedDurationChanged(int milliSeconds) { ticks[0]++; }
            public void totalDurationDetermined(int milliSeconds) { }
        });
        // onDestroy is called directly; a full second of looper time follows, and the counter must
        // stay at zero.
        service.onDestroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, ticks[0]);
    }
}
