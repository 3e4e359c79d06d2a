/*
 * Attaches an android.hardware.Camera preview to a SurfaceView and keeps a perspective projection
 * matrix matching that preview's field of view. The matrix is first built from the display size,
 * then rebuilt on layout and whenever a camera is set, using the camera's horizontal view angle
 * when it is plausible. The preview starts once both a camera is set and the surface exists,
 * whichever happens second. surfaceChanged picks the supported preview size closest in area to the
 * surface and restarts the preview; surfaceDestroyed stops it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * Shows the camera preview on the given SurfaceView and provides the projection matrix of the
 * preview for placing AR markers.
 */
public class ARCamera extends ViewGroup implements SurfaceHolder.Callback {

    private static final String TAG = "ARCamera";
    /**
     * Near and far clipping planes of the frustum, in the same units as the points later projected
     * with it.
     */
    private static final float Z_NEAR = 0.5f;
    private static final float Z_FAR = 10000f;

    private final Activity activity;
    private final SurfaceHolder surfaceHolder;
    /**
     * Rebuilt in place by frustumM, so an array obtained from getProjectionMatrix sees every later
     * rebuild.
     */
    private final float[] projectionMatrix = new float[16];
    private Camera camera;
    private boolean surfaceReady;
    /** View angle along the long side of the picture, in degrees. */
    private float viewAngle = 60f;

    public ARCamera(Activity activity, SurfaceView surfaceView) {
        super(activity);
        this.activity = activity;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Display pixels give a first matrix before the view has been laid out.
        generateProjectionMatrix(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
    }

    /** Null detaches the current camera. */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera == null) return;
        try {
            float angle = camera.getParameters().getHorizontalViewAngle();
            // Only angles strictly between 10° and 170° replace the current one; other values, or
            // a failing getParameters, keep the previous angle.
            if (angle > 10 && angle < 170) viewAngle = angle;
        } catch (RuntimeException e) {
            Log.e(TAG, "no view angle: " + e.getMessage());
        }
        // Before layout getWidth and getHeight are 0, so this rebuild is skipped and the matrix
        // from the constructor stays.
        generateProjectionMatrix(getWidth(), getHeight());
        if (surfaceReady) startPreview();
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    private void startPreview() {
        try {
            // Stopping first lets the same method restart a preview that is already running, with
            // the current holder and orientation.
            camera.stopPreview();
            camera.setPreviewDisplay(surfaceHolder);
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview failed: " + e.getMessage());
        }
    }

    /** Degrees to turn the back camera's image so it is upright on the current display. */
    private int getDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Leaves info holding the first back-facing camera; if none is back-facing, the last
        // camera examined is used.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) break;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        // A sensor mounted at 90° on an upright display (rotation 0) gives 90; with the display
        // turned 90° it gives (90 − 90 + 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    private void generateProjectionMatrix(int width, int height) {
        // A zero or negative size leaves the matrix unchanged.
        if (width <= 0 || height <= 0) return;
        float ratio = (float) width / height;
        float halfLong = Z_NEAR * (float) Math.tan(Math.toRadians(viewAngle / 2));
        // The view angle spans the long side. For 1080×1920 at 60°, halfLong = 0.5 × tan 30° ≈
        // 0.2887, so top = 0.2887 and right = 0.2887 × 0.5625 ≈ 0.1624.
        float right = width >= height ? halfLong : halfLong * ratio;
        float top = width >= height ? halfLong / ratio : halfLong;
        Matrix.frustumM(projectionMatrix, 0, -right, right, -top, top, Z_NEAR, Z_FAR);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        generateProjectionMatrix(r - l, b - t);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null) return;
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size best = null;
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size s : sizes) {
                    // Compares areas: on a 1080×1920 surface a 1920×1080 size differs by 0 and
                    // wins; on equal differences the earlier size is kept.
                    if (best == null || Math.abs(s.width * s.height - width * height) < Math.abs(best.width * best.height - width * height)) {
                        best = s;
                    }
                }
            }
            if (best != null) {
                // The preview is stopped before its size is changed.
                camera.stopPreview();
                params.setPreviewSize(best.width, best.height);
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "preview size not set: " + e.getMessage());
        }
        // Restarts the preview even if setting the size failed, keeping the camera's previous
        // size.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // While the surface is gone, setCamera stores the camera but does not start the preview.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
