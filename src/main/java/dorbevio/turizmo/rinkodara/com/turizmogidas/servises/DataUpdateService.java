/*
 * Brings the local database up to date with the server for one language. newInstance builds the
 * intent with the language and the last database timestamp. onHandleIntent sends ACTION_UPDATE to
 * processUpdate, which wipes the database for a first load or a language change. processUpdate
 * then starts a separate asynchronous request that stores the app description in preferences, and
 * runs a MultiRequest of three calls with saving enabled. Results go out as
 * ACTION_UPDATE_PROCESSED local broadcasts carrying one of the three status codes. On the updated
 * path it stores a new timestamp and the language, so the next run asks only for changes.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.akexorcist.localizationactivity.core.LanguageSetting;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.ApiService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.MultiRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.AppDescriptionData;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseArgumentResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PreferencesManager;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataUpdateService extends IntentService {

    private static final String TAG = DataUpdateService.class.getSimpleName();

    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_UPDATE_PROCESSED = "update_processed";
    public static final String BUNDLE_LANG = "lang";
    public static final String BUNDLE_UPDATED_TIMESTAMP = "update_timestamp";
    public static final String BUNDLE_UPDATE_STATUS = "update_status";
    /**
     * Values sent under BUNDLE_UPDATE_STATUS in the ACTION_UPDATE_PROCESSED broadcast.
     */
    public static final int STATUS_ALREADY_UPTODATE = 1;
    public static final int STATUS_UPDATED = 2;
    public static final int STATUS_FAILED = 3;

    /**
     * Overwritten by every handled intent.
     */
    private String action;

    public DataUpdateService() {
        super("UpdateService");
        Log.d(TAG, "Constructor()");
    }

    // helper method to create intents with correct extras
    public static Intent newInstance(String lang, long timestamp) {
        // Uses the application-wide context from Utils, so callers need not pass one.
        Intent intent = new Intent(Utils.getContext(), DataUpdateService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(BUNDLE_LANG, lang);
        intent.putExtra(BUNDLE_UPDATED_TIMESTAMP, timestamp);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent()");

        if (intent == null) return;
        if (intent.getAction() == null) return;

        String lang = intent.getStringExtra(BUNDLE_LANG);
        // A missing timestamp becomes 0, which forces a full reload in processUpdate.
        Long updateTimestamp = intent.getLongExtra(BUNDLE_UPDATED_TIMESTAMP, 0);
        action = intent.getAction();
        Log.d(TAG, "action: " + action);

        switch (action) {
            case ACTION_UPDATE:
                processUpdate(lang, updateTimestamp);
                break;
            default:
                Log.e(TAG, "action unknown: " + intent.getAction());
        }
    }

    private void processUpdate(String lang, Long updateTimestamp) {
        // The language last saved through LanguageSetting, which is compared with the requested
        // one.
        Locale localeLang = LanguageSetting.getLanguage( Utils.getContext() );
        Log.d(TAG, "processUpdate() lang="+lang+", localeLang="+localeLang.getLanguage()+", updated="+updateTimestamp);

        // lang must not be null, since equals is called whenever the timestamp is positive.
        // Example: requested "en" while "lt" is stored wipes the database, and a timestamp of 0
        // wipes it for any language.
        if (updateTimestamp <= 0 || !lang.equals( localeLang.getLanguage() )) {
            // forcing DB cleaning. All data will be reloaded.
            Log.d(TAG, "Reseting DB because language has changed or DB is empty");
            DbHelper.deleteDatabase(getApplicationContext());
            updateTimestamp = 0L;
        }

        // Enqueued asynchronously and not awaited; its result only affects preferences,
        // independent of the MultiRequest below.
        fetchAppDescription(lang);

        MultiRequest multiRequest = new MultiRequest();
        multiRequest.setRequestLangCode(lang); // specifies language
        // With a non-zero timestamp, only objects changed since then are requested. After a DB
        // wipe it is 0, so everything is requested.
        multiRequest.setRequestUpdatedTimestamp( updateTimestamp ); // return only updated objects
        // With saving enabled, MultiRequest writes the fetched objects to the database itself.
        multiRequest.setExecuteSave(true); // save or not to save to DB
        multiRequest.registerRequest("getGeneralAppData");
        multiRequest.registerRequest("getAppDescription");
        multiRequest.registerRequest("getGamesList");

        try {
            multiRequest.executeMultiRequest((total, current, errorCode, responseMsg, status, filesToDownload) -> {
                // With every call OK, a positive errorCode is treated as the updated case. It stamps the current time
                // and stores the requested language, so the next run does an incremental update.
                if (errorCode > 0 && total == current) {
                    App.user.setDbTimestamp( Utils.getTimestamp() );
                    LanguageSetting.setLanguage(DataUpdateService.this, new Locale(lang));

                    broadcastFinishedUpdate(STATUS_UPDATED);
                } else {
                    // Example: total 3, current 3 and errorCode 0 gives STATUS_ALREADY_UPTODATE,
                    // while total 3 and current 2 gives STATUS_FAILED.
                    if (total == current) {
                        broadcastFinishedUpdate(STATUS_ALREADY_UPTODATE);
                    } else {
                        Log.e(TAG, "STATUS_FAILED");
                        broadcastFinishedUpdate(STATUS_FAILED);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A thrown exception is reported as STATUS_FAILED, so listeners still receive a
            // status.
            broadcastFinishedUpdate(STATUS_FAILED);
        }
    }

    /**
     * Runs outside the MultiRequest: an empty body or missing data writes nothing, and onFailure
     * is empty, so any stored description stays unchanged on failure.
     */
    private void fetchAppDescription(String lang) {
        ApiService service = RetrofitSingleton.getServiceInstance();
        Map<String, String> params = new HashMap<>();
        params.put("function", "getAppDescription");
        params.put("lang_code", lang);
        Call< BaseArgumentResponse<AppDescriptionData> > call = service.getAppDescription( params );
        call.enqueue(new Callback<BaseArgumentResponse<AppDescriptionData>>() {
            @Override
            public void onResponse(Call<BaseArgumentResponse<AppDescriptionData>> call, Response<BaseArgumentResponse<AppDescriptionData>> response) {
                BaseArgumentResponse<AppDescriptionData> resp = response.body();
                if (resp == null) return;
                if (resp.getData() == null) return;

               PreferencesManager
                   .getInstance( DataUpdateService.this )
                   .writeToPreferences( "APP_DESCRIPTION", resp.getData().getAppDescription() );
            }

            @Override
            public void onFailure(Call<BaseArgumentResponse<AppDescriptionData>> call, Throwable t) {

            }
        });
    }

    private void broadcastFinishedUpdate(int statusCode) {
        Log.d(TAG, "broadCastFinishedTask()");

        // No component is set; local receivers match on the ACTION_UPDATE_PROCESSED action.
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_PROCESSED);
        intent.putExtra(BUNDLE_UPDATE_STATUS, statusCode);

        LocalBroadcastManager
            .getInstance(getApplicationContext())
            .sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }
}
