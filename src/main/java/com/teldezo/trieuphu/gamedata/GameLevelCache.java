package com.teldezo.trieuphu.gamedata;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.ScoreTier;
import com.common.cache.ObjectCache;
import com.common.log.Logger;

import java.util.ArrayList;

/**
 * In-memory score-tier list, one per session token.
 */
class GameLevelCache {

    private static final String TAG = "GameLevelCache";

    private static GameLevelCache instance = null;

    private ObjectCache<String,Object> cache = null;

    private GameLevelCache() {
        this.cache = new ObjectCache<String, Object>(1000);
    }

    public static GameLevelCache getInstance() {
        if (instance == null) {
            instance = new GameLevelCache();
        }
        return instance;
    }

    public void putGameLevels(ArrayList<ScoreTier> items) {
        try {
            String sessionToken = SessionHolder.getSessionToken();
            // For example, token "abc" gives "GAME_LEVEL_abc". An entry stored under another
            // session's token is not returned.
            String cacheKey = "GAME_LEVEL_" + sessionToken;
            cache.put(cacheKey, items);
        } catch (Exception e) {
            Logger.error(TAG, "setGameLevel", e);
        }
    }

    public ArrayList<ScoreTier> getGameLevels() {
        ArrayList<ScoreTier> result = null;
        try {
            String sessionToken = SessionHolder.getSessionToken();
            String cacheKey = "GAME_LEVEL_" + sessionToken;
            // The cache holds Object values, so the list comes back through an unchecked cast.
            result = (ArrayList<ScoreTier>) cache.get(cacheKey);
        } catch (Exception e) {
            Logger.error(TAG, "getGameLevel", e);
        }
        return result;
    }

}
