// Stand-in for the in-house ad SDK's rewarded ad (RewardedAd), for running the app here: every
// unit loads at once, and showing it grants the reward (1, "reward") and closes. Callbacks run on
// the main looper.
package com.teldezo.ads;

import android.content.Context;

public class RewardedAd extends InterstitialAd {

    public RewardedAd(Context context) {
        super(context);
        rewards = true;
    }
}
