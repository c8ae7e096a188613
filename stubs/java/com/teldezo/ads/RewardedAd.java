// Stand-in for the in-house ad SDK's rewarded ad (RewardedAd), for running the app here: every
// unit loads at once, and showing it grants the reward (1, "reward") and closes. Callbacks run on
// the main looper.
package com.teldezo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdsCallback callback = null;
    private boolean ready = false;

    public RewardedAd(Context context) {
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
                callback.onAdsRewarded(1, "reward");
                callback.onAdsClosed();
            }
        });
    }
}
