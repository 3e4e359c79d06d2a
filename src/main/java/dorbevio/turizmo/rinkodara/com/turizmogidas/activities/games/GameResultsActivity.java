package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;

/**
 * Shown after a finished game: its name, the time taken, the distance walked and the number of
 * wrong answers.
 */
public class GameResultsActivity extends BaseActivity {

    private static final String TAG = "GameResultsActivity";

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_results_act);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.game_results_title);

        GameModel game = new GameDao().get(getIntent().getIntExtra(GameModel.GAME_ID, -1));
        long timeMillis = getIntent().getLongExtra("time", 0);
        double distance = getIntent().getDoubleExtra("distance", 0);
        int incorrectAnswers = getIntent().getIntExtra("incorrectAnswers", 0);

        ((TextView) findViewById(R.id.gameName)).setText(game != null ? game.getNameForUI() : "");
        ((TextView) findViewById(R.id.resultTime)).setText(DateUtils.formatElapsedTime(timeMillis / 1000));
        String dist = PrettyDistance.getString(distance, 2, false);
        ((TextView) findViewById(R.id.resultDistance)).setText(dist.isEmpty() ? "0 m" : dist);
        ((TextView) findViewById(R.id.resultIncorrect)).setText(String.valueOf(incorrectAnswers));
        findViewById(R.id.closeButton).setOnClickListener(v -> finish());
    }
}
