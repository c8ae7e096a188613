/*
 * Formats a level number with the localized level template, using the application context captured
 * when the class is first loaded.
 */
package com.teldezo.trieuphu.util;

import android.content.Context;

import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.res.R;

public class LevelFormatter {

    private static Context appContext = MainApplication.appContext;

    public static String formatLevel(int level) {
        return String.format(
                appContext.getString(R.string.app__main_level),
                level
        );
    }
}
