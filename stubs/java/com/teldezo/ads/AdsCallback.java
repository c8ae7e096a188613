// Stand-in for the in-house ad SDK's ad callback (AdsCallback), for running the app here.
package com.teldezo.ads;

public class AdsCallback {

    public void onAdsLoadedSuccess() {
    }

    public void onAdsLoadedError(int errNo, String message) {
    }

    public void onAdsRewarded(int errNo, String message) {
    }

    public void onAdsClosed() {
    }
}
