// Stand-in for the Facebook SDK (not served here): hands the login screen's activity result to the registered callback.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    private Callback callback;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }

    public void registerCallback(Callback callback) { this.callback = callback; }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is ignored here, where the SDK routes a result by its request code.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
