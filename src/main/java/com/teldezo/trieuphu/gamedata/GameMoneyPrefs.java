package com.teldezo.trieuphu.gamedata;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.Logger;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Reward;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Stores the reward list as a JSON string in private shared preferences. Each language code gets
 * its own key.
 */
class GameMoneyPrefs {
	
	private static final String TAG = "GameMoneyPrefs";
	private static GameMoneyPrefs instance = null;
	private static SharedPreferences prefs = null;
	private static final String PREF_NAME = "PREF_GAME_MONEY";
	
	private GameMoneyPrefs() {
		prefs= MainApplication.appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public static GameMoneyPrefs getInstance() {
		if (instance == null) {
			instance = new GameMoneyPrefs();
		}
		return instance;
	}
	
	public boolean saveMoney(ArrayList<Reward> rewards) {
		boolean result = false;
		try {
			String keyPref = "GAME_MONEY_DATA_" + SessionHolder.getLanguageCode();
			String json = Reward.listToJson(rewards).toString();
			// commit() is synchronous. A false return means the write did not reach storage.
			result = prefs.edit().putString(keyPref, json).commit();
		} catch (Exception e) {
			Logger.logException(TAG, "setGameMoney", e);
		}
		return result;
	}
	
	/**
	 * Returns null when nothing is stored for this language, when the stored string is empty, or
	 * when the JSON fails to parse.
	 */
	public ArrayList<Reward> loadMoney() {
		ArrayList<Reward> rewards = null;
		try {
			String keyPref = "GAME_MONEY_DATA_" + SessionHolder.getLanguageCode();
			String json = prefs.getString(keyPref, null);
			if(json != null && json.length() != 0)
				rewards = Reward.listFromJson(new JSONArray(json));
		} catch (Exception e) {
			Logger.logException(TAG, "getGameMoneyFromCacheOrAPI", e);
		}
		return rewards;
	}
}
