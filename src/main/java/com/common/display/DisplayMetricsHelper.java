/*
 * Reads the screen width in pixels once, at construction, and keeps it in a public field.
 */
package com.common.display;

import android.content.Context;

public class DisplayMetricsHelper {

    /** The screen width in pixels. */
    public int screenWidth;

    public DisplayMetricsHelper(Context context) {
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }
}
