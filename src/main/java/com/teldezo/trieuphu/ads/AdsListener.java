/*
 * Ad event handlers that do nothing unless a subclass overrides them.
 */
package com.teldezo.trieuphu.ads;

public class AdsListener {

    public void onLoadSuccess() {
    }

    public void onLoadError() {
    }

    public void onClosed() {
    }

    public void onRewarded() {
    }
}
