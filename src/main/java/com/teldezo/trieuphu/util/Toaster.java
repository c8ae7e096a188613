/*
 * Shows short toasts and holds back repeats of the same string resource, keeping the last show
 * time per resource id in a static map. showOnce is synchronized, so each check and update of the
 * map happens under the class lock.
 */
package com.teldezo.trieuphu.util;

import android.content.Context;
import android.widget.Toast;

import com.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class Toaster {
    private static final String TAG = "Toaster";
    private static final Map<Object, Long> lastShownTimes = new HashMap<>();

    // Shows the toast unless the same message was shown within the last 4 seconds.
    public static synchronized void showOnce(Context context, int resId) {
        try{
            if (!isRecentlyShown(resId)){
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                // The time is recorded only after show succeeds, so a failed toast does not block
                // the next one.
                lastShownTimes.put(resId, System.currentTimeMillis());
            }
        } catch (Exception e) {
            Logger.error(TAG, "setupData", e);
        }
    }

    private static boolean isRecentlyShown(Object key){
        try {
            Long lastTime = lastShownTimes.get(key);
            if (lastTime != null) {
                long currentTime = System.currentTimeMillis();
                // For example, after a toast shown at 10,000 ms, a call at 14,000 is still held
                // back, while one at 14,001 shows again.
                return  lastTime + 4000 >= currentTime;
            }
        } catch (Exception e) {
            Logger.error(TAG, "isRecent", e);
        }
        return false;
    }
}
