// Stand-in for Google Sign-In's client (play-services-auth, not served here): the sign-in screen's intent and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {}

    public Intent getSignInIntent() { return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"); }

    /**
     * Only reports success here, where the SDK's client also forgets the signed-in account.
     */
    public Task<Void> signOut() { return Tasks.forResult(null); }
}
