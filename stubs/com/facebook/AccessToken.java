// Stand-in for the Facebook SDK (not served here): the signed-in user's token, kept in memory.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() { return token; }

    public static AccessToken getCurrentAccessToken() { return current; }
    public static void setCurrentAccessToken(AccessToken accessToken) { current = accessToken; }
}
