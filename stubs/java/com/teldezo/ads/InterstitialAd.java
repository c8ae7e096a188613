// Stand-in for the in-house ad SDK's interstitial ad (InterstitialAd), for running the app here:
// every unit loads at once, and showing it closes it. Callbacks run on the main looper.
package com.teldezo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    // RewardedAd sets it: showing then grants the reward before closing.
    boolean rewards = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdsCallback callback = null;
    private boolean ready = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdsCallback(AdsCallback callback) {
        this.callback = callback;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                callback.onAdsLoadedSuccess();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }

        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rewards) {
                    callback.onAdsRewarded(1, "reward");
                }
                callback.onAdsClosed();
            }
        });
    }
}
