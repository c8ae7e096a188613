/*
 * Serves pages of friend players through one lazily created shared instance. A page is read from
 * FriendCache by index and, on a miss, fetched from PlayerApi and cached. Any exception is logged,
 * and the method returns whatever list it held at that point, possibly null.
 */
package com.teldezo.trieuphu.cache;

import com.teldezo.trieuphu.model.Player;
import com.common.log.Logger;

import java.util.ArrayList;

/**
 * Friend repository
 */
public class FriendRepository {

    private static final String TAG      = "FriendRepository";

    private static FriendRepository instance;

    /**
     * Get instance
     */
    public static FriendRepository getInstance() {
        if (instance == null) {
            instance = new FriendRepository();
        }
        return instance;
    }

    /**
     * Private constructor
     */
    private FriendRepository() {
        // Do nothing
    }

    /**
     * Get player list from queries
     * 
     * @param index
     * @param ids
     */
    public ArrayList<Player> getPlayerFriend(int index, String ids) {
        ArrayList<Player> objList = null;
        try {
            // Get from cache
            objList = FriendCache.getInstance().getPlayerFriend(index);
            // Null and empty both count as a miss, and empty server results are not stored, so an
            // empty page is requested again on each call. index only picks the cache slot while
            // the request uses ids, so a cached page for an index is returned even when ids
            // differ.
            if (objList == null || objList.size() == 0) {
                // Get from server
                objList = PlayerApi.getInstance().getPlayerInfos(ids);

                // Verify then put to cache
                if (objList != null && objList.size() != 0) {
                    FriendCache.getInstance().putPlayerFriend(index, objList);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerFriend", ex);
        }
        return objList;
    }
    
    // clear
    public void clear() {
        try {
            FriendCache.getInstance().clear();
        } catch (Exception ex) {
            Logger.error(TAG, "clear", ex);
        }
    }
}
