/*
 * Fetches the raw JSON ad list for one zone with a GET request through RequestSender, and returns
 * null when the response is empty or the call throws.
 */
package com.teldezo.loader;

import android.content.Context;
import android.os.Bundle;

import com.teldezo.Logger;

public class RemoteAdsLoader {

    private static final String TAG = "RemoteAdsLoader";
    private static RemoteAdsLoader instance = null;

    private Context context = null;

    private RemoteAdsLoader() {
        this.context = Logger.applicationContext;
    }

    public static RemoteAdsLoader getInstance() {
        if (instance == null) {
            instance = new RemoteAdsLoader();
        }
        return instance;
    }

    public String getAds(String zone) {
        String jsonResult = null;

        try {
            // The zone is appended to the path as given, with no encoding.
            String link = "https://static.example/ads/zone/" + zone;
            // An empty Bundle is passed, so the request carries no parameters.
            Bundle param = new Bundle();

            // 2 selects a GET request
            jsonResult = RequestSender.getInstance().request(link, param, 2);
            if (jsonResult == null || jsonResult.length() == 0) {
                return null;
            }
        } catch (Exception ex) {
            Logger.logError(TAG, "getAds", ex);
            jsonResult = null;
        }

        return jsonResult;
    }

}
