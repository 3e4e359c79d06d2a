// Stand-in for the Mapbox Maps SDK logger: writes to android.util.Log.
package com.mapbox.mapboxsdk.log;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
