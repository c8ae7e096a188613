// Stand-in for the Facebook Android SDK (GraphResponse), for running the app here: one page,
// with no further pages.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        return null;
    }

    public enum PagingDirection {
        NEXT
    }
}
