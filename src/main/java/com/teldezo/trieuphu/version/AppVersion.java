/*
 * Reads the installed package's version name through an application context captured by a lazily
 * created singleton, and trims it to its first three dot-separated parts.
 */
package com.teldezo.trieuphu.version;

import android.content.Context;

import com.teldezo.trieuphu.MainApplication;

import com.common.log.Logger;

public class AppVersion {
    private static final String TAG = "AppVersion";

    // Singleton instance
    private static AppVersion instance = null;
    public static AppVersion getInstance() {
        if (instance == null) {
            instance = new AppVersion();
        }
        return instance;
    }

    // Context
    private Context context = null;

    /**
     * Takes the context from MainApplication.appContext once, at construction; getAppVersionName
     * uses it later without checking it again.
     */
    private AppVersion() {
        context = MainApplication.appContext;
    }

    // Returns the first three parts of the version name, or null when it has fewer than three parts
    public String getAppVersionName() {
        String version = null;
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null && versionName.length() != 0) {
                String[] tokens = versionName.split("\\.");
                if (tokens != null && tokens.length >= 3) {
                    version = String.format("%s.%s.%s", tokens[0], tokens[1], tokens[2]);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getAppVersionName", e);
        }
        return version;
    }
}
