// Stand-in for the in-house ad SDK's entry point (AdsSdk), for running the app here: ads are
// served by the stand-ins in com.teldezo.ads, so init only keeps the context for the SDK's
// loaders (Logger.applicationContext).
package com.teldezo;

import android.content.Context;

public final class AdsSdk {

    private AdsSdk() {
    }

    public static void init(Context context) {
        Logger.applicationContext = context.getApplicationContext();
    }
}
