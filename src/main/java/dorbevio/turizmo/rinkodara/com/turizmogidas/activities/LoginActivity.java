/*
 * Runs one sign-in or sign-out and then closes itself, chosen by the "logout" and "type" intent
 * extras read in onCreate. Logging out drops the Facebook token when the saved login type is
 * facebook, logs out the app user and finishes. Facebook login registers a callback, asks the
 * Graph API for id, name and email, then calls createSessionInBackendServer; Google login starts
 * the sign-in intent, and onActivityResult sends its result to requestGoogleToken, which calls the
 * same method. That method asks the backend for a session, saves the profile on success, sets the
 * activity result and finishes.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Values expected in the "type" extra; any other value, including the default -1, starts no
     * login.
     */
    public static final int TYPE_FB = 1;
    public static final int TYPE_GOOGLE = 2;

    /**
     * Passed to startActivityForResult and matched again in onActivityResult to send the Google
     * result to requestGoogleToken.
     */
    private static final int GOOGLE_RC_SIGN_IN = 456; //request code for google
    private static final int FB_REQUEST_CODE = 64206; // request code of the facebook login result

    /**
     * Read from the "logout" extra in onCreate and checked again in logoutFromGoogleIfNeeded.
     */
    private boolean logout = false; //if set- user will be logout from all providers
    /**
     * No code in this class changes it from 0, so logoutFromGoogleIfNeeded signs out the Google
     * client each time initGoogle runs.
     */
    private int userId = 0; // google logout works different- we want sometimes to not logout from google. See logoutFromGoogleIfNeeded()

    //GOOGLE
    private GoogleSignInClient mGoogleSignInClient;
    private int screen = -1;

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean debug = false;
        Log.d(TAG, "onCreate(). isDebug: " + debug);
        super.onCreate(savedInstanceState);

        Context ctx = getApplicationContext();
        logout = getIntent().getBooleanExtra("logout", false);
        screen = getIntent().getIntExtra("screen", -1);
        int type = getIntent().getIntExtra("type", -1);

        if (logout) {
            //Logout from all providers
            if (UserPreferencesManager.getInstance(ctx).getPrefValue("LOGIN_TYPE").equals("facebook")) {
                // The null check means LoginManager is only asked to log out when a Facebook token
                // is present.
                if (AccessToken.getCurrentAccessToken() != null) LoginManager.getInstance().logOut();
            }
            // Google is not signed out on this path; the client is signed out when the next Google
            // login builds it in initGoogle.
            App.user.logOut();
            Toast.makeText(getApplicationContext(), R.string.registration_logout_succesfull, Toast.LENGTH_SHORT).show();
            finish();

        } else {
            //Login to the requested provider
            switch (type) {
                case TYPE_FB:
                    loginFacebook();
                    break;

                case TYPE_GOOGLE:
                    loginGoogle();
                    break;
            }
        }
    }

    //FACEBOOK START ----------------------------------------------------------------------------------------------------------->
    private void loginFacebook() {
        // Nothing is started when initFacebook returns false, because that path has already shown
        // a toast and closed the activity.
        if (initFacebook()) {
            LoginManager.getInstance().logInWithReadPermissions(this, null); //add null to trigger fb login activity
        }
    }

    /*
          <string name="facebook_app_id">123456789123456789</string> get from facebook after creating app
          <string name="fb_login_protocol_scheme">fb123456789123456789</string> add fb prepix to fb app id
     */
    private boolean initFacebook() {
        // Both resources must be non-empty. When either is empty, it returns false after showing
        // an error and closing. Otherwise it creates FBcallbackManager and registers
        // FBrequestCallback with the LoginManager singleton, which must happen before the Facebook
        // result reaches onActivityResult.
        String facebook_app_id = getString(R.string.facebook_app_id);
        String facebook_scheme = getString(R.string.fb_login_protocol_scheme);

        if (facebook_app_id.isEmpty() || facebook_scheme.isEmpty()) {
            Log.e(TAG, "facebook_app_id or fb_login_protocol_scheme not specified for [ciulbaulba] flavor. Obtain it through https://developers.facebook.com/apps/");
            terminateEithErrorToast();
            return false;
        }

        FBcallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(FBcallbackManager, FBrequestCallback);
        return true;
    }

    /**
     * Shows the "login not set" toast, then finishes and calls onBackPressed.
     */
    private void terminateEithErrorToast() {
        Toast.makeText(this, R.string.error_login_not_set, Toast.LENGTH_SHORT).show();
        finish();
        onBackPressed();
    }

    /**
     * Stays null until initFacebook runs; onActivityResult forwards the Facebook result to it, and
     * that in turn calls FBrequestCallback.
     */
    private CallbackManager FBcallbackManager;
    /**
     * On success it chains an asynchronous Graph "me" request into createSessionInBackendServer.
     * On cancel or error it clears the current token so the next attempt starts without it, then
     * finishes without setting a result.
     */
    private FacebookCallback<LoginResult> FBrequestCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d(TAG, "FB onSuccess()");

            // The lambda runs when the Graph response arrives, with the user fields as a JSON
            // object.
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    (user, response) -> {
                        try {
                            Log.d(TAG, "FacebookCallback: user: " + user);
                            // getString throws JSONException when id or name is absent, so no
                            // session is created and only a log line is left; optString yields an
                            // empty string for a missing email.
                            String id = user.getString("id");
                            String name = user.getString("name");
                            String email = user.optString("email");
                            // Builds the profile picture address from the Facebook user id and
                            // asks for the large size.
                            String url = "https://graph.facebook.com/" + id + "/picture?type=large";
                            createSessionInBackendServer("facebook", url,
                                    name,
                                    email,
                                    loginResult.getAccessToken().getToken(),
                                    id);

                        } catch (JSONException e) {
                            Log.d(TAG, "Exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                    });

            // The "fields" parameter limits the Graph reply to id, name and email, the only keys
            // read in the callback above.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, name, email");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "FB onCancel()");
            // Clearing the token keeps a cancelled login from leaving a half-set session in the
            // Facebook SDK.
            AccessToken.setCurrentAccessToken(null);
            finish();
        }

        @Override
        public void onError(FacebookException exception) {
            Log.d(TAG, "FB onError()");
            exception.printStackTrace();
            AccessToken.setCurrentAccessToken(null);
            Toast.makeText(getApplicationContext(), R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();
            finish();
        }
    };
    //FACEBOOK END -----------------------------------------------------------------------------------------------------------<


    //GOOGLE START ----------------------------------------------------------------------------------------------------------->
    private void loginGoogle() {
        // initGoogle always returns true, so the sign-in intent is always launched.
        if (initGoogle()) {
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), GOOGLE_RC_SIGN_IN);
        }
    }

    /*
        firebase > project settings > "Your Android apps" -> download google-services.json to your project
        Google API Console > credentials > Web application
        Add resulting ID like:
                        <resources>
                            <string name="default_web_client_id">xxx-xxx.apps.googleusercontent.com</string>
                        </resources>

        Add SHA1 code (according to debug or release mode) to Firebase console > "Your Android apps" >
        Get SHA1 from Android studio =>  Gradle tasks => signingReport
     */
    private boolean initGoogle() {
        // Configure sign-in to request the user's ID, email address, and basic profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com") //id token is needed for backend
                .build();

        // Build a GoogleSignInClient with the options specified by googleSignInOptions.
        mGoogleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
        // Must run after mGoogleSignInClient is assigned; the sign-out makes the sign-in intent
        // ask for an account instead of reusing the last one.
        logoutFromGoogleIfNeeded();

        Log.d(TAG, "Google client: " + mGoogleSignInClient);
        return true;
    }

    //Parse result from compenents: GOOGLE, FACEBOOK
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult(). requestCode: " + requestCode);
        switch (requestCode) {
            case FB_REQUEST_CODE:
                // FBcallbackManager is non-null only if initFacebook ran earlier in this activity
                // instance.
                FBcallbackManager.onActivityResult(requestCode, resultCode, data);
                break;

            case GOOGLE_RC_SIGN_IN:
                // resultCode is not checked; a cancelled or failed Google sign-in comes back as an
                // ApiException inside requestGoogleToken.
                requestGoogleToken(data);
                break;

            default:
                // Unknown request codes are only logged, and the activity stays open.
                Log.d(TAG, "ERROR: UNKNOWN REQUEST CODE");
        }
    }

    public void requestGoogleToken(Intent data) {
        Log.d(TAG, "requestGoogleToken()");

        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // The Task returned from this call is always completed, no need to attach a listener.
        try {
            // getResult throws ApiException for a failed sign-in, which jumps straight to the
            // catch block below.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            Log.d(TAG, "******* SUCCESSFUL GOOGLE LOGIN *********** /n");
            // Stays null when the account has no photo, and null is passed on as the photo URL.
            String photo_url = null;
            Uri photoUri = account.getPhotoUrl();
            if (photoUri != null) photo_url = photoUri.toString();
            // The Google ID token is sent as the session token, and the Google account id is
            // passed only for logging.
            createSessionInBackendServer("google", photo_url, account.getDisplayName(), account.getEmail(), account.getIdToken(), account.getId());

        } catch (ApiException e) {
            Log.e(TAG, "******* UNSUCCESSFUL Google token request *********** ");
            Log.e(TAG, "ERROR StatusCode: " + e.getStatusCode());
            // For status code 10, logs a setup checklist before the general failure handling.
            if (e.getStatusCode() == 10) {
                Log.e(TAG, "Developer Error. Check if you have done all these steps:");
                Log.e(TAG, "1. Add SHA codes to Firebase console FROM Android studio -> Gradle tasks->signingReport ");
                Log.e(TAG, "OR add SHA codes to Firebase console FROM Google play console->Releases->Other program connections / Sąranka->Programos vientisumas->Prisijungimas prie programos->Įkėlimo rakto sertifikatas (https://play.google.com/console/u/0/developers/app/keymanagement?tab=appSigning)");
                Log.e(TAG, "2. Add Firebase google-services.json to Android project files (https://console.firebase.google.com/u/0/)");
                Log.e(TAG, "3. Create Web application API key in Google API Console and add it to gradle and web admin (https://console.cloud.google.com/apis/credentials/oauthclient/)");
            }
            e.printStackTrace();

            Toast.makeText(this, R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();
            // After a failed Google sign-in the user is sent to the home screen instead of back to
            // the caller.
            startActivity(((App) getApplication()).createHomeActivityIntent());
            finish();
        }
    }

    /**
     * Only the device model, SDK level, login type and provider token go to the backend. photoUrl,
     * name and email are stored locally only after success, and userId only appears in the log.
     * Either callback sets the activity result and finishes.
     */
    private void createSessionInBackendServer(String loginType, String photoUrl, String name, String email, String token, String userId) {
        Log.d(TAG, "createSessionInBackendServer() loginType=" + loginType + ", userId=" + userId);

        //CALL API REGISTER
        BaseRequest request = new BaseRequest(RetrofitSingleton.getServiceInstance());
        request.addQueryVar(BaseRequest.VAR_DEVICE, Build.MODEL);
        // Build.VERSION.SDK is the API level as a string.
        request.addQueryVar(BaseRequest.VAR_OS, Build.VERSION.SDK);
        request.addQueryVar(BaseRequest.VAR_LOGIN_TYPE, loginType);
        request.addQueryVar(BaseRequest.VAR_USER_TOKEN, token);

        request.execute("createSession", new BaseRequest.onAPICallCallback<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse response) {
                Log.d(TAG, "createSession -> onFilePrepared()");

                // Integer.valueOf throws NumberFormatException if the backend's user_id is not a
                // decimal integer.
                int intUserId = Integer.valueOf(response.user_id);
                String sessionId = response.session_id;
                Log.d(TAG, "session id received");
                Log.d(TAG, "user_id: " + intUserId);

                // The numeric id from the backend, not the provider id, is what gets saved as the
                // user id.
                UserPreferencesManager.getInstance(getApplicationContext()).saveUserProfile(intUserId, sessionId, loginType, photoUrl, name, email, token);
                Toast.makeText(getApplicationContext(), R.string.registration_successfull_login, Toast.LENGTH_SHORT).show();

                // RESULT_OK tells the calling activity that a session now exists; the failure path
                // sets RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(ErrorModel error) {
                Log.e(TAG, "createSession onError(): " + error.getHumanMessage());
                error.printError(TAG);
                Toast.makeText(getApplicationContext(), R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }
    //GOOGLE END -----------------------------------------------------------------------------------------------------------<

    public void fbLogin(View view) {
        // Asks for the email permission. The result reaches FBrequestCallback only if initFacebook
        // has already registered it.
        Log.d(TAG, "fbLogin()");
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration_menu, menu);
        return true;
    }

    /**
     * Logs the SHA digest of each signing certificate of the named package as Base64, the key hash
     * form Facebook login uses. A missing package or digest algorithm is only logged.
     */
    public void printKeyHash() {
        Log.d("KeyHash:", "before script");

        try {
            PackageInfo info = getPackageManager().getPackageInfo("YOUR PACKAGE NAME", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("KeyHash:", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("KeyHash:", e.toString());

        }

    }

    //Google login should be 'explicit'. this means that to login again, you must logout from google.
    private void logoutFromGoogleIfNeeded() {
        // Signs out when a logout was requested or no user id is known, and also closes the
        // activity when logout is set.
        if (logout || userId == 0) {
            mGoogleSignInClient.signOut();
        }
        if (logout) finish(); //if user logged out from application perspective - we can quit
    }


    @Override
    protected boolean usesGPS() {
        // Returns false to report that this screen does not use GPS.
        return false;
    }
}
