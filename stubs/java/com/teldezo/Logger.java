// Stand-in for the in-house ad SDK's Logger, for running the app here: every network and format
// is enabled, and messages go to android.util.Log.
package com.teldezo;

import android.content.Context;
import android.util.Log;

public final class Logger {

    public static Context applicationContext = null;

    private Logger() {
    }

    public static boolean isEnabled(String network, String format) {
        return true;
    }

    public static void logError(String tag, String message, Exception e) {
        Log.e(tag, message, e);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }
}
