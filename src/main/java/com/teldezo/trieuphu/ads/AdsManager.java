/*
 * Provides the app's interstitial and rewarded ads through one shared instance and passes each ad
 * event on to lists of AdsListener objects. The constructor fills a static table that maps package
 * names to a pair of ad unit ids. Each preload call looks up the running app's package in that
 * table, builds a fresh ad object with the matching id (or a fixed fallback), attaches a callback
 * and starts loading. The callback, made once per ad kind, reads the current listener list at each
 * event, so listeners can be added or cleared before or after a preload. The add, clear, preload,
 * ready and show methods catch any exception, log it and carry on.
 */
package com.teldezo.trieuphu.ads;

import android.content.Context;

import com.teldezo.ads.AdsCallback;
import com.teldezo.ads.InterstitialAd;
import com.teldezo.ads.RewardedAd;
import com.teldezo.trieuphu.MainApplication;
import com.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Only getInstance creates an instance, because the constructor is private.
 */
public class AdsManager {

    private static final String TAG = "AdsManager";
    /**
     * Created lazily by getInstance and never reset in this class.
     */
    private static AdsManager instance = null;

    // Package name -> { interstitial ad unit id, rewarded ad unit id }
    private static HashMap<String, String[]> adUnitIds = null;

    /**
     * Builds the manager, and with it the unit-id table, on the first call; later calls return the
     * same object.
     */
    public static AdsManager getInstance() {
        if (instance == null)
            instance = new AdsManager();
        return instance;
    }

    /**
     * Each table value holds the interstitial id at index 0 and the rewarded id at index 1, which
     * is the order the two preload methods read them in.
     */
    private AdsManager() {
        // The table is static but is reassigned here, so it is rebuilt whenever an instance is
        // constructed; through getInstance that happens once.
        adUnitIds = new HashMap<String, String[]>();

        // Keys must equal the value returned by getPackageName in the preload methods, otherwise
        // the fixed fallback id is used.
        adUnitIds.put("com.teldezo.trieuphu",
                new String[]{"rads-app-trieuphu-201703040001", "rads-app-trieuphu-201703040002"});
        adUnitIds.put("com.teldezo.millionaire.oo",
                new String[]{"rads-app-millionaire-201703250001", "rads-app-millionaire-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.uk",
                new String[]{"rads-app-millionaire-en-201703250001", "rads-app-millionaire-en-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.ra",
                new String[]{"rads-app-millionaire-ar-201703250001", "rads-app-millionaire-ar-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.ff",
                new String[]{"rads-app-millionaire-fr-201703250001", "rads-app-millionaire-fr-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.de",
                new String[]{"rads-app-millionaire-de-201703250001", "rads-app-millionaire-de-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.hu",
                new String[]{"rads-app-millionaire-hu-201703250001", "rads-app-millionaire-hu-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.it",
                new String[]{"rads-app-millionaire-it-201703250001", "rads-app-millionaire-it-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.ro",
                new String[]{"rads-app-millionaire-ro-201703250001", "rads-app-millionaire-ro-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.ru",
                new String[]{"rads-app-millionaire-ru-201703250001", "rads-app-millionaire-ru-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.sp",
                new String[]{"rads-app-millionaire-es-201703250001", "rads-app-millionaire-es-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.my",
                new String[]{"rads-app-millionaire-my-201703250001", "rads-app-millionaire-my-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.tr",
                new String[]{"rads-app-millionaire-tr-201703250001", "rads-app-millionaire-tr-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.kh",
                new String[]{"rads-app-millionaire-kh-201703250001", "rads-app-millionaire-kh-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.cz",
                new String[]{"rads-app-millionaire-cz-201703250001", "rads-app-millionaire-cz-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.pt",
                new String[]{"rads-app-millionaire-pt-201703250001", "rads-app-millionaire-pt-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.gr",
                new String[]{"rads-app-millionaire-gr-201703250001", "rads-app-millionaire-gr-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.nn",
                new String[]{"rads-app-millionaire-nl-201703250001", "rads-app-millionaire-nl-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.sw",
                new String[]{"rads-app-millionaire-se-201703250001", "rads-app-millionaire-se-201703250002"});
        adUnitIds.put("com.teldezo.millionaire.pl",
                new String[]{"rads-app-millionaire-pl-201703250001", "rads-app-millionaire-pl-201703250002"});
        adUnitIds.put("com.zapps.studios.atp",
                new String[]{"rads-app-trieuphu-z-201703040001", "rads-app-trieuphu-z-201703040002"});
        adUnitIds.put("com.zapps.studios.atp.uk",
                new String[]{"rads-app-millionaire-en-z-201703040001", "rads-app-millionaire-en-z-201703040002"});
        adUnitIds.put("com.zapps.studios.atp.fr",
                new String[]{"rads-app-millionaire-fr-z-201703040001", "rads-app-millionaire-fr-z-201703040002"});
        adUnitIds.put("com.zapps.studios.atp.hu",
                new String[]{"rads-app-millionaire-hu-z-201703040001", "rads-app-millionaire-hu-z-201703040002"});
        adUnitIds.put("com.zapps.studios.atp.cz",
                new String[]{"rads-app-millionaire-cz-z-201703040001", "rads-app-millionaire-cz-z-201703040002"});
        adUnitIds.put("com.zapps.studios.atp.gr",
                new String[]{"rads-app-millionaire-gr-z-201703040001", "rads-app-millionaire-gr-z-201703040002"});
        adUnitIds.put("com.zapps.studios.atp.ar",
                new String[]{"rads-app-millionaire-ar-z-201703250001", "rads-app-millionaire-ar-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.de",
                new String[]{"rads-app-millionaire-de-z-201703250001", "rads-app-millionaire-de-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.es",
                new String[]{"rads-app-millionaire-es-z-201703250001", "rads-app-millionaire-es-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.it",
                new String[]{"rads-app-millionaire-it-z-201703250001", "rads-app-millionaire-it-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.ro",
                new String[]{"rads-app-millionaire-ro-z-201703250001", "rads-app-millionaire-ro-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.ru",
                new String[]{"rads-app-millionaire-ru-z-201703250001", "rads-app-millionaire-ru-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.my",
                new String[]{"rads-app-millionaire-my-z-201703250001", "rads-app-millionaire-my-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.tr",
                new String[]{"rads-app-millionaire-tr-z-201703250001", "rads-app-millionaire-tr-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.kh",
                new String[]{"rads-app-millionaire-kh-z-201703250001", "rads-app-millionaire-kh-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.cz",
                new String[]{"rads-app-millionaire-cz-z-201703250001", "rads-app-millionaire-cz-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.pt",
                new String[]{"rads-app-millionaire-pt-z-201703250001", "rads-app-millionaire-pt-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.nl",
                new String[]{"rads-app-millionaire-nl-z-201703250001", "rads-app-millionaire-nl-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.se",
                new String[]{"rads-app-millionaire-se-z-201703250001", "rads-app-millionaire-se-z-201703250002"});
        adUnitIds.put("com.zapps.studios.atp.pl",
                new String[]{"rads-app-millionaire-pl-z-201703250001", "rads-app-millionaire-pl-z-201703250002"});
    }

    /**
     * Initialises the ads SDK with the given context; a failure is logged and swallowed, so
     * callers cannot tell whether it worked.
     */
    public void initAds(Context context) {
        try {
            com.teldezo.AdsSdk.init(context);
        } catch (Exception e) {
            Logger.logException(TAG, "initAdsComponent", e);
        }
    }

    /**
     * Replaced by a new object on every preloadAdsRewarded call; it stays null until the first
     * call, so until then the ready and show methods return false.
     */
    private RewardedAd rewardedAd = null;
    /**
     * Built on the first rewarded preload and then reused for every later rewarded ad object.
     */
    private AdsCallback rewardedCallback = null;
    /**
     * Null until the first add or clear; the callback skips dispatch while it is null and
     * otherwise reads whatever list is stored here when the event arrives.
     */
    private ArrayList<AdsListener> rewardedListeners = null;

    /**
     * Appends without checking for duplicates, so a listener added twice receives each rewarded
     * event twice.
     */
    public void addRewardedListener(AdsListener listener) {
        try {
            if (rewardedListeners == null) {
                rewardedListeners = new ArrayList<AdsListener>();
            }
            rewardedListeners.add(listener);
        } catch (Exception e) {
            Logger.logException(TAG, "addAdsRewardedListener", e);
        }
    }

    /**
     * Leaves an empty, non-null list, so listeners added earlier get no further rewarded events,
     * including events from an ad that is already loading.
     */
    public void clearRewardedListeners() {
        try {
            if (rewardedListeners != null) {
                rewardedListeners.clear();
            }
            rewardedListeners = new ArrayList<AdsListener>();
        } catch (Exception e) {
            Logger.logException(TAG, "clearAdsRewardedListener", e);
        }
    }

    /**
     * Starts loading a new rewarded ad; load results, rewards and closing reach the rewarded
     * listeners through the shared callback.
     */
    public void preloadAdsRewarded(Context context) {
        try {
            String adUnitId = null;

            // The package name comes from the application context kept in MainApplication, not
            // from the context argument, which is only handed to the ad object.
            String appId = MainApplication.appContext.getPackageName();
            String[] unitIds = adUnitIds.get(appId);
            // Only a two-entry array is used; for a package with no entry, unitIds is null,
            // adUnitId stays null and the fallback id below is set.
            if (unitIds != null && unitIds.length == 2) {
                adUnitId = unitIds[1];
            }

            // A fresh object on every call, so a previous rewarded ad, loaded or not, can no
            // longer be reached through this manager.
            rewardedAd = new RewardedAd(context);
            // An empty id in the table is treated like a missing one and also gets the fallback
            // id.
            rewardedAd.setAdUnitId((adUnitId != null && adUnitId.length() != 0) ? adUnitId : "rads-app-millionaire-201703250002");

            // The callback is created only once; later preloads attach this same instance to the
            // new ad object.
            if (rewardedCallback == null) {
                rewardedCallback = new AdsCallback() {

                    // Each handler calls the base method first, then notifies the listeners in the
                    // order they were added.
                    @Override
                    public void onAdsLoadedSuccess() {
                        super.onAdsLoadedSuccess();
                        // One try wraps the whole loop, so an exception from any listener stops
                        // the remaining listeners from being notified and is only logged.
                        try {
                            if (rewardedListeners != null) {
                                for (AdsListener l : rewardedListeners) {
                                    l.onLoadSuccess();
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, "onAdsLoadedSuccess", e);
                        }
                    }

                    // errNo and message are not passed on; listeners only learn that loading
                    // failed.
                    @Override
                    public void onAdsLoadedError(int errNo, String message) {
                        super.onAdsLoadedError(errNo, message);
                        try {
                            if (rewardedListeners != null) {
                                for (AdsListener l : rewardedListeners) {
                                    l.onLoadError();
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, "onAdsLoadedError", e);
                        }
                    }

                    // Calls onRewarded on every rewarded listener; the error code and message are
                    // dropped here as well.
                    @Override
                    public void onAdsRewarded(int errNo, String message) {
                        super.onAdsRewarded(errNo, message);
                        try {
                            if (rewardedListeners != null) {
                                for (AdsListener l : rewardedListeners) {
                                    l.onRewarded();
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, "onAdsRewarded", e);
                        }
                    }

                    // Listeners get onClosed; this callback starts no new load, so another
                    // rewarded ad needs another preloadAdsRewarded call.
                    @Override
                    public void onAdsClosed() {
                        super.onAdsClosed();
                        try {
                            if (rewardedListeners != null) {
                                for (AdsListener l : rewardedListeners) {
                                    l.onClosed();
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, "onAdsClosed", e);
                        }
                    }
                };
            }
            // The callback is attached before load is called, so it is already in place when
            // loading begins.
            rewardedAd.setAdsCallback(rewardedCallback);
            rewardedAd.load();
        } catch (Exception e) {
            Logger.logException(TAG, "preloadAdsRewarded", e);
        }
    }

    /**
     * Follows the same lifecycle as rewardedAd: replaced on every preloadAdsInterstitial call and
     * null before the first one.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Created on the first interstitial preload and shared by every later interstitial ad object.
     */
    private AdsCallback interstitialCallback = null;
    /**
     * Kept separate from the rewarded list, so each listener hears only about the kind of ad it
     * was added for.
     */
    private ArrayList<AdsListener> interstitialListeners = null;

    /**
     * Same rules as addRewardedListener: the list is created on first use and duplicates are not
     * filtered.
     */
    public void addInterstitialListener(AdsListener listener) {
        try {
            if (interstitialListeners == null) {
                interstitialListeners = new ArrayList<AdsListener>();
            }
            interstitialListeners.add(listener);
        } catch (Exception e) {
            Logger.logException(TAG, "addAdsInterstitialListener", e);
        }
    }

    /**
     * Replaces the list with an empty one, so earlier interstitial listeners stop receiving
     * events.
     */
    public void clearInterstitialListeners() {
        try {
            if (interstitialListeners != null) {
                interstitialListeners.clear();
            }
            interstitialListeners = new ArrayList<AdsListener>();
        } catch (Exception e) {
            Logger.logException(TAG, "cleaBBAdsInterstitialListener", e);
        }
    }

    /**
     * Works like preloadAdsRewarded but takes index 0 of the table entry and has its own fallback
     * id.
     */
    public void preloadAdsInterstitial(Context context) {
        try {
            String adUnitId = null;

            String appId = MainApplication.appContext.getPackageName();
            String[] unitIds = adUnitIds.get(appId);
            if (unitIds != null && unitIds.length == 2) {
                adUnitId = unitIds[0];
            }

            // A fresh object on every call, replacing any interstitial ad loaded earlier.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId((adUnitId != null && adUnitId.length() != 0) ? adUnitId : "rads-app-millionaire-201703250001");

            if (interstitialCallback == null) {
                interstitialCallback = new AdsCallback() {

                    @Override
                    public void onAdsLoadedSuccess() {
                        super.onAdsLoadedSuccess();
                        try {
                            if (interstitialListeners != null) {
                                for (AdsListener l : interstitialListeners) {
                                    l.onLoadSuccess();
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, "onAdsLoadedSuccess", e);
                        }
                    }

                    @Override
                    public void onAdsLoadedError(int errNo, String message) {
                        super.onAdsLoadedError(errNo, message);
                        try {
                            if (interstitialListeners != null) {
                                for (AdsListener l : interstitialListeners) {
                                    l.onLoadError();
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, "onAdsLoadedError", e);
                        }
                    }

                    // Interstitial listeners also receive onRewarded whenever this ad reports that
                    // event.
                    @Override
                    public void onAdsRewarded(int errNo, String message) {
                        super.onAdsRewarded(errNo, message);
                        try {
                            if (interstitialListeners != null) {
                                for (AdsListener l : interstitialListeners) {
                                    l.onRewarded();
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, "onAdsRewarded", e);
                        }
                    }

                    // Starts no new load after closing; the next interstitial needs another
                    // preloadAdsInterstitial call.
                    @Override
                    public void onAdsClosed() {
                        super.onAdsClosed();
                        try {
                            if (interstitialListeners != null) {
                                for (AdsListener l : interstitialListeners) {
                                    l.onClosed();
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(TAG, "onAdsClosed", e);
                        }
                    }
                };
            }
            interstitialAd.setAdsCallback(interstitialCallback);
            interstitialAd.load();
        } catch (Exception e) {
            Logger.logException(TAG, "preloadAdsInterstitial", e);
        }
    }

    /**
     * Returns false before the first rewarded preload, while the ad is not ready, or if the check
     * throws.
     */
    public boolean isRewardedReady() {
        boolean ok = false;
        try {
            if (rewardedAd != null) {
                ok = rewardedAd.isReady();
            }
        } catch (Exception e) {
            Logger.logException(TAG, "isAdsRewardedReady", e);
        }
        return ok;
    }

    /**
     * Returns false before the first interstitial preload, while the ad is not ready, or if the
     * check throws.
     */
    public boolean isInterstitialReady() {
        boolean ok = false;
        try {
            if (interstitialAd != null) {
                ok = interstitialAd.isReady();
            }
        } catch (Exception e) {
            Logger.logException(TAG, "isAdsInterstitialReady", e);
        }
        return ok;
    }

    /**
     * Shows the rewarded ad only when it exists and reports ready; ok is set after show, so false
     * means either nothing was shown or show threw.
     */
    public boolean showRewarded() {
        boolean ok = false;
        try {
            if (rewardedAd != null) {
                if (rewardedAd.isReady()) {
                    rewardedAd.show();
                    ok = true;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, "showAdsRewarded", e);
        }
        return ok;
    }

    /**
     * Same rules as showRewarded, applied to the interstitial ad; no reload is started here after
     * showing.
     */
    public boolean showInterstitial() {
        boolean ok = false;
        try {
            if (interstitialAd != null) {
                if (interstitialAd.isReady()) {
                    interstitialAd.show();
                    ok = true;
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, "showAdsInterstitial", e);
        }
        return ok;
    }
}
