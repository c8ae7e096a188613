// Stand-in for Google Play services sign-in (GoogleSignInApi), for running the app here: the
// sign-in intent names no activity; whoever runs the app answers it, and the result is the
// account that the system property stub.google.account names as "<id>|<name>" (no photo), or a
// failure when it is unset.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String account = System.getProperty("stub.google.account");
        if (account == null || account.length() == 0) {
            return new GoogleSignInResult(null);
        }

        String[] parts = account.split("\\|", 2);
        return new GoogleSignInResult(new GoogleSignInAccount(parts[0], parts.length > 1 ? parts[1] : ""));
    }

    public void signOut(GoogleApiClient client) {
    }
}
