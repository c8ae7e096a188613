// Stand-in for the Facebook Android SDK (GraphRequest), for running the app here: it answers
// /me/friends, the only path the app asks for, with the ids in the system property
// stub.facebook.friends (comma-separated) as {"data":[{"id":..}],"summary":{"total_count":N}},
// 25 ids a page, with "paging" when more follow; the next page's request, as the SDK's, comes
// without a callback. Without an access token the response holds no JSON object. The callback
// runs on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final int PAGE_SIZE = 25;

    private final AccessToken accessToken;
    private final int offset;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this(accessToken, 0);
        this.callback = callback;
    }

    private GraphRequest(AccessToken accessToken, int offset) {
        this.accessToken = accessToken;
        this.offset = offset;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        JSONObject json = accessToken != null ? friendsJson(offset) : null;
        GraphRequest next = json != null && json.has("paging") ? new GraphRequest(accessToken, offset + PAGE_SIZE) : null;
        final GraphResponse response = new GraphResponse(json, next);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private static JSONObject friendsJson(int offset) {
        try {
            JSONArray data = new JSONArray();
            int count = 0;
            String friends = System.getProperty("stub.facebook.friends", "");
            for (String id : friends.split(",")) {
                if (id.trim().length() != 0 && count++ >= offset && data.length() < PAGE_SIZE) {
                    data.put(new JSONObject().put("id", id.trim()));
                }
            }
            JSONObject json = new JSONObject()
                    .put("data", data)
                    .put("summary", new JSONObject().put("total_count", count));
            return count > offset + PAGE_SIZE
                    ? json.put("paging", new JSONObject().put("next", "/me/friends?offset=" + (offset + PAGE_SIZE))) : json;
        } catch (JSONException e) {
            throw new FacebookException();
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
