// Stand-in for the Facebook Android SDK (GraphResponse), for running the app here: one page,
// and the request for the next one, if any.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final GraphRequest next;

    GraphResponse(JSONObject jsonObject, GraphRequest next) {
        this.jsonObject = jsonObject;
        this.next = next;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        return next;
    }

    public enum PagingDirection {
        NEXT
    }
}
