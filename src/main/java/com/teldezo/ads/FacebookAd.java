/*
 * Builds a FacebookAd from one JSON ad entry, keeping only its placement id and format, and
 * returns null when either is empty or parsing throws.
 */
package com.teldezo.ads;

import com.teldezo.Logger;

import org.json.JSONObject;

public class FacebookAd {
    private static final String TAG = "FacebookAd";

    public String placementId = null;
    public String format = null;

    public FacebookAd() {
        super();
    }

    public static FacebookAd fromJson(JSONObject json) {
        FacebookAd data = null;

        try {
            String placementId = json.optString("placement_id");
            String format = json.optString("format");

            // optString gives an empty string for a missing key, so an entry that lacks either
            // field is rejected here.
            if (placementId == null || placementId.length() == 0 || format == null || format.length() == 0) {
                return null;
            }

            data = new FacebookAd();
            data.placementId = placementId;
            data.format = format;
        } catch (Exception ex) {
            Logger.logError(TAG, "deserialize", ex);
        }

        return data;
    }

}
