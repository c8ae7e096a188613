/*
 * Sends named events to Firebase Analytics through one lazily created shared instance. That
 * instance binds to the application context on first use. Callers get it with getInstance and call
 * logEvent, and any failure is logged rather than thrown.
 */
package com.teldezo.trieuphu.analytics;

import com.common.log.Logger;
import com.teldezo.trieuphu.MainApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private static final String TAG = "Analytics";

    private static Analytics instance;

    private FirebaseAnalytics firebase = null;

    private Analytics() {
        firebase = FirebaseAnalytics.getInstance(MainApplication.appContext);
    }

    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void logEvent(String name) {
        try {
            // Events are sent with no parameters.
            firebase.logEvent(name, null);
        }
        catch (Exception e) {
            Logger.error(TAG, "logEvent", e);
        }
    }
}
