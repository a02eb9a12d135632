// Stand-in for the Facebook SDK's access token (a sign-in service that is not rebuilt here): it holds the
// current token, which the sign-in stand-in sets after a Facebook login.
package com.facebook;

import android.util.Log;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final long expiresAtMillis;

    public AccessToken(String token, String userId, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        Log.i("stub.facebook", "current access token for user " + (accessToken == null ? null : accessToken.userId));
        current = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
