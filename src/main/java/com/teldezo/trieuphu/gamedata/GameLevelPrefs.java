package com.teldezo.trieuphu.gamedata;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.Logger;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.ScoreTier;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Stores the tier list as a JSON string in private shared preferences. Each language code gets its
 * own entry.
 */
class GameLevelPrefs {
	
	private static final String TAG = "GameLevelPrefs";
	private static GameLevelPrefs instance = null;
	private static SharedPreferences prefs = null;
	private static final String PREF_NAME = "PREF_GAME_LEVEL";
	
	private GameLevelPrefs() {
		prefs= MainApplication.appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public static GameLevelPrefs getInstance() {
		if (instance == null) {
			instance = new GameLevelPrefs();
		}
		return instance;
	}
	
	public boolean saveLevels(ArrayList<ScoreTier> scoreTiers) {
		boolean result = false;
		try {
			String keyPref = "GAME_LEVEL_DATA_" + SessionHolder.getLanguageCode();
			String json = ScoreTier.listToJson(scoreTiers).toString();
			// commit() writes synchronously, and its result is what this method returns.
			result = prefs.edit().putString(keyPref, json).commit();
		} catch (Exception e) {
			Logger.logException(TAG, "setGameLevel", e);
		}
		return result;
	}
	
	/**
	 * Returns null when nothing is stored for this language, when the stored string is empty, or
	 * when the JSON fails to parse.
	 */
	public ArrayList<ScoreTier> loadLevels() {
		ArrayList<ScoreTier> data = null;
		try {
			String keyPref = "GAME_LEVEL_DATA_" + SessionHolder.getLanguageCode();
			String json = prefs.getString(keyPref, null);
			if(json != null && json.length() != 0)
				data = ScoreTier.listFromJson(new JSONArray(json));
		} catch (Exception e) {
			Logger.logException(TAG, "getGameLevelFromCacheOrAPI", e);
		}
		return data;
	}
}
