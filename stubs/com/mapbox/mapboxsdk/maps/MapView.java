// Stand-in for the Mapbox Maps SDK MapView: a plain FrameLayout (no renderer) that hands out one in-memory MapboxMap.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnCameraDidChangeListener> cameraListeners = new ArrayList<>();
    private final MapboxMap map = new MapboxMap(this);
    private boolean destroyed;

    public interface OnCameraDidChangeListener {
        void onCameraDidChange(boolean animated);
    }

    public MapView(Context context) { this(context, null); }
    public MapView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(0xffe8e4d8);
    }

    /** Calls back on the main thread, as the SDK does once the map is loaded. */
    public void getMapAsync(OnMapReadyCallback callback) {
        postIfAlive(() -> callback.onMapReady(map));
    }

    void postIfAlive(Runnable runnable) {
        handler.post(() -> { if (!destroyed) runnable.run(); });
    }

    public void addOnCameraDidChangeListener(OnCameraDidChangeListener listener) { cameraListeners.add(listener); }

    /** Camera changes are reported after the move, on the main thread, like a rendered frame. */
    void onCameraChanged(boolean animated) {
        postIfAlive(() -> { for (OnCameraDidChangeListener l : new ArrayList<>(cameraListeners)) l.onCameraDidChange(animated); });
    }

    /**
     * These lifecycle calls do nothing here; the SDK needs them to start, pause and free its
     * renderer.
     */
    public void onCreate(Bundle savedInstanceState) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onLowMemory() {}
    public void onSaveInstanceState(Bundle outState) {}

    public void onDestroy() {
        destroyed = true;
        cameraListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
