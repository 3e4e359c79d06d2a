/*
 * Shows one game, loaded from the local database by the id in the launching intent, and drives one
 * floating button through its lock, download, progress and play states. onCreate looks up the
 * game, and loadDataToView fills the views and decides the lock state through UnlockedGamesRepo,
 * synchronously setting gameLocked. onCreateOptionsMenu then picks the button state from the
 * download service, the cached flag and the lock flag, in that order. Downloads run in
 * DataCacheService, which reports back through local "gameCache" broadcasts that are received only
 * between onResume and onPause. Playing starts QuizActivity for a result; on success the elapsed
 * time since gameStartTime and the returned counts go to GameResultsActivity, and this screen
 * closes.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.flaviofaria.kenburnsview.KenBurnsView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.money.CurrencyAmount;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.FloatingDownloadProgressButton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockCodeInputDialogVM;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.CacheController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedGamesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.DownloadDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GamePlayerNameDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.InformationDialogX;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.UnlockCodeInputDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataCacheService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.RandomString;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.GooglePayClient;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPurchaseStateAvailableListener;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay.OnItemPurchasedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import timber.log.Timber;

public class GameDetailActivity extends BaseActivity
{
    private static final String TAG = "GameDetailActivity";

    private final GameDao gameDao = new GameDao();

    private GameModel gameModel;

    /**
     * Screen-level states that setMenuButtonsStates maps to progress button states: CACHED to 3,
     * NOT_CACHED to 1, IN_PROGRESS to 2 and LOCK to 4.
     */
    private final int STATE_CACHED = 1;
    private final int STATE_NOT_CACHED = 2;
    private final int STATE_IN_PROGRESS = 3;
    private final int STATE_LOCK = 4;

    private boolean isViewLoaded = false;
    private long gameStartTime;

    /**
     * Set true only for a priced game that the repo reports as not unlocked, and cleared in
     * onGameUnlocked; it is read when the options menu picks the initial button state.
     */
    private boolean gameLocked = false;

    private GooglePayClient googlePayClient;
    private boolean googlePriceAvailable;
    private FloatingDownloadProgressButton progressButton;
    /**
     * Null until onCreateOptionsMenu runs, so visibility changes made before then are dropped by
     * setDeleteButtonVisible.
     */
    private MenuItem deleteMenuItem;

    private UnlockedGamesRepo unlockedGamesRepo;

    /**
     * Opens the game's purchase cart link in whatever app handles ACTION_VIEW; the purchase button
     * and the unlock dialog view model share it, and it needs gameModel to be set already.
     */
    private final Runnable launchBrowserRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Uri cartLink = gameModel.getPurchaseCartLink();
            startActivity(new Intent(Intent.ACTION_VIEW, cartLink));
        }
    };

    @Override
    protected String tag()
    {
        return TAG;
    }

    @Override
    protected boolean usesGPS()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.game_detail_act);
        setTitle(R.string.game);
        // Restores the start time after recreation, so onActivityResult still measures from the
        // original start and not from zero.
        if(savedInstanceState != null) {
            gameStartTime = savedInstanceState.getLong("gameStartTime");
        }

        Bundle b = getIntent().getExtras();
        // Stays -1 when the intent has no extras and is passed to the DAO as is; a null lookup
        // takes the not-found branch below.
        int id = -1;
        if(b != null) {
            id = b.getInt(GameModel.GAME_ID);
        }

        unlockedGamesRepo = new UnlockedGamesRepo(this);
        googlePayClient = GooglePayClient.getInstance(this);
        GameModel model = gameDao.get(id);

        // A missing game shows a toast and closes the screen, so no code below runs with a null
        // gameModel.
        if(model != null) {
            loadDataToView(model);
            FAnalytics.logOpenListItem(this, model.getName(), "Games");
        }
        else {
            Toast.makeText(this, R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            this.finish();
            onBackPressed();
        }
    }

    /**
     * Filters purchase callbacks by this game's id and hops to the UI thread before onGameUnlocked
     * touches any views.
     */
    private void setOnItemPurchasedListener() {
        googlePayClient.setOnItemPurchasedListener(new OnItemPurchasedListener()
        {
            @Override
            public void onItemPurchased(int itemId)
            {
                if(gameModel.getId() == itemId) {
                    runOnUiThread(() -> onGameUnlocked());
                }
            }
        });
    }

    private void loadDataToView(GameModel model)
    {
        Timber.d("loadDataToView()");
        if(model == null) {
            return;
        }
        // Assigned first because every helper called below reads the gameModel field, not the
        // parameter.
        gameModel = model;

        progressButton = findViewById(R.id.progressButton);

        // Must run before the options menu is created, because that menu reads gameLocked, which
        // this call sets synchronously.
        setupLockRelatedUi();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView name = findViewById(R.id.gameName);
        name.setText(gameModel.getNameForUI());

        displayDescription();

        MaterialRatingBar rate = findViewById(R.id.gameRate);
        rate.setRating(gameModel.getDifficulty());

        TextView dist = findViewById(R.id.gameDist);
        String disatnceString = gameModel.getFormatedDistance();
        // Empty distance or time text hides the view with INVISIBLE, which keeps its space in the
        // layout.
        if(!Utils.isEmpty(disatnceString)) {
            dist.setText(disatnceString);
        } else {
            dist.setVisibility(View.INVISIBLE);
        }

        TextView time = findViewById(R.id.gameTime);
        String timeString = gameModel.getPrettyTime();
        if(!Utils.isEmpty(timeString)) {
            time.setText(timeString);
        } else {
            time.setVisibility(View.INVISIBLE);
        }

        loadGameImage(findViewById(R.id.img));
        isViewLoaded = true;
    }

    public boolean isViewLoaded()
    {
        return isViewLoaded;
    }

    /**
     * Sets menu buttons (i.e. download, delete) enabled / disabled states.
     * Call this when game status changes (i.e. download starts, stops or ends)
     * @param state Use this class constants.
     */
    private void setMenuButtonsStates(int state)
    {
        // Values other than the four state constants fall through the switch and change nothing.
        switch (state)
        {
            case STATE_CACHED:
                progressButton.setState(3);
                setDeleteButtonVisible(true);
                break;
            case STATE_NOT_CACHED:
                progressButton.setState(1);
                setDeleteButtonVisible(false);
                break;
            case STATE_IN_PROGRESS:
                progressButton.setState(2);
                setDeleteButtonVisible(false);
                break;
            case STATE_LOCK:
                progressButton.setState(4);
                setDeleteButtonVisible(false);
                break;
        }
    }

    private void setDeleteButtonVisible(boolean visible) {
        if(deleteMenuItem == null) { // options menu may not be created yet
            return;
        }

        deleteMenuItem.setVisible(visible);
    }

    private void loadGameImage(final KenBurnsView img)
    {
        // Without photo media, the image keeps its layout height and nothing is loaded.
        if(gameModel.getPhotoMedia() == null) {
            return;
        }

        int width = Utils.getScreenParam(this, 1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img.getLayoutParams();
        // Integer division truncates before scaling: a width of 1080 gives 1080 / 100 = 10, then
        // 10 * 50 = 500 rather than 540.
        params.height = width / 100 * 50;
        img.setLayoutParams(params);
        Glide.with(this)
                .load(gameModel.getPhotoMedia().getAnyUrl())
                .into(img);
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game_detail_menu, menu);

        // Kept so that later state changes can show or hide delete once the menu exists.
        deleteMenuItem = menu.findItem(R.id.delete);

        initiateDownloadDeleteButtons();
        return true;
    }

    private void initiateDownloadDeleteButtons()
    {
        // The checks run in priority order: a running download, then cached data, then the lock.
        // For example, a locked game whose data is already cached gets STATE_CACHED and shows
        // play.
        if(DataCacheService.isDownloadRunning("gameCache", gameModel.getId())) {
            setMenuButtonsStates(STATE_IN_PROGRESS);
        }
        else {
            if (gameModel.isCached()) {
                setMenuButtonsStates(STATE_CACHED);
            }
            else {
                if(gameLocked) {
                    setMenuButtonsStates(STATE_LOCK);
                }
                else {
                    setMenuButtonsStates(STATE_NOT_CACHED);
                }
            }
        }

        progressButton.addOnClickListener(new FloatingDownloadProgressButton.onClickListener()
        {
            @Override
            public void download()
            {
                // Download is ignored once the data is cached, and play is ignored until it is, so
                // the button cannot act against the wrong state.
                if(gameModel.isCached()) {
                    return;
                }
                downloadGame();
            }

            @Override
            public void play()
            {
                if( ! gameModel.isCached()) {
                    return;
                }

                Timber.d("Starting game");

                // A positive live value asks for a team name before starting; otherwise the quiz
                // starts with a null team name.
                if(gameModel.isGameLive().intValue() > 0) {
                    GamePlayerNameDialog dialog = GamePlayerNameDialog.newInstance();
                    dialog.setCallback(teamName -> startGame(teamName));
                    dialog.show(getFragmentManager(), "team_name_dialog");
                }
                else {
                    startGame(null);
                }
            }
        });
    }

    /**
     * Request code 1024 is the one onActivityResult checks, and the session extra is a fresh
     * 5-character random string on each start.
     */
    private void startGame(String teamName)
    {
        Timber.d("Team name entered: %s", teamName);

        RandomString session = new RandomString(5);

        // The start time is kept for onActivityResult, and in the saved state in case the activity
        // is recreated mid-quiz.
        gameStartTime = Calendar.getInstance().getTimeInMillis();
        Intent intent = new Intent(GameDetailActivity.this, QuizActivity.class);
        intent.putExtra(GameModel.GAME_ID, gameModel.getId());
        intent.putExtra(GameModel.GAME_TEAM_NAME, teamName);

        // The unlock code is attached only when the repo holds one for this game.
        addGameUnlockCode(gameModel, intent);

        intent.putExtra(GameModel.GAME_SESSION, session.nextString());
        startActivityForResult(intent, 1024);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong("gameStartTime", gameStartTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i)
    {
        super.onActivityResult(requestCode, resultCode, i);

        // Only an OK result for request 1024 counts; missing extras default to 0 incorrect answers
        // and 0 distance.
        if(resultCode == RESULT_OK && requestCode == 1024) {
            int incorrectAnswers = i.getIntExtra("incorrectAnswers", 0);
            double distance = i.getDoubleExtra("distance", 0);

            // Elapsed time is now minus gameStartTime: a start at 1,000,000 ms and a finish at
            // 1,600,000 ms passes 600,000 ms, ten minutes.
            openGameFinishWindow(Calendar.getInstance().getTimeInMillis() - gameStartTime, incorrectAnswers, distance);
        }
    }

    private void openGameFinishWindow(long timeMillis, int incorrectAnswers, double distance)
    {
        Intent intent = new Intent(getApplicationContext(), GameResultsActivity.class);
        intent.putExtra("incorrectAnswers", incorrectAnswers);
        intent.putExtra("distance", distance);
        intent.putExtra(GameModel.GAME_ID, gameModel.getId());
        intent.putExtra("time", timeMillis);
        startActivity(intent);
        // Finishing here means that going back from the results screen does not return to this
        // one.
        finish();
    }

    private void addGameUnlockCode(GameModel gameModel, Intent intent) {
        UnlockedGamesRepo repo = new UnlockedGamesRepo(this);
        String unlockCode = repo.getUnlockCode(gameModel.getId());

        if(unlockCode != null) {
            intent.putExtra(GameModel.GAME_UNLOCK_CODE, unlockCode);
        }
    }

    /**
     * Displays a dialog with download information
     */
    private void downloadGame()
    {
        Log.d(TAG, "downloadGame()");

        // A positive code is an error, and zero or below lets the download go ahead.
        int cachingError = CacheController.isCachingPossible();
        if(cachingError > 0) {
            processDownloadErrors(cachingError);
        }
        else {
            Timber.d("Starting download. invoking DataDownloadService service");
            // The long multiply keeps the kilobyte to byte conversion from overflowing int:
            // 3,000,000 KB times 1024L is 3,072,000,000, above the int maximum.
            DownloadDialog dialog = DownloadDialog.newInstance(gameModel.getDataSizeKb() * 1024L);
            // The service starts only when the dialog's callback fires, and the button switches to
            // progress at once rather than waiting for the first broadcast.
            dialog.setCallback(() -> {
                startService(DataCacheService.newInstance(getApplicationContext(), "gameCache", gameModel.getId()));
                setMenuButtonsStates(STATE_IN_PROGRESS);
            });
            dialog.show(getFragmentManager(), "download_dialog");
        }
    }

    /**
     * A missing connection offers a retry that re-runs the whole downloadGame check. Missing
     * permissions ask for permission and retry only if it is granted. Any other code just shows a
     * toast.
     */
    private void processDownloadErrors(int errorCode) {
        if(errorCode == MediaModel.ERROR_NO_INTERNET) {
            NoInternetDialog.newInstance(R.string.route_internet_needed_to_load_gpx,
                    () -> downloadGame(),
                    () -> Toast.makeText(GameDetailActivity.this, R.string.error_no_internet_connection, Toast.LENGTH_LONG).show())
                    .show(getFragmentManager(), "NoInternetDialog");
        }
        else if(errorCode == MediaModel.ERROR_NO_PERMISSIONS) {
            Log.d(TAG, "No permissions");

            openFileReadPermissionDialog(isPermissionGranted -> {
                if(isPermissionGranted) {
                    downloadGame();
                }
                else {
                    Toast.makeText(GameDetailActivity.this, R.string.error_no_permission_read_storage, Toast.LENGTH_LONG).show();
                }
            });
        }
        else {
            Toast.makeText(this, R.string.error_download_unsuccesfull, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles "gameCache" broadcasts only for this game's id. On completion it reloads the model
     * so that isCached reflects what the service stored, and a positive errorCode resets the
     * button to download. An absent errorCode defaults to -1 and counts as success. Progress
     * values of 0 or below are not applied.
     */
    private final BroadcastReceiver mReceiverGameCache = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int id = intent.getIntExtra("id", -1);
            boolean completed = intent.getBooleanExtra("is_finished", false);
            int progress = intent.getIntExtra("progress", 0);
            int errorCode = intent.getIntExtra("errorCode", -1);

            if(gameModel != null && id == gameModel.getId()) {
                if(completed) {
                    gameModel = gameDao.get(gameModel.getId());

                    if(errorCode > 0) {
                        setMenuButtonsStates(STATE_NOT_CACHED);
                    }
                    else {
                        setMenuButtonsStates(STATE_CACHED);
                    }
                }
                else {
                    if(progress > 0) {
                        progressButton.setDownloadProgress(progress);
                    }
                }
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the unregister in onPause; progress broadcast while the screen is paused is
        // not received.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiverGameCache, new IntentFilter("gameCache"));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiverGameCache);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Log.d(TAG, "onOptionsItemSelected()");

        // Removes all cached media, stores the cleared cached flag through the DAO and returns the
        // button to download; every item, delete included, still passes to super.
        if (item.getItemId() == R.id.delete) {
            new CacheController.Builder(gameModel.getAllMedia()).build().removeCache();
            gameModel.setIsCached(false);
            gameDao.updateCachedStatus(gameModel);
            setMenuButtonsStates(STATE_NOT_CACHED);

            Toast.makeText(this, R.string.msg_data_deleted, Toast.LENGTH_LONG).show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupLockRelatedUi() {
        Button btnPurchase = findViewById(R.id.purchase_button);
        View btnUnlock = findViewById(R.id.unlock_button);
        TextView txtExpirationDate = findViewById(R.id.expirtaion_date_info_text);
        View viewUnlockedInfoContainer = findViewById(R.id.unlocked_date_info_container);
        View viewGooglePayButtonWrapper = (View)btnPurchase.getParent();

        // A zero price means the game is free: the whole purchase wrapper, the purchase button's
        // parent, is hidden and gameLocked stays false.
        if(CurrencyAmount.isZero(gameModel.getPrice())) { // means that game is free
            viewGooglePayButtonWrapper.setVisibility(View.GONE);
        } else {
            // checkGameUnlocked calls back synchronously, so the lock state is settled before this
            // method returns.
            checkGameUnlocked(new OnItemPurchaseStateAvailableListener()
            {
                @Override
                public void onItemPurchaseStateAvailable(boolean isUnlocked)
                {
                    if(isUnlocked) {
                        btnPurchase.setVisibility(View.GONE);
                        btnUnlock.setVisibility(View.GONE);
                        setupTextExpirationDateLabel(viewUnlockedInfoContainer, txtExpirationDate);
                    } else {
                        gameLocked = true;
                        viewUnlockedInfoContainer.setVisibility(View.GONE);
                        setPurchaseButtonText(btnPurchase);
                        setUnlockButtonsClickListeners(btnPurchase, btnUnlock);
                    }
                }
            });
        }
    }

    private void setPurchaseButtonText(TextView btnPurchase)
    {
        showSitePrice(btnPurchase);
    }

    private void showSitePrice(TextView btnPurchase)
    {
        btnPurchase.setText(getString(R.string.purchase_template, gameModel.getPrice().amountWithCurrencySymbol()));
    }

    /**
     * Formats the repo's expiration date as yyyy-MM-dd in the default locale and inserts it into
     * the unlocked message.
     */
    private void setupTextExpirationDateLabel(View viewUnlockedInfoContainer, TextView txtExpirationDate) {
        viewUnlockedInfoContainer.setVisibility(View.VISIBLE);
        Calendar expirationDate = unlockedGamesRepo.expirationDateOfUnlockedItem(gameModel.getId());
        String sExpirationDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(expirationDate.getTime());
        String text = getString(R.string.route_unlocked_information, sExpirationDate);
        txtExpirationDate.setText(text);
    }

    /**
     * The answer comes straight from the local repo and is delivered on the calling thread.
     */
    private void checkGameUnlocked(OnItemPurchaseStateAvailableListener listener) {
        boolean gameUnlocked = unlockedGamesRepo.isUnlocked(gameModel);
        listener.onItemPurchaseStateAvailable(gameUnlocked);
    }

    private void setUnlockButtonsClickListeners(View btnPurchase, View btnUnlock) {
        btnPurchase.setOnClickListener(createPurchaseButtonClickListener());

        btnUnlock.setOnClickListener((l) -> {
            showUnlockDialog();
        });
    }

    private View.OnClickListener createPurchaseButtonClickListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchBrowserRunnable.run();
            }
        };
        return onClickListener;
    }

    /**
     * The view model gets the browser runnable and the shared repo, and this activity is the
     * lifecycle owner of dismissEvent, so its updates stop reaching the observer once the activity
     * is destroyed; only a true value counts as an unlock.
     */
    private void showUnlockDialog() {
        UnlockCodeInputDialogVM vm = new UnlockCodeInputDialogVM(gameModel, launchBrowserRunnable, unlockedGamesRepo);
        vm.dismissEvent.observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean isDismissed)
            {
                if(isDismissed) {
                    onGameUnlocked();
                }
            }
        });

        UnlockCodeInputDialog dialog = new UnlockCodeInputDialog(vm);
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Clears the lock before rebuilding the UI; the button shows play if the data was already
     * downloaded, else download.
     */
    private void onGameUnlocked() {
        gameLocked = false;
        // Re-reads the repo, so once the game counts as unlocked the purchase and unlock buttons
        // hide and the expiration info shows.
        setupLockRelatedUi();
        showGameUnlockedDialog();
        setMenuButtonsStates(gameModel.isCached() ? STATE_CACHED : STATE_NOT_CACHED);
    }

    private void displayDescription() {
        TextView txtDesc = findViewById(R.id.gameDescription);
        // A description that is blank or only whitespace hides the view; trim needs getDescription
        // to be non-null.
        if(gameModel.getDescription().trim().isEmpty()) {
            txtDesc.setVisibility(View.GONE);
        } else {
            txtDesc.setText(gameModel.getHtmlDescription());
        }
    }

    /**
     * Reads the expiration date the repo stored for this game and shows it in a success dialog
     * with the same date format as the unlocked label.
     */
    private void showGameUnlockedDialog() {
        Calendar expirationDate = unlockedGamesRepo.expirationDateOfUnlockedItem(gameModel.getId());
        String sExpirationDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(expirationDate.getTime());
        String message = getString(R.string.game_unlocked_success_dialog_msg, sExpirationDate);
        InformationDialogX.newInstance(getString(R.string.game_unlocked_success_dialog_title), message, R.drawable.ic_like)
                .setOkCallback(()-> {}).show(getSupportFragmentManager(), null);
    }
}
