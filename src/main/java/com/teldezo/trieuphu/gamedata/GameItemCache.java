package com.teldezo.trieuphu.gamedata;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Item;
import com.common.cache.ObjectCache;
import com.common.log.Logger;

import java.util.ArrayList;

/**
 * In-memory item lists per item type. Keys include the language code, so entries stored under one
 * language are not read under another.
 */
class GameItemCache {

    private static final String TAG = "GameItemCache";

    private static GameItemCache instance = null;

    private ObjectCache<String,Object> cache = null;

    private GameItemCache() {
        this.cache = new ObjectCache<String, Object>(1000);
    }

    public static GameItemCache getInstance() {
        if (instance == null) {
            instance = new GameItemCache();
        }
        return instance;
    }

    public void putGameItems(int type, ArrayList<Item> items) {
        try {
            String languageCode = SessionHolder.getLanguageCode();
            // For example, type 2 with code "abc" gives "GAME_ITEM_2_abc". This must match the
            // key built in getGameItems. A null code becomes the text "null".
            String cacheKey = "GAME_ITEM_" + type + "_" + languageCode;
            cache.put(cacheKey, items);
        } catch (Exception e) {
            Logger.error(TAG, "putGameItem", e);
        }
    }

    public ArrayList<Item> getGameItems(int type) {
        ArrayList<Item> result = null;
        try {
            String languageCode = SessionHolder.getLanguageCode();
            String cacheKey = "GAME_ITEM_" + type + "_" + languageCode;
            // The cache holds Object values, so the list comes back through an unchecked cast.
            result = (ArrayList<Item>)cache.get(cacheKey);
        } catch (Exception e) {
            Logger.error(TAG, "getGameItem", e);
        }
        return result;
    }

}
