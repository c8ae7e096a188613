/*
 * Loads the player's Facebook friend ids one page at a time and hands them to a FriendsCallback.
 * loadFriends reads FriendIdCache on a background thread, then in onPostExecute either delivers
 * the cached string or calls requestFriends. requestFriends runs a Graph request whose callback
 * reports the total count, turns the data array into a comma-joined id string, caches it when
 * non-empty, passes it on, and stores the next-page request in the shared friendsRequest field for
 * the following call.
 */
package com.teldezo.trieuphu.facebook;

import android.os.AsyncTask;

import com.teldezo.trieuphu.util.FacebookUtils;
import com.common.log.Logger;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendLoader {

    private static final String TAG = "FriendLoader";

    private static FriendLoader instance = null;

    private FriendLoader() {
    }

    public static FriendLoader getInstance() {
        if (instance == null) {
            instance = new FriendLoader();
        }
        return instance;
    }

    /**
     * The paging cursor shared by every call. Page 0 sets it to a fresh /me/friends request, and
     * each completed response replaces it with that response's next-page request, which may be
     * null. Only one paging chain is tracked at a time.
     */
    private GraphRequest friendsRequest = null;

    /**
     * Cache first, network second. The cache read runs in doInBackground and the choice is made in
     * onPostExecute, so a cached page reaches the callback without any Graph request.
     */
    public void loadFriends(final int page, final FriendsCallback callback) {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                String friendIds = null;
                try {
                    //Load Cache
                    friendIds = FriendIdCache.getInstance().getFriendIds(page);
                } catch (Exception e) {
                    Logger.error(TAG, "doInBackground", e);
                }
                return friendIds;
            }

            @Override
            protected void onPostExecute(String friendIds) {
                super.onPostExecute(friendIds);
                try {
                    // An empty string counts as a miss, like null, and falls through to a request.
                    if (friendIds != null && friendIds.length() != 0) {
                        if (callback != null) {
                            callback.onFriendsLoaded(page, friendIds);
                        }

                        return;
                    }

                    //Load Request
                    requestFriends(page, callback);
                    return;

                } catch (Exception e) {
                    Logger.error(TAG, "onPostExecute", e);
                }
            }
        }.execute();
    }

    /**
     * Page 0 always builds a fresh request and restarts paging. Later pages reuse friendsRequest,
     * so the page number is only a label and pages must be asked for in order after page 0. A
     * later page gets null friend ids when friendsRequest is null, as no page follows.
     */
    public void requestFriends(final int page, final FriendsCallback callback) {
        try {
            GraphRequest graphRequest;
            GraphRequest.Callback graphCallback = new GraphRequest.Callback() {

                @Override
                public void onCompleted(GraphResponse response) {
                    try {
                        // If the response carries no JSON object, toString throws and the catch
                        // logs it, so neither callback method runs for this page.
                        JSONObject result = response.getJSONObject();

                        Logger.log(TAG, "FACEBOOK FRIENDS: " + result.toString());

                        //Friend count
                        {
                            // The count is reported only when the response has a summary object.
                            // optInt gives 0 if total_count is absent.
                            JSONObject summary = result.optJSONObject("summary");
                            if (summary != null) {
                                int totalCount = summary.optInt("total_count");
                                if (callback != null) {
                                    callback.onFriendCount(totalCount);
                                }
                            }
                        }

                        //Friend data
                        JSONArray dataArray = result.optJSONArray("data");
                        // friendIds is null for a missing or empty data array. Null is still
                        // passed to onFriendsLoaded, but only a non-empty string is cached.
                        String friendIds = toIdList(dataArray);
                        if (friendIds != null && friendIds.length() != 0) {
                            //Cache data
                            FriendIdCache.getInstance().putFriendIds(page, friendIds);
                        }
                        if (callback != null) {
                            callback.onFriendsLoaded(page, friendIds);
                        }

                        //Load next page
                        {
                            // The cursor is updated after onFriendsLoaded returns, so the next
                            // page should be requested only after this callback has finished.
                            friendsRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "onCompleted", e);
                    }
                }
            };
            // Page 0 uses the current access token. The same object stays the cursor until its own
            // response replaces it.
            if (page == 0) {
                friendsRequest = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/friends",
                        null,
                        HttpMethod.GET,
                        graphCallback);

                graphRequest = friendsRequest;
            } else {
                if (friendsRequest == null) {
                    if (callback != null) {
                        callback.onFriendsLoaded(page, null);
                    }
                    return;
                }

                graphRequest = friendsRequest;
                // A paged request comes without a callback; it gets this page's.
                graphRequest.setCallback(graphCallback);
            }

            graphRequest.executeAsync();

        } catch (Exception e) {
            Logger.error(TAG, "getPlayerFriends", e);
        }
    }

    /**
     * Each entry's "id" is passed through FacebookUtils.joinIds with "f", and the results are
     * joined with commas. Returns null for a null or empty array, and also null if parsing throws
     * partway, because result is assigned only after the loop.
     */
    private String toIdList(JSONArray dataArray) {
        String result = null;
        try {
            if (dataArray == null || dataArray.length() == 0) {
                return null;
            }

            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < dataArray.length(); ++i) {
                JSONObject userData = dataArray.getJSONObject(i);

                if (userData == null) continue;

                // An entry without "id" gives an empty string from optString, which is still
                // passed on and appended.
                String facebookId = userData.optString("id");
                facebookId = FacebookUtils.joinIds(facebookId, "f");

                if (builder.length() != 0) {
                    builder.append(",");
                }
                builder.append(facebookId);
            }
            result = builder.toString();
        } catch (Exception e) {
            Logger.error(TAG, "parseData", e);
        }
        return result;
    }

    /**
     * onFriendCount fires only when a response has a summary. onFriendsLoaded carries the page
     * number that was asked for and may get null ids.
     */
    public interface FriendsCallback {
        void onFriendCount(int count);
        void onFriendsLoaded(int page, String friendIds);
    }

}
