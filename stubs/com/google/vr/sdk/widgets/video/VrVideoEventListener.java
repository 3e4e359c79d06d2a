// Stand-in for the Google VR SDK video event listener (SDK not served here).
package com.google.vr.sdk.widgets.video;

public abstract class VrVideoEventListener {
    public void onLoadSuccess() {}
    public void onLoadError(String errorMessage) {}
    public void onCompletion() {}
}
