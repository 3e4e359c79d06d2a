// Stand-in for the Facebook Login SDK (not served here): opens a login screen for result (request code 0xface) and,
// on RESULT_OK, signs in the stand-in account of stubs/signin-account.properties.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.Properties;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /**
     * The permissions are ignored, unlike the SDK, which asks the user to grant them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.stub.LOGIN"), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback((resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK) {
                callback.onError(new FacebookException("Login failed, result code " + resultCode));
            } else {
                try {
                    Properties account = FacebookSdk.getStandInAccount();
                    AccessToken token = new AccessToken(account.getProperty("token"));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } catch (FacebookException e) {
                    callback.onError(e);
                }
            }
            return true;
        });
    }

    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
