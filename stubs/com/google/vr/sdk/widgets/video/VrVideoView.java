// Stand-in for the Google VR SDK VrVideoView (a GL video renderer, not served here): a plain View that plays nothing;
// a load succeeds unless a local file is missing, and the position is only what seekTo set.
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;

public class VrVideoView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VrVideoEventListener eventListener;
    private long position;

    public static class Options {
        public static final int TYPE_MONO = 1;
        public int inputType = TYPE_MONO;
    }

    public VrVideoView(Context context) { this(context, null); }

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xff000000);
    }

    public void setEventListener(VrVideoEventListener eventListener) { this.eventListener = eventListener; }

    public void loadVideo(Uri uri, Options options) throws IOException {
        if (uri == null) throw new IOException("No video uri");
        boolean missing = "file".equals(uri.getScheme()) && !new File(uri.getPath()).exists();
        handler.post(() -> {
            if (eventListener == null) return;
            if (missing) eventListener.onLoadError("File not found: " + uri);
            else eventListener.onLoadSuccess();
        });
    }

    public void seekTo(long positionMs) { position = positionMs; }
    public long getCurrentPosition() { return position; }
    public void pauseRendering() {}
    public void resumeRendering() {}
    public void shutdown() { handler.removeCallbacksAndMessages(null); }
}
