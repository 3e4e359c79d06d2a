// Stand-in for the Facebook SDK (not served here): the Graph "me" request, answered on the main thread from the stand-in account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

public class GraphRequest {
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(GraphJSONObjectCallback callback) { this.callback = callback; }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        // The token is ignored here, where the SDK sends it with the request.
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    /** Answers with the requested fields (id and name when none are asked for) the stand-in account has. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Properties account = FacebookSdk.getStandInAccount();
            JSONObject user = new JSONObject();
            try {
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    String value = account.getProperty(field.trim());
                    if (value != null) user.put(field.trim(), value);
                }
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
            callback.onCompleted(user, new GraphResponse());
        });
    }
}
