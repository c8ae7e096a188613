// Stand-in for the Facebook Android SDK (login.LoginManager), for running the app here: it
// signs in the account that the system property stub.facebook.account names as "<id>|<name>",
// and reports cancel when it is unset. Results arrive on the main looper, as from the real SDK.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance = null;

    private FacebookCallback<LoginResult> callback = null;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String account = System.getProperty("stub.facebook.account");
        final FacebookCallback<LoginResult> loginCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null || account.length() == 0) {
                    if (loginCallback != null) {
                        loginCallback.onCancel();
                    }
                    return;
                }

                String[] parts = account.split("\\|", 2);
                AccessToken.setCurrentAccessToken(new AccessToken());
                Profile.setCurrentProfile(new Profile(parts[0], parts.length > 1 ? parts[1] : ""));
                if (loginCallback != null) {
                    loginCallback.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
