/*
 * Fills and drains ad queues held in AdCache, each keyed by placement id, format and zone.
 * loadNativeAds runs in a background task and fetches the zone's JSON from RemoteAdsLoader only
 * when the cached queue is empty. It keeps the Google and Facebook entries whose network is
 * enabled for the format and saves them as a new queue. scheduleNativeAds later pops one ad from
 * that queue in the background and hands it to the listener by its type. Both report through
 * AsyncTask's onPostExecute, so listener callbacks run on the main thread.
 */
package com.teldezo.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.teldezo.Logger;
import com.teldezo.cache.AdCache;
import com.teldezo.ads.AdQueue;
import com.teldezo.ads.FacebookAd;
import com.teldezo.ads.GoogleAd;
import com.teldezo.error.ErrorMessages;
import com.teldezo.listener.LoadAdsListener;
import com.teldezo.listener.ScheduleAdsListener;
import com.teldezo.util.ExecutorUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdLoader {

    private static final String TAG = "NativeAdLoader";
    private static NativeAdLoader instance = null;

    /**
     * Taken from Logger.applicationContext when the single instance is built, so it holds whatever
     * that field held at that moment.
     */
    private Context context = null;

    private NativeAdLoader() {
        this.context = Logger.applicationContext;
    }

    public static NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }

    /**
     * Removes and returns the first Google or Facebook ad from the queue for the key, then writes
     * the shortened queue back to AdCache. It is synchronized on the loader, so concurrent pops
     * through it run one at a time. It returns null for a missing or empty queue and on any
     * exception.
     */
    private synchronized Object popQueue(String placementId, String format, String zone) {
        try {
            AdQueue queue = AdCache.getInstance().getQueue(placementId, format, zone);
            if (queue == null || queue.ads == null || queue.ads.size() == 0) {
                return null;
            }

            // Skip entries that are neither Google nor Facebook ads
            Object ad = null;
            // Example: a queue of [other, GoogleAd, FacebookAd] loses the other entry and the
            // GoogleAd, returns the GoogleAd and leaves [FacebookAd].
            do {
                ad = queue.ads.remove(0);
                if (ad != null && (ad instanceof GoogleAd || ad instanceof FacebookAd)) {
                    break;
                }
            } while (queue.ads.size() > 0);

            // An emptied queue is stored as null, so the next loadNativeAds finds no queue and
            // fetches again.
            if (queue.ads.size() == 0) {
                AdCache.getInstance().updateQueue(placementId, format, zone, null);
            } else {
                AdCache.getInstance().updateQueue(placementId, format, zone, queue);
            }

            return ad;
        } catch (Exception ex) {
            Logger.logError(TAG, "popQueue", ex);
        }
        return null;
    }

    /**
     * Makes sure the queue for placementId, format and zone has ads, then calls
     * listener.onSuccess, or onError with a code and its ErrorMessages text. 0 means the cache
     * already held ads or a new queue was saved. -4 means the server listed no usable entries. -2
     * covers everything else: a failed request, a non-zero code, missing data or item, a failed
     * save, or an exception.
     */
    public void loadNativeAds(final String placementId, final String zone, final String format, final LoadAdsListener listener) {
            AsyncTask<Void, Void, Integer> task = new AsyncTask<Void,Void,Integer>() {
                @Override
                protected Integer doInBackground(Void... nothing) {
                    try {
                        // Starts at -2, so any path below that reaches no decision reports a
                        // general failure.
                        int result = -2;
                        AdQueue queue = AdCache.getInstance().getQueue(placementId, format, zone);
                        if (queue == null || queue.ads == null || queue.ads.size() == 0) {
                            String jsonResult = RemoteAdsLoader.getInstance().getAds(zone);
                            if (jsonResult != null && jsonResult.length() != 0) {
                                JSONObject root = new JSONObject(jsonResult);

                                // Only code 0 counts as a good response; a missing code defaults
                                // to -1 and ends as -2.
                                int code = root.optInt("code", -1);
                                if (code == 0) {
                                    JSONObject data = root.optJSONObject("data");
                                    if (data != null) {
                                        JSONArray item = data.optJSONArray("item");
                                        if (item != null) {
                                            if (item.length() == 0) {
                                                result = -4;
                                            } else {
                                                queue = new AdQueue();
                                                for (int i = 0; i < item.length(); ++i) {
                                                    GoogleAd googleAd = null;
                                                    FacebookAd facebookAd = null;

                                                    JSONObject jsonEntry = item.optJSONObject(i);
                                                    if (jsonEntry != null) {
                                                        String network = jsonEntry.optString("network");
                                                        if (network == null) {
                                                            continue;
                                                        }

                                                        // An entry is kept only when its network is "google"
                                                        // or "facebook" and Logger.isEnabled allows that
                                                        // network for this format. Entries whose fromJson
                                                        // returns null are dropped, and other networks are
                                                        // skipped.
                                                        if (Logger.isEnabled("google", format) && network.equals("google")) {
                                                            googleAd = GoogleAd.fromJson(jsonEntry);
                                                            if (googleAd != null) {
                                                                queue.ads.add(googleAd);
                                                            }
                                                        } else if (Logger.isEnabled("facebook", format) && network.equals("facebook")) {
                                                            facebookAd = FacebookAd.fromJson(jsonEntry);
                                                            if (facebookAd != null) {
                                                                queue.ads.add(facebookAd);
                                                            }
                                                        }

                                                    }
                                                }
                                                // Example: three entries from disabled networks
                                                // leave the new queue empty and give -4, and nothing
                                                // is saved.
                                                if (queue.ads.size() == 0) {
                                                    result = -4;
                                                } else {
                                                    result = AdCache.getInstance().saveQueue(placementId, format, zone, queue) ? 0 : -2;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else { // cached queue still has ads
                            result = 0;
                        }

                        return result;
                    } catch (Exception ex) {
                        Logger.logError(TAG, "loadNativeAds", ex);
                    }
                    return -2;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // Runs on the main thread; result is never null because every path of
                    // doInBackground returns an int.
                    if (result == 0) {
                        listener.onSuccess();
                    } else {
                        listener.onError(result, ErrorMessages.getMessage(result));
                    }
                }
            };
            // ExecutorUtils chooses between the shared thread pool and plain execute(), which uses
            // AsyncTask's default executor.
            if (ExecutorUtils.useThreadPool()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }

    }

    /**
     * Pops one ad for the key in the background and reports it on the main thread as onAdsEmpty,
     * onAdsGoogle or onAdsFacebook. It never fetches, so it relies on loadNativeAds having filled
     * the queue.
     */
    public void scheduleNativeAds(final String placementId, final String zone, final String format, final ScheduleAdsListener listener) {
        AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... nothing) {
                Object ad = null;
                try {
                    ad = popQueue(placementId, format, zone);
                } catch (Exception ex) {
                    Logger.logError(TAG, "scheduleNativeAds", ex);
                    ad = null;
                }

                return ad;
            }

            @Override
            protected void onPostExecute(Object ad) {
                try {
                    // A null result, from an empty queue or a failure, is reported as onAdsEmpty.
                    if (ad == null) {
                        Logger.logInfo(TAG, "scheduleNativeAds - onAdsEmpty");
                        listener.onAdsEmpty();
                    } else if (ad instanceof GoogleAd) {
                        Logger.logInfo(TAG, "scheduleNativeAds - onAdsGoogle");
                        GoogleAd googleAd = (GoogleAd) ad;
                        listener.onAdsGoogle(googleAd);
                    } else if (ad instanceof FacebookAd) {
                        Logger.logInfo(TAG, "scheduleNativeAds - onAdsFacebook");
                        FacebookAd facebookAd = (FacebookAd) ad;
                        listener.onAdsFacebook(facebookAd);
                    }
                } catch (Exception ex) {
                    // Exceptions thrown by the listener callbacks are logged and not rethrown.
                    Logger.logError(TAG, "scheduleNativeAds", ex);
                }
            }
        };

        if (ExecutorUtils.useThreadPool()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

}
