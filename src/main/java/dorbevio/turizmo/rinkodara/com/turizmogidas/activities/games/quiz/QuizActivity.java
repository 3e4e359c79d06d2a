package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameHelpModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.GameViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.PushAnswerType;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskAnswerFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments.TaskQuestionFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Plays a downloaded game: shows its tasks in order (map task, or question + answer), counts wrong
 * answers and the distance walked, and returns both as the result.
 */
public class QuizActivity extends BaseActivity {

    private static final String TAG = "QuizActivity";

    public GameModel gameData;
    private GameViewModel viewModel;
    private final List<GameQuestionModel> tasks = new ArrayList<>();
    private int taskIndex = -1;
    private boolean nextPending;
    private int incorrectAnswers;
    private double distance;
    private Location lastLocation;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final LocationCallback distanceTracker = new LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            if (lastLocation != null) distance += lastLocation.distanceTo(location);
            lastLocation = location;
        }
    };

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_act);

        Intent intent = getIntent();
        gameData = new GameDao().get(intent.getIntExtra(GameModel.GAME_ID, -1));
        if (gameData == null) {
            // e.g. opened from the location notification after the game ended
            Toast.makeText(this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (gameData.getQuestions() != null) tasks.addAll(gameData.getQuestions());
        Collections.sort(tasks, (a, b) -> Integer.compare(orderOf(a), orderOf(b)));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(gameData.getNameForUI());

        viewModel = new ViewModelProvider(this).get(GameViewModel.class);
        viewModel.setLiveGame(gameData.isGameLive() > 0);
        viewModel.setPlayerName(nonNull(intent.getStringExtra(GameModel.GAME_TEAM_NAME)));
        viewModel.setGameSession(nonNull(intent.getStringExtra(GameModel.GAME_SESSION)));
        viewModel.setUnlockCode(nonNull(intent.getStringExtra(GameModel.GAME_UNLOCK_CODE)));

        addLocationListener(distanceTracker);
        requestLocationUpdates(false);

        if (savedInstanceState != null) {
            taskIndex = savedInstanceState.getInt("taskIndex", -1);
            incorrectAnswers = savedInstanceState.getInt("incorrectAnswers");
            distance = savedInstanceState.getDouble("distance");
            if (taskIndex >= 0 && taskIndex < tasks.size()) {
                viewModel.setCurrentQuestion(tasks.get(taskIndex));
                updateSubtitle();
                return;
            }
        }
        showNextTask();
    }

    private static int orderOf(GameQuestionModel q) {
        return q.getOrderNr() == null ? 0 : q.getOrderNr();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Moves to the next task. Fragments call this from their view creation too, so it runs
     * posted, and repeated calls for the same task advance only once.
     */
    public void goNext() {
        if (nextPending) return;
        nextPending = true;
        handler.post(this::showNextTask);
    }

    public void incrementIncorrectAnswers() {
        incorrectAnswers++;
    }

    /** Asks whether to skip the current task; a skip is reported as not answered. */
    public void createSkipConfirmDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.quiz_skip_title)
                .setMessage(R.string.quiz_skip_message)
                .setPositiveButton(R.string.quiz_skip, (d, w) -> {
                    viewModel.pushAnswer(PushAnswerType.QR, false, "", null);
                    goNext();
                })
                .setNegativeButton(R.string.action_button_cancel, null)
                .show();
    }

    private void showNextTask() {
        nextPending = false;
        if (isFinishing()) return;
        taskIndex++;
        if (taskIndex >= tasks.size()) {
            finishGame();
            return;
        }
        GameQuestionModel task = tasks.get(taskIndex);
        Timber.d("showNextTask %d: %s", taskIndex, task.getType());
        viewModel.setCurrentQuestion(task);
        updateSubtitle();
        invalidateOptionsMenu();

        Bundle args = new Bundle();
        // GameQuestionDao looks tasks up by task id.
        args.putInt(GameQuestionModel.QUESTION_ID, task.getTaskID());
        View answerContainer = findViewById(R.id.answer_container);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment answer = getSupportFragmentManager().findFragmentById(R.id.answer_container);
        if (answer != null) ft.remove(answer);
        if (GameQuestionModel.TYPE_NAVIGATION.equals(task.getType())) {
            answerContainer.setVisibility(View.GONE);
            ft.replace(R.id.question_container, TaskMapFragment.newInstance(task.getTaskID()));
        } else {
            answerContainer.setVisibility(View.VISIBLE);
            Fragment question = new TaskQuestionFragment();
            question.setArguments(args);
            answer = new TaskAnswerFragment();
            answer.setArguments(new Bundle(args));
            ft.replace(R.id.question_container, question).add(R.id.answer_container, answer);
        }
        ft.commitAllowingStateLoss();
    }

    private void updateSubtitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(getString(R.string.quiz_task_counter, taskIndex + 1, tasks.size()));
        }
    }

    private void finishGame() {
        removeLocationListener(distanceTracker);
        Intent result = new Intent();
        result.putExtra("incorrectAnswers", incorrectAnswers);
        result.putExtra("distance", distance);
        setResult(RESULT_OK, result);
        finish();
    }

    private GameHelpModel currentHelp() {
        if (taskIndex < 0 || taskIndex >= tasks.size()) return null;
        GameHelpModel help = tasks.get(taskIndex).getHelp();
        return help != null && (!Utils.isEmpty(help.getText()) || help.getPoiId() > 0) ? help : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quiz_menu, menu);
        menu.findItem(R.id.help).setVisible(currentHelp() != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        GameHelpModel help = currentHelp();
        if (item.getItemId() == R.id.help && help != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.quiz_help)
                    .setMessage(Utils.fromHtml(help.getText() == null ? "" : help.getText()))
                    .setPositiveButton(android.R.string.ok, null);
            if (help.getPoiId() > 0) {
                dialog.setNeutralButton(R.string.quiz_help_show_place,
                        (d, w) -> startActivity(PoisnewDetailActivity.newInstance(this, help.getPoiId())));
            }
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("taskIndex", taskIndex);
        outState.putInt("incorrectAnswers", incorrectAnswers);
        outState.putDouble("distance", distance);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        removeLocationListener(distanceTracker);
        super.onDestroy();
    }
}
