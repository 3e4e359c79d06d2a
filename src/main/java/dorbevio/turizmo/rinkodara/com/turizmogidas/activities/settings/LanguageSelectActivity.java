/*
 * Lets the user choose the app language, then wipes the local database and starts
 * DataUpdateService for that language. A single-language build skips the list and loads its only
 * language straight away. Both paths first check the network and offer a NoInternetDialog whose
 * retry repeats the same step. The service's answer arrives as a local "update_processed"
 * broadcast. On success it opens the home screen; on failure it shows a toast. In every case the
 * receiver removes the loader that runDataLoadingApiCalls displayed.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.LanguageModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.DataUpdateService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FAnalytics;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Loader;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class LanguageSelectActivity extends BaseActivity {
    private static final String TAG = "LanguageSelectActivity";

    /**
     * Read from the launch intent only in the multi-language branch, and stays false in the
     * single-language branch.
     */
    boolean fromLaunchScreen = false;

    /**
     * Built at field initialization and shared: runDataLoadingApiCalls displays it, and the
     * broadcast receiver is the only place that removes it.
     */
    private final Loader loader = new Loader(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");
        // Registered for the whole life of the screen, so a status sent while it is paused is
        // still received and the loader does not stay up.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mUpdateServiceReceiver, new IntentFilter("update_processed"));

        {//APPEARANCE
            // Passes the platform mode in which the window is not laid out into the display cutout
            // area.
            expandThroughCutouts(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
            forcePortraitModeOnSmallScreens();
        }

        // With exactly one configured language no layout is inflated, and loading starts at once.
        if (BuildConfig.LANGS.length == 1) {
            autoLoadSingleLanguage();
        } else {//CUSTOM MODE:
            setContentView(R.layout.language_select_act);

            // This list feeds the adapter; each entry becomes one row whose tag is its language
            // tag.
            List<LanguageModel> languages = LanguageModel.getLanguageList(this);

            //Language change + reload data
            String currLang = "";//empty - impossible language
            //Home screen language change
            fromLaunchScreen = getIntent().getBooleanExtra("fromLaunchScreen", false);
            // Opened from the launch screen, currLang stays empty, so no row is highlighted.
            // Otherwise the user's current language row gets the selected style.
            if (!fromLaunchScreen) {
                currLang = App.user.getUserLangTag();
            }

            RecyclerView recyclerView = findViewById(R.id.languageRecycler);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new LanguageRecyclerAdapter(languages, currLang));
        }
    }

    private void autoLoadSingleLanguage() {
        Log.d(TAG, "autoLoadSingleLanguage");
        // Loading needs the network. When offline, the dialog's retry re-runs this whole method,
        // so another dialog appears while still offline.
        if (InternetState.isNetworkAvailable(getApplicationContext()))
        {
            // Assumes BuildConfig.LANGS has exactly one entry, which onCreate checked before
            // calling this.
            String langTag = BuildConfig.LANGS[0];
            runDataLoadingApiCalls(langTag);
        } else {
            NoInternetDialog noInternetDialog = new NoInternetDialog();
            noInternetDialog.setTryCallback(() -> {
                autoLoadSingleLanguage();
            });
            noInternetDialog.show(getFragmentManager(), "NoInternetDialog");
        }
    }

    /**
     * The clicked view's tag is the language tag set in onBindViewHolder. It is logged to
     * analytics before the network check, so a click made offline is logged again on each retry.
     */
    public void onClickLangButton(View caller) {
        Log.d(TAG, "onClickLangButton()");
        //MINE: set new language
        FAnalytics.logSelectLanguage(this, (String) caller.getTag());
        if (InternetState.isNetworkAvailable(getApplicationContext()))
        {
            runDataLoadingApiCalls((String) caller.getTag());
        } else {
            NoInternetDialog noInternetDialog = new NoInternetDialog();
            noInternetDialog.setTryCallback(() -> {
                // The retry reuses the same view, so the same language tag is loaded once the
                // network is back.
                onClickLangButton(caller);
            });
            noInternetDialog.show(getFragmentManager(), "NoInternetDialog");
        }
    }

    /**
     * The order is: show the loader, delete the database, then start the service with the language
     * tag and the user's stored database timestamp. The loader stays up until the receiver gets a
     * status broadcast.
     */
    public void runDataLoadingApiCalls(String langTag) {
        loader.display();
        //delete database with user meta data like profile favorites/visits...
        DbHelper.deleteDatabase(this);
        Intent i = DataUpdateService.newInstance(
                langTag,
                App.user.getDbTimestamp());
        startService(i);
    }

    /**
     * Shows one row per language. Only the row whose tag equals mCurrLangTag gets the selected
     * background and text colour.
     */
    private class LanguageRecyclerAdapter extends RecyclerView.Adapter<LanguageRecyclerAdapter.ViewHolder> {
        private final List<LanguageModel> mLanguages;
        private final String mCurrLangTag;
        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mMainView;
            private CircleImageView mFlagImage;
            private TextView mLabelView;

            /**
             * The row layout must contain views with ids flagImage and titleLabel, or these fields
             * end up null.
             */
            public ViewHolder(LinearLayout v) {
                super(v);
                mMainView = v;
                mFlagImage = mMainView.findViewById(R.id.flagImage);
                mLabelView = mMainView.findViewById(R.id.titleLabel);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public LanguageRecyclerAdapter(List<LanguageModel> languages, String currLangTag) {
            mLanguages = languages;
            mCurrLangTag = currLangTag;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public LanguageRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                               int viewType) {
            // create a new view
            LinearLayout v = (LinearLayout)LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.language_item, parent, false);
            // The inflated root is cast to LinearLayout, so the language_item layout must have a
            // LinearLayout root.
            return new LanguageRecyclerAdapter.ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(LanguageRecyclerAdapter.ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            LanguageModel lang = mLanguages.get(position);
            // This tag is what onClickLangButton reads to know which language was picked.
            holder.mMainView.setTag(lang.getLangTag());
            holder.mLabelView.setText(lang.getLangName(getApplicationContext()));
            holder.mFlagImage.setImageDrawable(mLanguages.get(position)
                    .getFlagDrawable(getApplicationContext()));
            //SET BACKGROUND COLOR & TEXT COLOR BASED ON THE CURRENT LANGUAGE
            if (lang.getLangTag().equals(mCurrLangTag)) {
                // Styling is only added here for the matching row. An empty mCurrLangTag matches
                // no language, so no row is styled.
                holder.mMainView.setBackgroundResource(R.drawable.button_lang_selected);
                holder.mLabelView.setTextColor(
                        getResources().getColor(R.color.button_lang_selected_text)
                        );
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mLanguages.size();
        }
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected boolean usesGPS() {
        return false;
    }



    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUpdateServiceReceiver);
    }

    private BroadcastReceiver mUpdateServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mUpdateServiceReceiver() "+Utils.extras(intent));
            // A broadcast without the extra is treated as STATUS_FAILED, so the user sees the
            // failure toast.
            int status = intent.getIntExtra("update_status", DataUpdateService.STATUS_FAILED);
            switch (status) {
                case DataUpdateService.STATUS_ALREADY_UPTODATE:
                // Both an already current database and a fresh update lead to the home screen,
                // built by the App instance.
                case DataUpdateService.STATUS_UPDATED:
                    Log.d(TAG, "RECEIVED: STATUS_UPDATED || STATUS_ALREADY_UPTODATE");
                    //Show next activity or home screen:
                    App app = (App)getApplication();
                    startActivity(app.createHomeActivityIntent());
                    break;
                case DataUpdateService.STATUS_FAILED:
                    Log.e(TAG, "RECEIVED: STATUS_FAILED");
                    Toast.makeText(Utils.getContext(), R.string.data_update_failed, Toast.LENGTH_LONG).show();
                    break;
            }
            // Runs after every status, including values not handled by the switch, so the loader
            // never outlives a received broadcast.
            loader.remove();
        }
    };
}
