/*
 * Shows one 360-degree photo, chosen by a media id, in a VrPanoramaView. newInstance puts the id
 * in the arguments. onCreateView looks it up with MediaModel.byId, inflates the view and calls
 * loadPhotoSphere, which has BitmapPreparator fetch the image and load it into the view as a
 * single mono panorama. A missing connection opens a dialog whose retry runs loadPhotoSphere
 * again. onResume, onPause and onDestroyView drive the view's rendering. The sensor callback
 * combines accelerometer and magnetometer readings into an orientation that it logs, then reads
 * the view's head rotation.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.vr.sdk.widgets.pano.VrPanoramaEventListener;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.BitmapPreparator;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.NoInternetDialog;

import java.util.Objects;

public class MediaFoto360Fragment extends Fragment implements SensorEventListener  {

    private static final String TAG = MediaFoto360Fragment.class.getSimpleName();
    private static final String BUNDLE_MEDIA_ID = "mediaId";
    private MediaModel mediaModel;
    private VrPanoramaView mVRPanoramaView;
    private int mediaId;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    /**
     * Last readings from each sensor; the two flags below record whether each has reported at
     * least once.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    private float[] mR = new float[9];
    /**
     * Filled by SensorManager.getOrientation with azimuth, pitch and roll in radians.
     */
    private float[] mOrientation = new float[3];
    private float[] mHeadRotation = new float[2];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreateView()");
        // Becomes -1 when the argument is absent, for example when the fragment was not made
        // through newInstance.
        mediaId = getArguments().getInt(BUNDLE_MEDIA_ID, -1);
        Log.d(TAG, "Loading object id: " + mediaId);

        mediaModel = MediaModel.byId(mediaId);
        // With no model it returns no view, so mVRPanoramaView stays null; that is why the
        // lifecycle methods below check for null.
        if (mediaModel == null) {
            Log.e(TAG, "360 media not found, id=" + mediaId);
            Toast.makeText(getContext(), R.string.error_object_not_found, Toast.LENGTH_LONG).show();
            return null;
        }

        View view = inflater.inflate(R.layout.test_360foto, container, false);

        //INIT VIEW
        mVRPanoramaView = view.findViewById(R.id.vrPanoramaView);

        loadPhotoSphere();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVRPanoramaView != null) mVRPanoramaView.resumeRendering();
    }

    @Override
    public void onPause() {
        if (mVRPanoramaView != null) mVRPanoramaView.pauseRendering();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Shuts the panorama view down here, before the view hierarchy is torn down.
        if (mVRPanoramaView != null) mVRPanoramaView.shutdown();
        super.onDestroyView();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor == mAccelerometer) {
            // Copies the values out because the event object can be reused once the callback
            // returns.
            System.arraycopy(sensorEvent.values, 0, mLastAccelerometer, 0, sensorEvent.values.length);
            mLastAccelerometerSet = true;
        } else if (sensorEvent.sensor == mMagnetometer) {
            System.arraycopy(sensorEvent.values, 0, mLastMagnetometer, 0, sensorEvent.values.length);
            mLastMagnetometerSet = true;
        }
        // Orientation needs both inputs, so nothing is computed until each sensor has reported at
        // least once.
        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);
            Log.i(TAG, String.format("Orientation: %f, %f, %f",
                    mOrientation[0], mOrientation[1], mOrientation[2]));
        }

        // Runs on every sensor event, whether or not an orientation was computed above.
        mVRPanoramaView.getHeadRotation(mHeadRotation);
        updateReticule();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    private void updateReticule() {
            float normRY = mHeadRotation[0];
            float normRX = mHeadRotation[1];
    }


    private void loadPhotoSphere() {
        Log.d(TAG, "loadPhotoSphere()");
        BitmapPreparator bitmapPreparator = new BitmapPreparator(mediaModel, new BitmapPreparator.OnBitmapPreparedListener() {
            @Override
            public void onPrepared(Bitmap bitmap) {
                // A null bitmap is ignored with no message, and the view stays empty.
                if (bitmap != null) {
                    Log.d(TAG, "onPrepared()");
                    VrPanoramaView.Options options = new VrPanoramaView.Options();
                    // TYPE_MONO treats the bitmap as one panorama image rather than a stereo pair.
                    options.inputType = VrPanoramaView.Options.TYPE_MONO;
                    mVRPanoramaView.loadImageFromBitmap(bitmap, options);

                    // The click listener is attached only after an image has been loaded, and it
                    // only logs.
                    mVRPanoramaView.setEventListener(new VrPanoramaEventListener() {
                        @Override
                        public void onClick() {
                            super.onClick();
                            Log.d(TAG, "onClick()");
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode) {
                Log.e(TAG, "Failed loading media id=" + mediaId + " with errorCode=" + errorCode);
                if (errorCode == MediaModel.ERROR_NO_INTERNET) {
                    // Retry calls loadPhotoSphere again, which creates a new BitmapPreparator; the
                    // other action only shows a toast.
                    NoInternetDialog noInternetDialog = NoInternetDialog.newInstance(R.string.error_no_internet_connection, () -> loadPhotoSphere(),
                            () -> {
                                Toast.makeText(getContext(), R.string.error_no_internet_connection, Toast.LENGTH_LONG).show();
                            });

                    // requireNonNull throws if the fragment is no longer attached to an activity
                    // when the error arrives.
                    noInternetDialog.show(Objects.requireNonNull(getActivity()).getFragmentManager(), "NoInternetDialog");

                } else {
                    Toast.makeText(getContext(), R.string.error_error, Toast.LENGTH_LONG).show();
                }
            }
        });
        bitmapPreparator.prepare();
    }


    /**
     * Preferred way to create the fragment, because onCreateView reads the media id from the
     * arguments set here.
     */
    public static MediaFoto360Fragment newInstance(int mediaId) {
        Log.d(TAG, "newInstance()");
        Bundle args = new Bundle();
        args.putInt(BUNDLE_MEDIA_ID, mediaId);

        MediaFoto360Fragment fragment = new MediaFoto360Fragment();
        fragment.setArguments(args);

        return fragment;
    }
}
