/*
 * Keeps comma-joined friend-id strings per page in one shared expiring cache, so FriendLoader can
 * answer a page from memory before asking the Graph API. Reads and writes log any exception and
 * swallow it.
 */
package com.teldezo.trieuphu.facebook;

import com.common.cache.ExpiringCache;
import com.common.log.Logger;

public class FriendIdCache {

    private static final String TAG = "FriendIdCache";
    
    private static FriendIdCache instance = null;

    private ExpiringCache<String,String> cache = null;

    private FriendIdCache() {
        this.cache = new ExpiringCache<String,String>(1000);
    }

    public static FriendIdCache getInstance() {
        if (instance == null) {
            instance = new FriendIdCache();
        }
        return instance;
    }

    public String getFriendIds(int page) {
        String result = null;
        try {
            // Page 3 gives "FB_FRIEND_IDS3". putFriendIds builds the same key, so the two must
            // stay in step.
            String cacheKey = "FB_FRIEND_IDS" + page;
            result = cache.get(cacheKey);
        } catch (Exception e) {
            Logger.error(TAG, "getFriend", e);
        }
        // Null on a miss or when the lookup threw.
        return result;
    }

    public void putFriendIds(int page, String friendIds) {
        try {
            String cacheKey = "FB_FRIEND_IDS" + page;
            cache.put(cacheKey, friendIds, 300000L);
        } catch (Exception e) {
            Logger.error(TAG, "putFriend", e);
        }
    }

}
