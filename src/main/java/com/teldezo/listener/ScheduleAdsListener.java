/*
 * Three callbacks: no ads, or a single GoogleAd or FacebookAd.
 */
package com.teldezo.listener;

import com.teldezo.ads.FacebookAd;
import com.teldezo.ads.GoogleAd;

public interface ScheduleAdsListener {

    void onAdsEmpty();

    void onAdsGoogle(GoogleAd ad);

    void onAdsFacebook(FacebookAd ad);
}
