package com.teldezo.util;

import android.os.Build;

public class ExecutorUtils {

    /**
     * True where AsyncTask.executeOnExecutor exists (API 11 and later).
     */
    public static boolean useThreadPool() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
