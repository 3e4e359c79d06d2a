/*
 * Robolectric tests that play a downloaded game from the home drawer to its results, with the
 * device pieces the game needs replaced: media playback, the bound audio service, permissions and
 * cameras. openAndDownload returns a detail screen after walking through the region list and the
 * download confirmation, then polling until the game is cached. The quiz runs as a separate
 * activity, and its tasks are answered in order. Location tasks are answered with simulated GPS
 * fixes, and questions with clicks, a text dialog or a QR scan. After each answer, correctDialog
 * or nextFromCorrectDialog show whether the step was accepted. Results between activities are
 * forwarded by hand with receiveResult, because each activity is built on its own.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.HomeActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.QRscannerActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameItemFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameRegionListActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameResultsActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedGamesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemInfo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameCorrectAnswerDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.AudioService2;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * Runs every task now due on the main looper, so posted callbacks complete before the next
     * check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, 20 ms apart, which is about 10 s plus idle time, idling between
     * checks so main-thread work can progress. The final assertTrue fails the test if the
     * condition never held.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The devices a game uses: sounds, the audio service, GPS and camera (granted), storage. */
    static void deviceStandIns() {
        Application app = RuntimeEnvironment.getApplication();
        // Any media source reports a 300 ms duration and a zero preparation delay, so players
        // prepare without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Binding to AudioService2 returns the binder of a service instance created here, since
        // Robolectric does not start bound services by itself.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService2.class),
                Robolectric.buildService(AudioService2.class).create().get().onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Camera ids 0 and 1 are registered with facing 0 (back) and 1 (front), so code that
        // enumerates cameras finds both.
        for (int facing = 0; facing < 2; facing++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** Drawer "game" -> region list -> the named card -> detail -> download (the app's DataCacheService); returns the detail screen. */
    static GameDetailActivity openAndDownload(String name, int id) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.game, 0);
        GameRegionListActivity list = Robolectric.buildActivity(GameRegionListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        View card = null;
        // If several cards carry the name, the last match wins; if none does, card stays null and
        // performClick throws.
        for (Fragment f : list.getSupportFragmentManager().getFragments())
            if (f instanceof GameItemFragment && name.equals(((TextView) f.requireView().findViewById(R.id.gameName)).getText().toString()))
                card = f.requireView().findViewById(R.id.root_container);
        card.performClick();
        GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(name, ((TextView) detail.findViewById(R.id.gameName)).getText().toString());
        // The first press on the progress button asks for download confirmation, and the positive
        // button of that dialog accepts it.
        detail.findViewById(R.id.progressButton).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AppData.runStartedServices();
        // The game counts as downloaded only once its stored row reports cached, which happens
        // after the started services run.
        await(() -> new GameDao().get(id).isCached());
        return detail;
    }

    static Location at(double lat, double lng) {
        // Idling two seconds of looper time first lets any pending location timer fire before the
        // new fix arrives.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the app takes a fix a second at most
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Both clocks are stamped with the present, so the fix has an age of zero whichever clock
        // a reader compares against.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    static android.app.DialogFragment correctDialog(Activity quiz) {
        idle();
        // This uses the framework fragment manager, not the support one, and returns null when no
        // correct-answer dialog is shown; the tests rely on that null to prove a step was not
        // accepted.
        return (android.app.DialogFragment) quiz.getFragmentManager().findFragmentByTag(GameCorrectAnswerDialog.TAG);
    }

    /** Presses "next" in the shown correct-answer dialog; returns its title. */
    static String nextFromCorrectDialog(Activity quiz) {
        android.app.DialogFragment d = correctDialog(quiz);
        assertNotNull("correct-answer dialog", d);
        String title = ((TextView) d.getView().findViewById(R.id.tvTitle)).getText().toString();
        d.getView().findViewById(R.id.nextBtn).performClick();
        idle();
        return title;
    }

    static View answer(QuizActivity quiz, int id) {
        // The lookup is scoped to the answer container, so a view with the same id elsewhere on
        // the screen is never matched.
        return quiz.findViewById(R.id.answer_container).findViewById(id);
    }

    @Test
    public void oldTownQuizFromDrawerPlayedToResults() {
        AppData.load("en");
        Application app = RuntimeEnvironment.getApplication();
        deviceStandIns();
        // Game 1 is recorded as unlocked before the detail screen opens, so the detail screen
        // allows it to start.
        new UnlockedGamesRepo(app).addUnlockedItem(1, new UnlockedItemInfo("2030-12-31 23:59", "QUIZ-2024"));
        GameDetailActivity detail = openAndDownload("Old Town quiz", 1);
        detail.findViewById(R.id.progressButton).performClick();
        idle();
        // The quiz is started for a result, and quizIntent is kept so the result can later be
        // matched back to this request.
        Intent quizIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, quizIntent).setup().get();
        idle();
        ShadowLocationManager gps = shadowOf((LocationManager) quiz.getSystemService(Context.LOCATION_SERVICE));
        // 1 route: outside the radius the task goes on, inside it is done
        gps.simulateLocation(at(54.6830, 25.2877));
        // The first fix lies outside the task's radius, so no dialog may appear yet.
        assertNull(correctDialog(quiz));
        // The second fix is 0.0028° of latitude further north, about 311 m, and it completes the
        // route task.
        gps.simulateLocation(at(54.6858, 25.2877));
        assertEquals(app.getString(R.string.game_location_reached), nextFromCorrectDialog(quiz));
        // 2 A-D: a wrong answer counts, the right one goes on
        View wrong = answer(quiz, R.id.answer_layout).findViewById(0), right = answer(quiz, R.id.answer_layout).findViewById(1);
        assertEquals("In 1801", ((TextView) right.findViewById(R.id.answerText)).getText().toString());
        wrong.performClick();
        // A wrong option shows no dialog and keeps the question open.
        assertNull(correctDialog(quiz));
        right.performClick();
        assertEquals(app.getString(R.string.game_answer_right), nextFromCorrectDialog(quiz));
        // 3 photo options: second wrong, first right
        answer(quiz, R.id.secondImg).performClick();
        answer(quiz, R.id.firstImg).performClick();
        nextFromCorrectDialog(quiz);
        // 4 route
        gps.simulateLocation(at(54.6867, 25.2906));
        nextFromCorrectDialog(quiz);
        // 5 audio question, free text answer
        answer(quiz, R.id.enter).performClick();
        idle();
        // The text answer is typed into the support-library dialog tagged input_dialog and
        // submitted with its button.
        DialogFragment input = (DialogFragment) quiz.getSupportFragmentManager().findFragmentByTag("input_dialog");
        ((EditText) input.requireView().findViewById(R.id.team_name)).setText("a beep");
        input.requireView().findViewById(R.id.submit).performClick();
        nextFromCorrectDialog(quiz);
        // 6 QR: the camera permission asked for first, then the scanner; a wrong scan asks again
        answer(quiz, R.id.openCamera).performClick();
        // The first tap only requests the camera permission; the grant is then delivered by hand,
        // and only after that does the quiz start the scanner.
        ShadowActivity.PermissionsRequest asked = shadowOf(quiz).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        quiz.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Intent scan = shadowOf(quiz).getNextStartedActivityForResult().intent;
        QRscannerActivity scanner = Robolectric.buildActivity(QRscannerActivity.class, scan).setup().get();
        // A code other than the task's expected one is rejected with a dialog, and confirming that
        // dialog lets the scanner read again.
        scanner.handleResult(new Result("https://qr-guide.example/TG-QUIZ-999", null, null, BarcodeFormat.QR_CODE));
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        scanner.handleResult(new Result("https://qr-guide.example/TG-QUIZ-104", null, null, BarcodeFormat.QR_CODE));
        // A matching code finishes the scanner with a result intent, which is then passed back to
        // the quiz.
        assertTrue(scanner.isFinishing());
        shadowOf(quiz).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        nextFromCorrectDialog(quiz);
        // the last task returns the counts to the detail screen, which opens the results
        assertTrue(quiz.isFinishing());
        // The quiz's result code and data reach the detail screen the same way, and the detail
        // screen then starts the results screen.
        shadowOf(detail).receiveResult(quizIntent, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
        Intent resultsIntent = shadowOf(detail).getNextStartedActivity();
        GameResultsActivity results = Robolectric.buildActivity(GameResultsActivity.class, resultsIntent).setup().get();
        assertEquals("Old Town quiz", ((TextView) results.findViewById(R.id.gameName)).getText().toString());
        // Three wrong answers were given: option 0, the second photo and the first QR scan.
        assertEquals("3", ((TextView) results.findViewById(R.id.resultIncorrect)).getText().toString());
        // The fixes fed in step about 311 m and then about 212 m, roughly 520 m in all, so 400
        // sits below that sum.
        assertTrue(resultsIntent.getDoubleExtra("distance", 0) > 400);
    }

    @Test
    public void routeTaskWithoutDistanceShowsNoneAndOfflineVideoRetryEndsWithItsQuestion() {
        AppData.load("en");
        deviceStandIns();
        new UnlockedGamesRepo(RuntimeEnvironment.getApplication()).addUnlockedItem(1, new UnlockedItemInfo("2030-12-31 23:59", "QUIZ-2024"));
        GameDetailActivity detail = openAndDownload("Old Town quiz", 1);
        // the route task set not to show the distance left, the next question made a video
        GameQuestionDao dao = new GameQuestionDao();
        // The questions are edited in the database after download and before the quiz starts, so
        // the quiz reads the altered rows.
        dao.db().execSQL("UPDATE " + dao.getTable() + " SET show_left_task_distance = 0 WHERE game_id = 1 AND order_nr = 1");
        dao.db().execSQL("UPDATE " + dao.getTable() + " SET question_type = 'youtube' WHERE game_id = 1 AND order_nr = 2");
        detail.findViewById(R.id.progressButton).performClick();
        idle();
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        idle();
        ShadowLocationManager gps = shadowOf((LocationManager) quiz.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(at(54.6830, 25.2877));
        idle();
        // With the distance display switched off, the label stays hidden even while the user is
        // outside the radius.
        assertEquals(View.GONE, quiz.findViewById(R.id.alert_label).getVisibility());
        gps.simulateLocation(at(54.6858, 25.2877));
        // offline: "try again" on the video's dialog, then the question answered before the retry is due
        shadowOf((ConnectivityManager) quiz.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        nextFromCorrectDialog(quiz);
        android.app.Fragment offline = null;
        for (android.app.Fragment f : quiz.getFragmentManager().getFragments()) if (f instanceof NoInternetDialog) offline = f;
        // Try again schedules a retry, and the test then answers the question before that retry
        // runs.
        offline.getView().findViewById(R.id.try_again).performClick();
        answer(quiz, R.id.answer_layout).findViewById(1).performClick();
        nextFromCorrectDialog(quiz);
        // the retry falls due with the question gone: it must not run
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }
}
