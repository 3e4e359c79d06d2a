// Stand-in for the Facebook SDK (not served here): the application context and the stand-in account of stubs/signin-account.properties.
package com.facebook;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {}

    /** The real SDK initialises itself at process start; the stand-in takes the running application. */
    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            try {
                applicationContext = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new FacebookException("The SDK has not been initialized");
            }
        }
        return applicationContext;
    }

    /** Stand-in only: the account (id, name, email, token) the Facebook sign-in answers with. */
    public static Properties getStandInAccount() {
        Properties account = new Properties();
        try (InputStream in = FacebookSdk.class.getResourceAsStream("/signin-account.properties")) {
            if (in == null) throw new FacebookException("signin-account.properties is not on the classpath");
            account.load(in);
        } catch (java.io.IOException e) {
            throw new FacebookException(e.getMessage());
        }
        return account;
    }
}
