// Stand-in for Google Sign-In (play-services-auth, not served here): a returned sign-in screen result gives the
// stand-in account of stubs/signin-account.properties; no result (null data) is a cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final int SIGN_IN_FAILED = 12500;

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The options are ignored here, where the SDK's client signs in with what they ask for.
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        Properties a = new Properties();
        try (InputStream in = GoogleSignIn.class.getResourceAsStream("/signin-account.properties")) {
            if (in == null) throw new IOException("signin-account.properties is not on the classpath");
            a.load(in);
        } catch (IOException e) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED, e.getMessage())));
        }
        String photo = a.getProperty("photo_url", "");
        // The served GoogleSignInAccount has no public constructor; zaa is its factory
        // (id, idToken, email, displayName, givenName, familyName, photoUrl, expirationSecs, obfuscatedId, scopes).
        return Tasks.forResult(GoogleSignInAccount.zaa(a.getProperty("id"), a.getProperty("token"), a.getProperty("email"),
                a.getProperty("name"), null, null, photo.isEmpty() ? null : Uri.parse(photo),
                System.currentTimeMillis() / 1000 + 3600, a.getProperty("id"), Collections.emptySet()));
    }
}
