/*
 * Projects each POI onto the screen and draws a dot with its name there, using the user's fixed
 * location and a rotated projection matrix pushed in from outside. Each
 * updateRotatedProjectionMatrix call stores the matrix and forces a redraw. onDraw turns each
 * POI's latitude and longitude into east/north metres from the user, multiplies by the matrix, and
 * maps the result to pixels. The marker nearest the given centre point, within 15% of the smaller
 * view side, is the hovered one, and the listener hears only when that choice changes.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.arLocationMarkers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.opengl.Matrix;
import android.text.Html;
import android.view.View;

import androidx.core.content.ContextCompat;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.List;

/**
 * Draws a marker for each POI where the device looks at it, and reports the marker nearest the
 * screen centre as hovered.
 */
public class AROverlayView extends View {

    public interface OnMarkerHoverListener {
        /**
         * Index into the data list given to the constructor.
         */
        void onHover(int indexInList);
        void onHoverLost();
    }

    /**
     * Mean Earth radius in metres, used to turn angle differences into distances.
     */
    private static final double EARTH_RADIUS = 6371000;

    /**
     * Centre used for hovering, as given by the caller rather than taken from the view's size.
     */
    private final int widthCenter, heightCenter;
    private final List<VirtualData> data;
    private final Location userLocation;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float markerRadius;
    /**
     * Starts all zeros, so every projected w is 0 and nothing is drawn until the first update.
     */
    private float[] rotatedProjectionMatrix = new float[16];
    private OnMarkerHoverListener hoverListener;
    /**
     * −1 means no marker is hovered.
     */
    private int hoveredIndex = -1;

    public AROverlayView(Context context, int widthCenter, int heightCenter, List<VirtualData> data, Location userLocation) {
        super(context);
        this.widthCenter = widthCenter;
        this.heightCenter = heightCenter;
        this.data = data;
        this.userLocation = userLocation;
        float density = context.getResources().getDisplayMetrics().density;
        markerRadius = 16 * density;
        markerPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
        textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    }

    public void setOnMarkerHoverListener(OnMarkerHoverListener listener) {
        hoverListener = listener;
    }

    public void updateRotatedProjectionMatrix(float[] rotatedProjectionMatrix) {
        this.rotatedProjectionMatrix = rotatedProjectionMatrix;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int nearest = -1;
        // A marker counts as hovered only within this pixel distance, e.g. 1080 × 0.15 = 162 px on
        // a 1080-wide portrait view.
        double nearestDist = Math.min(getWidth(), getHeight()) * 0.15;
        float[] camera = new float[4];
        for (int i = 0; i < data.size(); i++) {
            Location target = data.get(i).getLocation();
            if (target == null) continue;
            // Local east/north offsets in metres from the user to the POI, at the user's height.
            double lat0 = Math.toRadians(userLocation.getLatitude());
            // Flat-earth approximation around the user: at latitude 60°, 0.001° of longitude ≈
            // 1.745e-5 rad × 0.5 × 6371000 ≈ 55.6 m east, while 0.001° of latitude ≈ 111.2 m
            // north.
            double east = Math.toRadians(target.getLongitude() - userLocation.getLongitude()) * Math.cos(lat0) * EARTH_RADIUS;
            double north = Math.toRadians(target.getLatitude() - userLocation.getLatitude()) * EARTH_RADIUS;
            // Height is 0 and w is 1, so the matrix treats the point as a position.
            float[] enu = {(float) east, (float) north, 0f, 1f};
            Matrix.multiplyMV(camera, 0, rotatedProjectionMatrix, 0, enu, 0);
            // Only points in front of the camera (positive w) are drawn.
            if (camera[3] <= 0) continue;
            // Divides by w to get coordinates in −1..1 and scales them to pixels; y is flipped
            // because screen y grows downward, so x/w = 0 lands at the middle of the width.
            float x = (1 + camera[0] / camera[3]) / 2 * getWidth();
            float y = (1 - camera[1] / camera[3]) / 2 * getHeight();
            canvas.drawCircle(x, y, markerRadius, markerPaint);
            canvas.drawText(Html.fromHtml(data.get(i).getName()).toString(), x, y - markerRadius * 1.5f, textPaint);
            double d = Math.hypot(x - widthCenter, y - heightCenter);
            // Strictly smaller, so on a tie the earlier POI stays the hovered one.
            if (d < nearestDist) {
                nearestDist = d;
                nearest = i;
            }
        }
        // Fires only on a change, e.g. from POI 2 to nothing, and not on every frame.
        if (nearest != hoveredIndex && hoverListener != null) {
            if (nearest >= 0) hoverListener.onHover(nearest);
            else hoverListener.onHoverLost();
        }
        hoveredIndex = nearest;
    }
}
