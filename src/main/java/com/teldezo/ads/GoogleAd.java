package com.teldezo.ads;

import org.json.JSONObject;

public class GoogleAd {

    public String placementId = null;
    public String format = null;

    /**
     * Returns a fully populated ad or null when placement_id or format is missing or empty.
     */
    public static GoogleAd fromJson(JSONObject json) {
        String placementId = json.optString("placement_id");
        String format = json.optString("format");

        if (placementId.length() == 0 || format.length() == 0) {
            return null;
        }

        GoogleAd data = new GoogleAd();
        data.placementId = placementId;
        data.format = format;
        return data;
    }
}
