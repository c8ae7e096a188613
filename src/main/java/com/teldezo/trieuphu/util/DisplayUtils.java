/*
 * Converts pixels to sp by dividing by scaledDensity; for example, 36 px at 2.0 gives 18.
 */
package com.teldezo.trieuphu.util;

import android.content.Context;

public class DisplayUtils {

    public static float convertPxToSp(Context context, float px) {
        return (px / context.getResources().getDisplayMetrics().scaledDensity);
    }

}
