/*
 * Shows a quiz task on a map and completes the task when the user's location comes within the
 * destination radius. onCreateView loads the question by the id in the fragment arguments.
 * onMapReady then draws the optional question balloon, the destination marker with its perimeter,
 * and the encoded track. It then registers locListener with the host QuizActivity, gives the
 * activity a foreground notification and asks it to start location updates. Each location fix is
 * measured against the destination. Reaching it unregisters the listener and shows the
 * correct-answer dialog, whose OK button moves the quiz on, and onDestroy removes the listener
 * again in case the destination was never reached.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.fragments;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;

import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.quiz.QuizActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.GameQuestionDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.GameCorrectAnswerDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.MapsHelper;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.LocationUpdatesService;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.PrettyDistance;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.List;

public class TaskMapFragment extends BaseMapFragment {

    private final static String TAG = "TaskMapFragment";
    private GameQuestionModel questionData;
    /**
     * Set after the first location fix, so the camera is fitted to the user and the markers once
     * rather than on every update.
     */
    private boolean isFittedWithUser = false;
    /**
     * Host activity captured in onCreateView; the location callback, setLocationListener and
     * onDestroy all use it without checking for null.
     */
    private QuizActivity mActivity;
    private CardView commentBlockView;
    private TextView commentTextView;
    private ImageView commentCollapseIcon;
    /**
     * True while the question text is visible; toggleCommentBaloon flips it after changing the
     * views.
     */
    private boolean isCommentExpanded;
    /**
     * Copied from the question in onMapReady; when true, every fix outside the radius shows the
     * remaining distance as an alert.
     */
    private boolean showLeftDistance;

    /**
     * Registered in setLocationListener and removed either on arrival or in onDestroy.
     */
    private BaseActivity.LocationCallback locListener = new BaseActivity.LocationCallback() {
        @Override
        public void onLocationChanged(Location location) {
            // Distance from the fix to the destination, compared with the radius in the same
            // units. For example, with radius 50 a distance of 30 completes the task, while 120
            // only shows the remaining distance if that option is on.
            double left = questionData.getRouteDestinationLatLng().distanceTo(MapsHelper.locationToLatLng(location));
            if (left <= questionData.getRouteDestinationRadius()) {

                // The listener unregisters itself before the dialog opens, so later fixes cannot
                // show the dialog a second time.
                mActivity.removeLocationListener(this);
                showCorrectAnswerDialog();

            } else if (showLeftDistance) {
                showAlert(getString(R.string.game_map_left_distance) + ": " + PrettyDistance.getString(left, 2, true));
            }

            // Run this code only once - fit user-location and destination marker to screen.
            if (!isFittedWithUser) {
                fitUserLocationAndDisplayedMarkersToScreen(location);
                isFittedWithUser = true;
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView()");
        View v = inflater.inflate(R.layout.new_map, container, false);
        mActivity = (QuizActivity) getActivity();

        // With no arguments or no host activity the task cannot be shown, so the quiz skips to the
        // next question whenever an activity is available to do it.
        if (!loadData() || mActivity == null) {
            Log.e(TAG, "Could not load data");
            if (mActivity != null) mActivity.goNext();
        }

        return v;
    }


    /**
     * Flips the question text between shown and hidden and sets the arrow icon to match; it needs
     * the three views found by loadQuestionTextBaloon.
     */
    private void toggleCommentBaloon() {
        if (!isCommentExpanded) {
            commentTextView.setVisibility(View.VISIBLE);
            commentCollapseIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        } else {
            commentTextView.setVisibility(View.GONE);
            commentCollapseIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
        }
        isCommentExpanded = !isCommentExpanded;
    }


    /**
     * Load fragment arguments
     *
     * @return true if arguments exist, false otherwise
     */
    private boolean loadData() {
        Bundle b = getArguments();

        if (b != null) {
            // getInt yields 0 when the key is absent; whatever the dao returns for the id is kept,
            // and onMapReady stops early if it is null.
            int questionId = b.getInt(GameQuestionModel.QUESTION_ID);
            questionData = new GameQuestionDao().get(questionId);
            return true;
        }

        return false;
    }

    @Override
    public void onMapReady(final MapboxMap _mapboxMap) {
        Log.d(TAG, "onMapReady()");
        super.onMapReady(_mapboxMap);

        // Without a question nothing is drawn and no location listener is registered.
        if (questionData == null) {
            Log.e(TAG, "(questionData == null)");
            return;
        }

        setDisplayCenterMeButton(true);
        loadQuestionTextBaloon();
        showLeftDistance = questionData.getShowLeftTaskDistance().booleanValue();
        if (questionData.getShowTaskMarker()) {
            addDestinationMarker();
        }
        if (questionData.getShowTaskTrack()) {
            addTrackToDestination();
        }

        // Location tracking starts only after the balloon, marker and track are on the map.
        setLocationListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
        // Covers the case where the destination was never reached and the listener is still
        // registered with the activity.
        mActivity.removeLocationListener(locListener);
    }


    private void setLocationListener() {
        Log.d(TAG, "setLocationListener()");

        // The activity gets the listener and the background notification before updates are
        // requested.
        mActivity.addLocationListener(locListener);
        mActivity.setLocationNotification(getNotification());
        mActivity.requestLocationUpdates(true);
    }


    /**
     * Get notification which must be dispayed if app is in background.
     *
     * @return the notification object
     */
    private Notification getNotification() {

        // The PendingIntent to launch stop location updates function.
        Intent stopIntent = new Intent(getContext(), LocationUpdatesService.class);
        // Marks the service start as coming from the notification's stop action.
        stopIntent.putExtra(LocationUpdatesService.EXTRA_STARTED_FROM_NOTIFICATION, true);
        // Android 12 (S) and later require an explicit mutability flag. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing PendingIntent with the same request code 0.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent stopLocationUpdatesPendingIntent = PendingIntent.getService(getContext(), 0, stopIntent, flag);

        // The PendingIntent to launch main activity.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;

        // Opens QuizActivity; the flags above make this PendingIntent immutable on API 23 and
        // later and leave it unflagged below that.
        Intent activityIntent = new Intent(getContext(), QuizActivity.class);
        PendingIntent intent = PendingIntent.getActivity(getContext(), 0, activityIntent, flags);

        // The same intent serves both the "open" action and a tap on the notification. On API 26
        // and later, the channel id given here is replaced by the service's channel below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "GameLocations")
                .addAction(R.drawable.ic_add_black_24dp, getString(R.string.route_foreground_open), intent)
                .addAction(R.drawable.ic_delete_black_24dp, getString(R.string.route_stop), stopLocationUpdatesPendingIntent)
                .setContentIntent(intent)
                .setContentText(questionData.getTextForUI())
                .setContentTitle(((QuizActivity) getActivity()).gameData.getNameForUI())
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(((QuizActivity) getActivity()).gameData.getNameForUI())
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(LocationUpdatesService.CHANNEL_ID);
        }

        return builder.build();
    }


    protected void showCorrectAnswerDialog() {
        GameCorrectAnswerDialog dialog;

        dialog = GameCorrectAnswerDialog
                .newInstance(questionData);

        // The activity is looked up again at click time and null-checked, because the fragment may
        // be detached while the dialog is open.
        dialog.setOnOkClickListener(() -> {
            QuizActivity activity = (QuizActivity) getActivity();
            if (activity != null) activity.goNext();
        });

        dialog.show(getActivity());
    }

    /**
     * Add route track to map
     */
    private void addTrackToDestination() {
        Log.d(TAG, "addTrackToDestination() " + questionData.getTrack());
        // The track is an encoded polyline decoded with precision 5, that is, coordinates scaled
        // by 100000.
        List<LatLng> points = MapsHelper.pointsToLatLngs(PolylineUtils.decode(questionData.getTrack(), 5));

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(points);
        polylineOptions.color(getResources().getColor(R.color.map_polyline));
        polylineOptions.width(10);

        mapboxMap.addPolyline(polylineOptions);
    }

    private void addDestinationMarker() {
        Log.d(TAG, "addDestinationMarker()");

        LatLng destination = questionData.getRouteDestinationLatLng();
        Log.d(TAG, "destination: " + destination.toString() + " \n radius  " + questionData.getRouteDestinationRadius());

        mapboxMap.addMarker(new MarkerOptions().position(destination));
        // The radius is divided by 1000 before it goes to generatePerimeter; for example, 150
        // becomes 0.15.
        mapboxMap.addPolygon(generatePerimeter(destination, (float) questionData.getRouteDestinationRadius() / 1000));

        // Fits the map without a user location, since none may be known yet; the first location
        // fix fits again, this time including the user.
        fitUserLocationAndDisplayedMarkersToScreen(null);

    }

    private void loadQuestionTextBaloon() {
        // The balloon is only set up for non-empty text and an existing view; otherwise the
        // comment view fields stay null.
        if (!Utils.isEmpty(questionData.getText()) && getView() != null) {
            commentBlockView = getView().findViewById(R.id.taskCommentBlock);
            commentTextView = getView().findViewById(R.id.taskQuestionText);
            commentCollapseIcon = getView().findViewById(R.id.taskCollapseArrow);
            commentBlockView.setVisibility(View.VISIBLE);
            commentTextView.setText(questionData.getTextForUI());
            // Reset to false so that the toggle which follows opens the balloon: the text starts
            // visible, with the down arrow.
            isCommentExpanded = false;
            toggleCommentBaloon();
            commentBlockView.setOnClickListener(view -> toggleCommentBaloon());
        }
    }

    /**
     * Instantiates map fragment with arguments.
     *
     * @param questionId  id of question
     * @return instance of map fragment
     */
    public static TaskMapFragment newInstance(final int questionId) {
        // The id goes into the arguments bundle that loadData reads back in onCreateView.
        Log.d(TAG, "newInstance() " + "questionId: " + questionId);
        final Bundle args = new Bundle();
        args.putInt(GameQuestionModel.QUESTION_ID, questionId);

        final TaskMapFragment f = new TaskMapFragment();
        f.setArguments(args);

        return f;
    }
}
