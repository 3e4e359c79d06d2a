// Stand-in for the Google VR SDK panorama event listener (SDK not served here).
package com.google.vr.sdk.widgets.pano;

public abstract class VrPanoramaEventListener {
    public void onClick() {}
}
