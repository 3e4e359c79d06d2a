/*
 * Shows the nearest points of interest as markers drawn over a live camera preview, oriented by
 * the rotation vector sensor. On the first location fix it sorts POIs by distance, keeps up to
 * MAX_OBJECTS as VirtualData, builds an AROverlayView over them and stops listening for locations.
 * Each sensor event multiplies the camera's projection matrix by the device rotation and passes
 * the result to the overlay. Hover callbacks from the overlay fade an info card in and out through
 * delayed runnables that share index and activeId. Tapping the card checks whether the POI is
 * unlocked, then opens its detail screen or a locked-routes dialog.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiListModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewDetailActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.LockedRoutesDialog;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.ItemUnlockedDeterminer;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ARLocationMarkersActivity extends BaseActivity implements SensorEventListener, AROverlayView.OnMarkerHoverListener {

    private static final String TAG = ARLocationMarkersActivity.class.getSimpleName();

    private static final int REQUEST_CAMERA_PERMISSIONS_CODE = 11;
    private static final int MAX_OBJECTS = 20;

    private Camera camera;
    private ARCamera arCamera;
    private AROverlayView arOverlayView;

    private SurfaceView surfaceView;
    private FrameLayout cameraContainerLayout;
    private SensorManager sensorManager;

    private Location userLocation = new Location("CurrentPos");
    private List<VirtualData> dataList;

    @Override
    protected boolean usesGPS() {
        return true;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.ar_act);

        // Both the camera and the magnetic field sensor are required, and the screen closes
        // without setting anything up if either one is missing.
        if(!Utils.checkCameraSensor(this, true) || !Utils.checkMagneticfieldSensor(this, true)) {
            finish();
            onBackPressed();
            return;
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        cameraContainerLayout = findViewById(R.id.camera_container_layout);
        surfaceView = findViewById(R.id.surface_view);

        // Screen centre in pixels, for example 540 × 960 on a 1080 × 1920 display; it is given to
        // the overlay.
        int widthCenter = getResources().getDisplayMetrics().widthPixels / 2;
        int heightCenter = getResources().getDisplayMetrics().heightPixels / 2;

        cardView = findViewById(R.id.card);
        cardView.setOnClickListener(e -> showPoiDetailActivity());
        // The card stays VISIBLE but fully transparent, because showing and hiding is done by
        // animating alpha, not by changing visibility.
        cardView.setVisibility(View.VISIBLE);
        cardView.setAlpha(0);

        objName = cardView.findViewById(R.id.poi_name);
        category = cardView.findViewById(R.id.poi_category);
        objDistance = cardView.findViewById(R.id.distance_to_user);
        obj_img = cardView.findViewById(R.id.poi_img);

        addLocationListener(new LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "onLocationChanged()");
                userLocation = location;
                PoiListModel poiListModel = new PoiListModel();
                poiListModel.updateDistances(location);
                poiListModel.sortByDistanceToUser();

                dataList = new ArrayList<>();
                int addCount = 0;
                for(PoiModel2 poiModel2 : poiListModel.getPoiList()){
                    // With the post-increment the check sees 0 to 19 for the first twenty POIs and
                    // 20 on the twenty-first, so at most twenty of the nearest are kept.
                    if(addCount++ >= MAX_OBJECTS) break;
                    // A POI without thumbnail media gets an empty URL, and makeVisible shows the
                    // no_photo drawable when Utils.isEmpty reports the URL empty.
                    String thumbImgUrl = (poiModel2.getThumbMedia() == null) ? "" : poiModel2.getThumbMedia().getAnyUrl();
                    // The distance is truncated by intValue, so 152.8 becomes 152.
                    VirtualData virtualObject = new VirtualData(poiModel2.getId(), poiModel2.getName(), thumbImgUrl, poiModel2.getLocation(), poiModel2.getDistanceToUser().intValue());
                    dataList.add(virtualObject);
                }

                arOverlayView = new AROverlayView(getApplicationContext(),widthCenter,heightCenter, dataList, userLocation);
                arOverlayView.setOnMarkerHoverListener(ARLocationMarkersActivity.this);
                initAROverlayView();

                // The listener removes itself after the first fix, so the marker list and the
                // overlay are built only once.
                removeLocationListener(this);
            }

            @Override
            public void onPermissionsRefused() {
                Log.d(TAG, "onPermissionsRefused()");
                Toast.makeText(getApplicationContext(), getString(R.string.error_gps_not_accessible), Toast.LENGTH_LONG).show();
                ARLocationMarkersActivity.this.finish();
            }
        });
        requestLocationUpdates(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When permission is already granted, or the API level is below M, the camera view is set
        // up straight away; otherwise a permission request with code 11 is issued.
        requestCameraPermission();
        registerSensors();
        // The overlay exists only after the first location fix, so on later resumes it is attached
        // again on top of the camera views added above.
        if(arOverlayView !=null) {
            initAROverlayView();
        }
        // Two hide requests are posted, at 0.5 s and at 3 s, so the card ends up hidden after
        // resuming.
        cardView.postDelayed(makeInvisible, 500);
        cardView.postDelayed(makeInvisible, 3 * 1000);
    }

    @Override
    public void onPause() {
        // Frees the camera and stops sensor updates, undoing what onResume set up.
        super.onPause();
        releaseCamera();
        sensorManager.unregisterListener(this);
    }

    /**
     * index is the hovered marker's position in dataList, and activeId is that marker's POI id, or
     * -1 while nothing is hovered.
     */
    private int index = 0;
    private int activeId = -1;
    private int changeDelay = 0;
    private static final int CARD_HIDE_DELAY = 500;
    private static final int CARD_CHANGE_DELAY = 300;
    @Override
    public void onHover(int indexInList) {
        // Indexes outside dataList are ignored.
        if(dataList.size() > indexInList) {
            index = indexInList;
            // Moving from one marker straight to another waits CARD_CHANGE_DELAY (300 ms) before
            // showing the card, while the first hover shows it at once.
            if (activeId != -1) {
                changeDelay = CARD_CHANGE_DELAY;
            } else {
                changeDelay = 0;
            }
            activeId = dataList.get(indexInList).getId();
            Log.d(TAG, "showCardEvent() show " + activeId);
            cardView.postDelayed(makeVisible, changeDelay);
        }
    }

    @Override
    public void onHoverLost() {
        // Clearing activeId makes any makeVisible still queued do nothing, and it also disables
        // card taps.
        activeId = -1;
        Log.d(TAG, "showCardEvent() hide");
        cardView.postDelayed(makeInvisible, CARD_HIDE_DELAY);
        cardView.postDelayed(makeInvisible, 3 * 1000);
    }

    private Runnable makeVisible = new Runnable() {
        @Override
        public void run() {
            // The hover may have been lost between posting and running this.
            if (activeId == -1) return;
            Log.d(TAG, "makeVisible: " + activeId);
            objName.setText(Html.fromHtml(dataList.get(index).getName()));
            objDistance.setText(Utils.formatDistance(dataList.get(index).getDistance()));
            if(!Utils.isEmpty(dataList.get(index).getThumbAnyUrl())) {
                Glide.with(getApplicationContext()).load(dataList.get(index).getThumbAnyUrl()).into(obj_img);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.no_photo).into(obj_img);
            }
            // Pending show and hide runnables are cancelled so that an earlier queued hide cannot
            // fade the card back out right after it appears.
            cardView.removeCallbacks(makeVisible);
            cardView.removeCallbacks(makeInvisible);
            cardView.animate().alpha(1);
        }
    };

    private Runnable makeInvisible = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "View.INVISIBLE");
            // Pending runnables are cancelled here as well, so whichever of the queued hides runs
            // first settles the state.
            cardView.removeCallbacks(makeVisible);
            cardView.removeCallbacks(makeInvisible);
            cardView.animate().alpha(0);
        }
    };

    private TextView objName;
    private TextView category;
    private TextView objDistance;
    private TextView unit;
    private ImageView obj_img;
    private CardView cardView;
    public void requestCameraPermission(){
        // Camera permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSIONS_CODE);
        } else {
            initARCameraView();
        }
    }

    public void initAROverlayView(){
        Log.d(TAG, "initiate()");
        // A View can have only one parent, so the overlay is detached from its current parent
        // before it is added again on each resume.
        if(arOverlayView.getParent() != null) {
            ((ViewGroup) arOverlayView.getParent()).removeView(arOverlayView);
        }
        cameraContainerLayout.addView(arOverlayView);
    }

    public void initARCameraView(){
        // The surface view is re-added first, so the camera view added after it sits above it in
        // the container.
        reloadSurfaceView();
        // The ARCamera is created once and then re-attached on each later call.
        if(arCamera == null) {
            arCamera = new ARCamera(this, surfaceView);
        }
        if(arCamera.getParent() != null){
            ((ViewGroup)arCamera.getParent()).removeView(arCamera);
        }
        cameraContainerLayout.addView(arCamera);
        arCamera.setKeepScreenOn(true);
        initCamera();
    }

    private void initCamera(){
        // The camera is opened only when the device reports at least one camera, and a
        // RuntimeException from opening or starting it only shows a message.
        if(Camera.getNumberOfCameras() > 0) { //has camera
            try {
                camera = Camera.open();
                camera.startPreview();
                arCamera.setCamera(camera);
            } catch (RuntimeException ex){
                Toast.makeText(this, "Camera not found", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void reloadSurfaceView(){
        if(surfaceView.getParent() != null){
            ((ViewGroup)surfaceView.getParent()).removeView(surfaceView);
        }
        cameraContainerLayout.addView(surfaceView);
    }

    private void releaseCamera() {
        // The preview callback is cleared and the preview stopped before the camera is detached
        // from the ARCamera and released; nulling the field makes a second call do nothing.
        if(camera != null){
            camera.setPreviewCallback(null);
            camera.stopPreview();
            arCamera.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    private void registerSensors() {
        // Only the rotation vector sensor is registered, at the fastest rate.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            if (arOverlayView != null) {
                // Both matrices are 4×4 in 16-element column-major arrays as used by
                // android.opengl.Matrix; the product projection × rotation maps device rotation
                // into screen projection for the overlay.
                float[] rotationMatrix = new float[16];
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                float[] projectionMatrix = new float[16];
                // Without an ARCamera the projection stays a fresh 16-element array.
                if(arCamera != null){
                    projectionMatrix = arCamera.getProjectionMatrix();
                }
                float[] rotatedProjectionMatrix = new float[16];
                Matrix.multiplyMM(rotatedProjectionMatrix, 0, projectionMatrix, 0, rotationMatrix, 0);
                arOverlayView.updateRotatedProjectionMatrix(rotatedProjectionMatrix);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private List<RouteModel> allRoutes;
    private void showPoiDetailActivity() {
        if(activeId != -1) {
            // All routes are loaded once and reused on later taps.
            if(allRoutes == null) {
                allRoutes = new RouteDao().getAll();
            }

            // The determiner reports by callback whether the POI is unlocked; true opens the
            // detail screen, and false shows the dialog listing locked routes.
            new ItemUnlockedDeterminer(this, new UnlockedRoutesRepo(this)).determine(activeId, allRoutes, state -> {
                if(state) {
                    Intent newPoiIntent = PoisnewDetailActivity.newInstance(getApplicationContext(), activeId);
                    startActivity(newPoiIntent);
                }
                else
                    showLockedRoutesDialog(activeId);
            });
        }
    }

    private void showLockedRoutesDialog(int poi_id) {
        DialogFragment dialogFragment = new LockedRoutesDialog();

        Bundle args = new Bundle();
        // The dialog receives the POI id through its arguments under EXTRA_POI_ID.
        args.putInt(LockedRoutesDialog.EXTRA_POI_ID, poi_id);
        dialogFragment.setArguments(args);

        dialogFragment.show(getSupportFragmentManager(), null);
    }
}
