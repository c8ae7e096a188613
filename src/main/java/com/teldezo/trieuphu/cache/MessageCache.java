/*
 * Keeps pages of messages in memory through one lazily created instance, keyed by page index and
 * the session's language code. Reads and writes catch and log every exception. A failed read
 * returns null, which callers treat the same as a page that was never stored.
 */
package com.teldezo.trieuphu.cache;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Message;
import com.common.cache.ExpiringCache;
import com.common.log.Logger;

import java.util.ArrayList;

/**
 * Message cache
 */
class MessageCache {

    private static final String         TAG      = "MessageCache";

    private static MessageCache instance = null;
    private ExpiringCache<String, Object> cache    = null;

    public static MessageCache getInstance() {
        if (instance == null) {
            instance = new MessageCache();
        }
        return instance;
    }
    
    private MessageCache() {
        cache = new ExpiringCache<String, Object>(1000);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Message> getPlayerMessage(int index) {
        // A value under this key that is not an ArrayList makes the cast throw; that is caught
        // below and null is returned.
        ArrayList<Message> objList = null;
        try {
            // Pages are keyed by index and language code.
            String key = "MESSAGE_" + index + "_" + SessionHolder.getLanguageCode();
            objList = (ArrayList<Message>) cache.get(key);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerMessage", ex);
        }

        return objList;
    }
    
    /**
     * index is not checked; any int, including a negative one, forms its own key, and
     * getPlayerMessage must receive the same index to find the page.
     */
    public void putPlayerMessage(int index, ArrayList<Message> objList) {
        try {
            String key = "MESSAGE_" + index + "_" + SessionHolder.getLanguageCode();

            // Messages expire after one hour
            cache.put(key, objList, 3600000L);
            
        } catch (Exception ex) {
            Logger.error(TAG, "putPlayerMessage", ex);
        }
    }
    
    /**
     * Drops cached pages for every language. Read flags are kept separately in MessageReadStore.
     */
    public void clear() {
        try {
            cache.clear();
        } catch (Exception ex) {
            Logger.error(TAG, "clear", ex);
        }
    }
}
