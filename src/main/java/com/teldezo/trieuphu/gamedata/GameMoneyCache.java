/*
 * Keeps the reward list in an ObjectCache so GameMoneyManager can avoid reading storage. saveMoney
 * and loadMoney build the key from SessionHolder's language code at call time, so a language
 * switch between the two calls reads a different slot.
 */
package com.teldezo.trieuphu.gamedata;

import com.common.cache.ObjectCache;
import com.common.log.Logger;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Reward;

import java.util.ArrayList;

/**
 * In-memory reward list. The key includes the language code, so each language sees only its own
 * list.
 */
class GameMoneyCache {
	
	private static final String TAG = "GameMoneyCache";
	private static GameMoneyCache instance = null;
	private ObjectCache<String, Object> cache = null;
	
	private GameMoneyCache() {
		cache = new ObjectCache<String, Object>(1000);
	}
	
	public static GameMoneyCache getInstance() {
		if (instance == null)
			instance = new GameMoneyCache();
		return instance;
	}
	
	public void saveMoney(ArrayList<Reward> rewards) {
		try {
			String key = "GAME_MONEY_" + SessionHolder.getLanguageCode();
			cache.put(key, rewards);
		} catch (Exception e) {
			Logger.logException(TAG, "setGameMoney", e);
		}
	}
	
	public ArrayList<Reward> loadMoney() {
		ArrayList<Reward> data = null;
		try {
			String key = "GAME_MONEY_" + SessionHolder.getLanguageCode();
			// If the stored value is not an ArrayList, the cast throws, the exception is logged
			// and null is returned.
			data = (ArrayList<Reward>) cache.get(key);
		} catch (Exception e) {
			Logger.logException(TAG, "getGameMoney", e);
		}
		return data;
	}

}
