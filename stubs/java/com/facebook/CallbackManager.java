// Stand-in for the Facebook Android SDK (CallbackManager), for running the app here: the
// stand-in LoginManager answers without an activity, so no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
