// Stand-in for the Mapbox Maps SDK LocationComponent: keeps its activation, enabled state and modes in memory; draws nothing.
package com.mapbox.mapboxsdk.location;

import com.mapbox.mapboxsdk.location.modes.CameraMode;

public final class LocationComponent {
    private boolean activated, enabled;
    private int cameraMode = CameraMode.NONE, renderMode;

    /**
     * The options are ignored and nothing is drawn or tracked; the modes are only stored, unlike
     * the SDK.
     */
    public void activateLocationComponent(LocationComponentActivationOptions options) { activated = true; }
    public boolean isLocationComponentActivated() { return activated; }

    public void setLocationComponentEnabled(boolean enabled) {
        if (!activated) throw new IllegalStateException("The LocationComponent has to be activated first");
        this.enabled = enabled;
    }

    public boolean isLocationComponentEnabled() { return enabled; }
    public void setCameraMode(int cameraMode) { this.cameraMode = cameraMode; }
    public int getCameraMode() { return cameraMode; }
    public void setRenderMode(int renderMode) { this.renderMode = renderMode; }
    public int getRenderMode() { return renderMode; }
}
