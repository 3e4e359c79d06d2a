/*
 * Drives a pair of thumb-up and thumb-down icons and a rate label inside a given view for one POI
 * or route. The constructor looks up the three views and attaches one shared click listener, and
 * setVotableObject then seeds the rate and the user's vote from the model and asks the server for
 * a fresher rate. A click must pass the precondition and network checks, is mapped to a vote value
 * and is sent by pushThumbRate. Each server success stores the new rate, notifies the listener
 * from setCallbackListener and redraws through showThumbElements. That listener must be set before
 * the first reply arrives, because both success handlers call it directly.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.InternetState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;

public class ThumbHelper {
    private static final String TAG = "ThumbHelper";

    /**
     * Both icons are found by id in the constructor's parent view and share thumbClickListener,
     * which tells them apart by view id.
     */
    private ImageView xmlThumbUp;
    private ImageView xmlThumbDown;
    // Rate as received from server.
    private Integer objectsThumbRate;
    // Current vote direction of the user: -1, 0 or 1.
    private Integer userVoteDirection = 0;
    /**
     * Stays hidden until showThumbElements first runs; it then shows objectsThumbRate, or 0 while
     * that is null.
     */
    private TextView xmlRate;
    /**
     * Called by both server success handlers without a null check, so it has to be set before
     * setVotableObject's request can answer.
     */
    private ThumbRatingUpdateListener activityCallback;
    /**
     * Optional gate checked first on every click; while null, rating is always allowed.
     */
    private RatingPrecondition ratingPrecondition;
    /**
     * itemType and itemId are sent with every request; setVotableObject sets them to "poi" or
     * "route" and the model's id.
     */
    private String itemType;
    private int itemId;

    /**
     * Resolved once in the constructor and applied with MULTIPLY in showThumbElements.
     */
    private int pressedUpColor;
    private int pressedDownColor;
    private int neutralColor;

    /**
     * The parent view must contain views with ids rate, like_img and dislike_img. Clicks are wired
     * here, but the rate, vote and item stay unset until setVotableObject.
     */
    public ThumbHelper(View parentView) {
        Log.d(TAG, "ThumbHelper");

        pressedUpColor = ContextCompat.getColor(App.getAppContext(), R.color.thumb_icon_pressed_up);
        pressedDownColor = ContextCompat.getColor(App.getAppContext(), R.color.thumb_icon_pressed_down);
        neutralColor = ContextCompat.getColor(App.getAppContext(), R.color.thumb_icon_neutral);

        xmlRate = parentView.findViewById(R.id.rate);
        xmlThumbUp = parentView.findViewById(R.id.like_img);
        xmlThumbDown = parentView.findViewById(R.id.dislike_img);
        setThumbListeners();
    }

    /**
     * Must be set before the user clicks for the gate to apply; without it every click goes
     * straight to the network check.
     */
    public void setRatingPrecondition(RatingPrecondition precondition) {
        this.ratingPrecondition = precondition;
    }

    /**
     * Checks run in order: precondition, network, then which icon was pressed. Pressing the icon
     * that matches userVoteDirection only shows a toast and sends nothing. For example, with
     * userVoteDirection -1 a tap on like gives 1, is raised to 2 and sent; from 0 a tap sends
     * plain 1 or -1.
     */
    private View.OnClickListener thumbClickListener = view -> {
        Log.d(TAG, "thumbClickLIstener onHover()");

        if ((ratingPrecondition != null) && !ratingPrecondition.isAllowedToRate()) {
            Toast.makeText(FacebookSdk.getApplicationContext(), ratingPrecondition.reasonMessage(),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (!(InternetState.isNetworkAvailable(App.getAppContext()))) {
            Toast.makeText(FacebookSdk.getApplicationContext(), App.getAppContext()
                    .getString(R.string.error_check_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        int newUserSetVote;

        if (view.getId() == R.id.like_img) {
            newUserSetVote = 1;
        } else if (view.getId() == R.id.dislike_img) {
            newUserSetVote = -1;
        } else {
            Log.d(TAG, "ERROR: unknown thumb click  " + view.getId());
            return;
        }

        if (userVoteDirection == newUserSetVote) {
            Toast.makeText(App.getAppContext(), App.getAppContext().getString(R.string.thumbs_already_ranked), Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "RATEEE will update now");
            // Switching directly from dislike to like (or back) sends a doubled vote.
            if (newUserSetVote == 1 && userVoteDirection == -1) {
                // A switch is sent as the full difference between the two directions: going from
                // -1 to +1 is 2, and from +1 to -1 is -2.
                newUserSetVote = 2;
            } else if (newUserSetVote == -1 && userVoteDirection == 1) {
                newUserSetVote = -2;
            }

            // pushThumbRate repeats the network check silently, so the check above is what gives
            // the user a toast.
            pushThumbRate(newUserSetVote);
        }
    };

    /**
     * Disables both icons until the reply, so a second tap cannot start another request meanwhile.
     * On failure the icons are re-enabled and a toast is shown, while the local rate and direction
     * stay as they were.
     */
    private void pushThumbRate(int newVoteValue) {
        Log.d(TAG, "pushThumbRate()");

        if (!(InternetState.isNetworkAvailable(App.getAppContext()))) {
            return;
        }

        setThumbElementsClickEnabled(false);

        BaseRequest request = new BaseRequest(RetrofitSingleton.getServiceInstance());
        request.addQueryVar(BaseRequest.VAR_ITEM_TYPE, itemType);
        request.addQueryVar(BaseRequest.VAR_ITEM_ID, String.valueOf(itemId));
        request.addQueryVar(BaseRequest.VAR_USER_VOTE, String.valueOf(newVoteValue));

        request.execute("pushThumbRate", new BaseRequest.onAPICallCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                Log.d(TAG, "pushThumbRate -> on success");
                objectsThumbRate = result.thumb_rate;
                // Only the sign matters: 2 or 1 gives 1, and -2 or -1 gives -1. The click listener
                // never sends 0, so no other case reaches here.
                userVoteDirection = (newVoteValue > 0) ? 1 : -1;
                activityCallback.update(objectsThumbRate, userVoteDirection);
                setThumbElementsClickEnabled(true);
                showThumbElements();
            }

            @Override
            public void onFailure(ErrorModel error) {
                Log.d(TAG, "onError: " + error.getHumanMessage());
                setThumbElementsClickEnabled(true);
                int errorMessageStringId = error.getHumanMessageId(R.string.api_failed_voting);
                Toast.makeText(App.getAppContext(), App.getAppContext().getString(errorMessageStringId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the current rate for itemType and itemId without sending a vote. It returns silently
     * without network, and a failed request is only logged, which leaves the model's rate shown.
     */
    private void updateThumbRateFromServer() {
        Log.d(TAG, "updateThumbRate(): ");

        if (!(InternetState.isNetworkAvailable(App.getAppContext()))) {
            return;
        }

        BaseRequest request = new BaseRequest(RetrofitSingleton.getServiceInstance());
        request.addQueryVar(BaseRequest.VAR_ITEM_TYPE, itemType);
        request.addQueryVar(BaseRequest.VAR_ITEM_ID, String.valueOf(itemId));
        request.execute("getThumbRate", new BaseRequest.onAPICallCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                Log.d(TAG, "updateThumbRateByServer -> on success: " + result.thumb_rate);
                objectsThumbRate = result.thumb_rate; // update the rating if the server has a newer one.
                activityCallback.update(objectsThumbRate, null); // trigger listener with same updated rate and 'null' (as the user vote was not updated).

                showThumbElements(); // force the UI update.
            }

            @Override
            public void onFailure(ErrorModel error) {
                Log.d(TAG, "updateThumbRateByServer- -> onError: " + error.getHumanMessage());
            }
        });
    }

    private void setThumbListeners() {
        xmlThumbUp.setOnClickListener(thumbClickListener);
        xmlThumbDown.setOnClickListener(thumbClickListener);
    }

    /**
     * Shows the rate label and both thumbs, refreshing their text and tint.
     */
    public void showThumbElements() {
        // The label is made visible even before any rate is known.
        xmlRate.setVisibility(View.VISIBLE);
        xmlRate.setText(getRateFormatted(objectsThumbRate));

        xmlThumbUp.setVisibility(View.VISIBLE);
        xmlThumbDown.setVisibility(View.VISIBLE);

        // Any direction other than -1 or 1, including 0, tints both icons neutral.
        if (userVoteDirection == -1) {
            Log.d(TAG, "set -1 color");
            xmlThumbUp.setColorFilter(neutralColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            xmlThumbDown.setColorFilter(pressedDownColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else if (userVoteDirection == 1) {
            Log.d(TAG, "set +1 color");
            xmlThumbUp.setColorFilter(pressedUpColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            xmlThumbDown.setColorFilter(neutralColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            Log.d(TAG, "set neutral colors");
            xmlThumbUp.setColorFilter(neutralColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            xmlThumbDown.setColorFilter(neutralColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Turned off while a vote request is in flight and turned back on in both of its reply
     * handlers.
     */
    private void setThumbElementsClickEnabled(boolean enable) {
        xmlThumbUp.setEnabled(enable);
        xmlThumbDown.setEnabled(enable);
    }

    /***************************************************************************************************
     * Supply your votable object here. After that the rating will be activated.
     **************************************************************************************************/
    public void setVotableObject(PoiModel2 object) {
        // The model's rate and vote are stored first so the UI can be drawn at once. The server
        // request afterwards may overwrite the rate when it answers.
        objectsThumbRate = object.getThumbRate();
        userVoteDirection = object.getUserThumbVote();
        itemType = "poi";
        itemId = object.getId();
        updateThumbRateFromServer(); // get the rating of server. This is not necessary for initial-rendering as objectsThumbRate was already set, but in case a new rating was received in the meantime.
    }

    /***************************************************************************************************
     * Supply your votable object here. After that the rating will be activated.
     **************************************************************************************************/
    public void setVotableObject(RouteModel object) {
        // Same as the POI overload, but sends the item type "route".
        objectsThumbRate = object.getThumbRate();
        userVoteDirection = object.getUserThumbVote();
        itemType = "route";
        itemId = object.getId();
        updateThumbRateFromServer(); // get the rating of server. This is not necessary for initial-rendering as objectsThumbRate was already set, but in case a new rating was received in the meantime.
    }

    /***************************************************************************************************
     * With this listener you can react when the user has voted and thus update any underlying elements.
     **************************************************************************************************/
    public void setCallbackListener(ThumbRatingUpdateListener activityCallback) {
        this.activityCallback = activityCallback;
    }

    /**
     * Null becomes "0" and any other value becomes its plain decimal text, for example 12 gives
     * "12" and -3 gives "-3".
     */
    private String getRateFormatted(Integer rate) {
        Log.d(TAG, "getRateFormatted: " + rate);
        if (rate == null) rate = 0;
        return String.valueOf(rate);
    }


    // The callback interface which the parent class must implement.
    public interface ThumbRatingUpdateListener {
        // called when a new rating was received.
        void update(int thumb_rate, Integer user_vote_direction);
    }

}
