package com.teldezo.trieuphu.cache;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Player;
import com.common.cache.ExpiringCache;
import com.common.log.Logger;

import java.util.ArrayList;

/**
 * Friend cache
 */
class FriendCache {

    private static final String         TAG      = "FriendCache";

    /**
     * Created lazily on first call; the same instance and its cache are then reused.
     */
    private static FriendCache instance = null;
    private ExpiringCache<String, Object> cache    = null;

    public static FriendCache getInstance() {
        if (instance == null) {
            instance = new FriendCache();
        }
        return instance;
    }
    
    private FriendCache() {
        cache = new ExpiringCache<String, Object>(1000);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Player> getPlayerFriend(int index) {
        ArrayList<Player> objList = null;
        try {
            // Keys include the language code, so a page cached under one language is not returned
            // after the language changes.
            String key = "INFO_FRIEND_" + index + "_" + SessionHolder.getLanguageCode();
            objList = (ArrayList<Player>) cache.get(key);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerFriend", ex);
        }

        return objList;
    }
    
    /**
     * Stores the page under index and the current language code; a failure is only logged and the
     * entry is dropped.
     */
    public void putPlayerFriend(int index, ArrayList<Player> objList) {
        try {
            String key = "INFO_FRIEND_" + index + "_" + SessionHolder.getLanguageCode();
            // Entries expire after 5 minutes
            cache.put(key, objList, 300000L);
        } catch (Exception ex) {
            Logger.error(TAG, "putPlayerFriend", ex);
        }
    }
    
    public void clear() {
        try {
            cache.clear();
        } catch (Exception ex) {
            Logger.error(TAG, "clear", ex);
        }
    }
}
