/*
 * Plays a team quiz whose answers go to the test server: a selfie, a location step, a video and an
 * A-D question. The camera screens cannot shoot under Robolectric, so shoot copies a bundled
 * sample to the path the camera screen writes to, and receiveResult hands that file to the quiz.
 * Each submitted answer is added to server.answers. The test counts from the size it had before,
 * and at the end it checks the recorded fields of three answers. The answer, await, idle,
 * nextFromCorrectDialog and at helpers come from GamesTest.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static dorbevio.turizmo.rinkodara.com.turizmogidas.GamesTest.answer;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.GamesTest.at;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.GamesTest.await;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.GamesTest.idle;
import static dorbevio.turizmo.rinkodara.com.turizmogidas.GamesTest.nextFromCorrectDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseCameraActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TakePhotoActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TakeVideoActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** What the camera screen leaves behind when it takes a shot: its result file (CameraView cannot shoot here). */
    static File shoot(File file, String sample) throws Exception {
        // Samples are read from the classpath beside the server class; a missing sample gives a
        // null stream, and Files.copy then throws. REPLACE_EXISTING lets each shot overwrite the
        // one before.
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/media/" + sample)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @Test
    public void liveRaceSelfieAndVideoAnswersReachServer() throws Exception {
        StandInServer server = AppData.server();
        AppData.load("en");
        // Answers from earlier tests stay on the shared server, so every count below is taken
        // relative to before.
        int before = server.answers.size();
        Application app = RuntimeEnvironment.getApplication();
        GamesTest.deviceStandIns();
        GameDetailActivity detail = GamesTest.openAndDownload("Live team race", 2);
        detail.findViewById(R.id.progressButton).performClick();
        idle();
        // The team-name dialog is a platform DialogFragment, found by its tag.
        android.app.DialogFragment name = (android.app.DialogFragment) detail.getFragmentManager().findFragmentByTag("team_name_dialog");
        ((EditText) name.getView().findViewById(R.id.team_name)).setText("ab");
        // "ab" is rejected with the error_game_teamname_longer toast, and the dialog stays open
        // for the second name.
        name.getView().findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.error_game_teamname_longer), ShadowToast.getTextOfLatestToast());
        ((EditText) name.getView().findViewById(R.id.team_name)).setText("Team A");
        name.getView().findViewById(R.id.submit).performClick();
        idle();
        // The quiz is started for a result, so it is taken from the started-for-result record.
        Intent quizIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, quizIntent).setup().get();
        idle();

        // 1 selfie: the camera screen asks for its permission and tells of a refusal
        answer(quiz, R.id.ic_takephoto).performClick();
        Intent take = shadowOf(quiz).getNextStartedActivityForResult().intent;
        assertEquals(TakePhotoActivity.class.getName(), take.getComponent().getClassName());
        TakePhotoActivity camera = Robolectric.buildActivity(TakePhotoActivity.class, take).setup().get();
        // The denial is delivered directly, and the screen reports it in a Snackbar, which is read
        // through the window's decor view.
        camera.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        View snackText = camera.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Camera permissions not granted by the user.", ((TextView) snackText).getText().toString());
        // The photo sits at the shared photo result path, and the same file serves both takes
        // below.
        File photo = shoot(BaseCameraActivity.Companion.getPhotoResultFilePath(), "game2.jpg");
        shadowOf(quiz).receiveResult(take, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        assertTrue(answer(quiz, R.id.submit_btn).isEnabled());
        // Discarding the photo disables submit until a new photo result arrives.
        answer(quiz, R.id.discard_btn).performClick();
        assertFalse(answer(quiz, R.id.submit_btn).isEnabled());
        answer(quiz, R.id.take_photo_title).performClick();
        take = shadowOf(quiz).getNextStartedActivityForResult().intent;
        shadowOf(quiz).receiveResult(take, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        answer(quiz, R.id.submit_btn).performClick();
        // The status stays visible while the upload runs and is gone once the server has recorded
        // the answer.
        assertEquals(View.VISIBLE, answer(quiz, R.id.submitting_status).getVisibility());
        await(() -> server.answers.size() == before + 1 && answer(quiz, R.id.submitting_status).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.game_answer_submitted_successfully), ShadowToast.getTextOfLatestToast());
        nextFromCorrectDialog(quiz);
        // 2 route
        shadowOf((LocationManager) quiz.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(54.684, 25.292));
        nextFromCorrectDialog(quiz);
        // 3 video: with its permissions the camera screen shows its controls
        answer(quiz, R.id.take_video_icon).performClick();
        take = shadowOf(quiz).getNextStartedActivityForResult().intent;
        // Permissions are granted before the screen is built, so its setup shows the record and
        // flash controls.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TakeVideoActivity video = Robolectric.buildActivity(TakeVideoActivity.class, take).setup().get();
        assertEquals(View.VISIBLE, video.findViewById(R.id.record_btn).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.flash_btn).getVisibility());
        video.findViewById(R.id.switch_camera_btn).performClick();
        // After the camera is switched, the flash button is hidden.
        assertEquals(View.GONE, video.findViewById(R.id.flash_btn).getVisibility());
        shoot(BaseCameraActivity.Companion.getVideoResultFilePath(), "clip.mp4");
        // The video result comes back with no data; the quiz finds the clip at the video result
        // path.
        shadowOf(quiz).receiveResult(take, Activity.RESULT_OK, null);
        idle();
        assertTrue(answer(quiz, R.id.submit_btn).isEnabled());
        ViewGroup player = (ViewGroup) answer(quiz, R.id.video_result); // its counter reads minutes and seconds
        SeekBar bar = null;
        TextView counter = null;
        for (int i = 0; i < player.getChildCount(); i++)
            if (player.getChildAt(i) instanceof SeekBar) bar = (SeekBar) player.getChildAt(i);
            else if (player.getChildAt(i) instanceof TextView) counter = (TextView) player.getChildAt(i);
        // 75,000 ms is 75 s, which reads 01:15, and 125,000 ms is 125 s, which reads 02:05.
        bar.setMax(125_000);
        bar.setProgress(75_000);
        assertEquals("01:15 / 02:05", counter.getText().toString());
        answer(quiz, R.id.submit_btn).performClick();
        await(() -> server.answers.size() == before + 2);
        nextFromCorrectDialog(quiz);
        // 4 A-D: only the right answer is pushed
        answer(quiz, 0).performClick();
        answer(quiz, 1).performClick();
        await(() -> server.answers.size() == before + 3);
        nextFromCorrectDialog(quiz);
        assertTrue(quiz.isFinishing());

        // The answers are taken in the order they were sent: selfie, video, then A-D.
        Map<String, String> selfie = server.answers.get(before), clip = server.answers.get(before + 1), abcd = server.answers.get(before + 2);
        assertEquals("201", selfie.get("question_id"));
        // The server records the upload's file name and byte count, and the count must equal the
        // sample's length.
        assertEquals("photo_result.jpg", selfie.get("encoded_picture"));
        assertEquals(String.valueOf(photo.length()), selfie.get("encoded_picture_bytes"));
        assertEquals("Team A", selfie.get("player_name"));
        // The game session id has exactly five characters.
        assertEquals(5, selfie.get("game_session").length());
        assertEquals("202", clip.get("question_id"));
        assertEquals("video_result.mp4", clip.get("encoded_video"));
        assertEquals("203", abcd.get("question_id"));
        assertEquals("[1]", abcd.get("pressed_letters"));
        assertEquals("1", abcd.get("question_answered"));
    }
}
