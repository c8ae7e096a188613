// Stand-in for the Facebook Android SDK (GraphRequest), for running the app here: it answers
// /me/friends, the only path the app asks for, with the ids in the system property
// stub.facebook.friends (comma-separated) as {"data":[{"id":..}],"summary":{"total_count":N}}.
// Without an access token the response holds no JSON object. The callback runs on the main
// looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(accessToken != null ? friendsJson() : null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private static JSONObject friendsJson() {
        try {
            JSONArray data = new JSONArray();
            String friends = System.getProperty("stub.facebook.friends", "");
            for (String id : friends.split(",")) {
                if (id.trim().length() != 0) {
                    data.put(new JSONObject().put("id", id.trim()));
                }
            }
            return new JSONObject()
                    .put("data", data)
                    .put("summary", new JSONObject().put("total_count", data.length()));
        } catch (JSONException e) {
            throw new FacebookException();
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
