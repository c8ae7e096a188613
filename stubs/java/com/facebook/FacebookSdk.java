// Stand-in for the Facebook Android SDK (FacebookSdk), for running the app here: sign-in comes
// from the system property stub.facebook.account, so there is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
