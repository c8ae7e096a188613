/*
 * Keeps the score-tier list in one shared in-memory object cache, with the session's current
 * language code as the only varying key part, so each language has its own slot. Reads cast the
 * stored object back to a list, and a miss or any exception gives null.
 */
package com.teldezo.trieuphu.gamedata;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.ScoreTier;
import com.common.cache.ObjectCache;
import com.common.log.Logger;

import java.util.ArrayList;

/**
 * In-memory score-tier list, one per language code.
 */
class GameLevelCache {

    private static final String TAG = "GameLevelCache";

    private static GameLevelCache instance = null;

    /**
     * Private to this class, so putGameLevels is its only writer and the cast in getGameLevels
     * holds.
     */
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
            String languageCode = SessionHolder.getLanguageCode();
            // For example, code "abc" gives "GAME_LEVEL_abc". An entry stored under another
            // language's code is not returned.
            String cacheKey = "GAME_LEVEL_" + languageCode;
            cache.put(cacheKey, items);
        } catch (Exception e) {
            Logger.error(TAG, "setGameLevel", e);
        }
    }

    public ArrayList<ScoreTier> getGameLevels() {
        ArrayList<ScoreTier> result = null;
        try {
            String languageCode = SessionHolder.getLanguageCode();
            String cacheKey = "GAME_LEVEL_" + languageCode;
            result = (ArrayList<ScoreTier>) cache.get(cacheKey);
        } catch (Exception e) {
            Logger.error(TAG, "getGameLevel", e);
        }
        return result;
    }

}
