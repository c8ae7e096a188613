/*
 * Keeps single players in memory by player id and language code through one lazily created
 * instance. putPlayerInfo builds its key from obj.id, so it matches what getPlayerInfo looks up
 * for that id. Exceptions are logged, and a read failure gives null.
 */
package com.teldezo.trieuphu.cache;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Player;
import com.common.cache.ExpiringCache;
import com.common.log.Logger;

/**
 * Player Info cache
 */
class PlayerInfoCache {

    private static final String         TAG      = "PlayerInfoCache";

    private static PlayerInfoCache      instance = null;
    private ExpiringCache<String, Object> cache    = null;

    public static PlayerInfoCache getInstance() {
        if (instance == null) {
            instance = new PlayerInfoCache();
        }
        return instance;
    }
    
    private PlayerInfoCache() {
        cache = new ExpiringCache<String, Object>(1000);
    }

    public Player getPlayerInfo(String playerId) {
        Player obj = null;
        try {
            // The same playerId under another language code is a different entry.
            String key = "INFO_" + playerId + "_" + SessionHolder.getLanguageCode();
            obj = (Player) cache.get(key);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerInfo", ex);
        }

        return obj;
    }
    
    public void putPlayerInfo(Player obj) {
        try {
            // A null obj makes obj.id throw; it is caught and logged, and nothing is stored.
            String key = "INFO_" + obj.id + "_" + SessionHolder.getLanguageCode();
            // Entries expire after 5 minutes
            cache.put(key, obj, 300000L);
        } catch (Exception ex) {
            Logger.error(TAG, "putPlayerInfo", ex);
        }
    }
}
