// Stand-in for the Google VR SDK VrPanoramaView (a GL renderer, not served here): a plain ImageView showing the panorama bitmap flat.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Arrays;

public class VrPanoramaView extends ImageView {
    private VrPanoramaEventListener eventListener;

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }

    public VrPanoramaView(Context context) { this(context, null); }

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOnClickListener(v -> { if (eventListener != null) eventListener.onClick(); });
    }

    public void loadImageFromBitmap(Bitmap bitmap, Options options) { setImageBitmap(bitmap); }

    public void setEventListener(VrPanoramaEventListener eventListener) { this.eventListener = eventListener; }

    /** The SDK's rendering lifecycle; the flat stand-in has no renderer, so these do nothing. */
    public void pauseRendering() {}

    public void resumeRendering() {}

    public void shutdown() {}

    /** Fills yaw and pitch in degrees; the flat stand-in never turns, so both are 0. */
    public void getHeadRotation(float[] yawAndPitch) { Arrays.fill(yawAndPitch, 0f); }
}
