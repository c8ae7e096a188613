// Stand-in for the Facebook Android SDK (AccessToken), for running the app here: the stand-in
// LoginManager sets it on sign-in and clears it on logout.
package com.facebook;

public class AccessToken {

    private static AccessToken currentAccessToken = null;

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
