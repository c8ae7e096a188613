/*
 * Supplies the score-tier list sorted by id from three sources in turn: the remote API, the
 * in-memory GameLevelCache and GameLevelPrefs storage. loadLevels tries the API first and writes a
 * non-empty result to both local stores. getLevels reads only the cache and then prefs, and copies
 * a prefs hit into the cache. getLevel builds an id lookup from getLevels on first use.
 */
package com.teldezo.trieuphu.gamedata;

import com.common.log.Logger;
import com.teldezo.trieuphu.model.ScoreTier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GameLevelManager {
	
	public static final String TAG = "GameLevelManager";
	private static GameLevelManager instance = null;
	/**
	 * Filled once by getLevel and kept for the singleton's life. It is rebuilt only while null or
	 * empty, so tiers loaded after that do not reach it.
	 */
	private HashMap<Integer, ScoreTier> levelMap = null;
	
	private GameLevelManager() {}
	
	public static GameLevelManager getInstance() {
		if (instance == null)
			instance = new GameLevelManager();
		return instance;
	}
	
	/**
	 * Sorts in place by ascending id, so ids 3, 1, 2 become 1, 2, 3. A failure is only logged.
	 */
	private void sortLevels(ArrayList<ScoreTier> levels) {
		try {
			Collections.sort(levels, new Comparator<ScoreTier>() {
				@Override
				public int compare(ScoreTier o1, ScoreTier o2) {
					return o1.id - o2.id;
				}
			});
		} catch (Exception e) {
			Logger.logException(TAG, "sortGameLevel", e);
		}
	}
	
	public ScoreTier getLevel(int levelId) {
		try {
			// When no tiers are available, null is returned and the map stays null, so the next
			// call tries the load again.
			if(levelMap == null || levelMap.size() == 0) {
				ArrayList<ScoreTier> levels = getLevels();
				if(levels == null || levels.size() == 0)
					return null;
				levelMap = new HashMap<Integer, ScoreTier>();
				for (ScoreTier scoreTier : levels) {
					// With duplicate ids, the last tier in sorted order replaces the earlier ones.
					levelMap.put(scoreTier.id, scoreTier);
				}
			}
			return levelMap.get(levelId);
		} catch (Exception e) {
			Logger.logException(TAG, "getGameLevel", e);
		}
		return null;
	}
	
	/**
	 * Only an API result is saved to prefs. A cache hit is just sorted, and a prefs hit also goes
	 * into the cache. When all three sources fail, whatever prefs gave (null or empty) is
	 * returned.
	 */
	public ArrayList<ScoreTier> loadLevels() {
		ArrayList<ScoreTier> levels = null;
		try {
			// first load from api
			levels = GameApiClient.getInstance().getLevels();
			if(levels != null && levels.size() != 0) {
				// sort and save to cache & prefs
				sortLevels(levels);
				GameLevelCache.getInstance().putGameLevels(levels);
				GameLevelPrefs.getInstance().saveLevels(levels);
			} else {
				levels = GameLevelCache.getInstance().getGameLevels();
				if(levels != null && levels.size() != 0) {
					// sort
					sortLevels(levels);
				} else {
					levels = GameLevelPrefs.getInstance().loadLevels();
					if(levels != null && levels.size() != 0) {
						// sort and put cache
						sortLevels(levels);
						GameLevelCache.getInstance().putGameLevels(levels);
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, "initGameLevel", e);
		}
		return levels;
	}
	
	/**
	 * Local-only variant of loadLevels: it skips the API, and its result may be null or empty.
	 */
	public ArrayList<ScoreTier> getLevels() {
		ArrayList<ScoreTier> levels = null;
		try {
			levels = GameLevelCache.getInstance().getGameLevels();
			if(levels != null && levels.size() != 0) {
				// sort
				sortLevels(levels);
			} else {
				levels = GameLevelPrefs.getInstance().loadLevels();
				if(levels != null && levels.size() != 0) {
					// sort and put cache
					sortLevels(levels);
					GameLevelCache.getInstance().putGameLevels(levels);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, "getGameLevel", e);
		}
		return levels;
	}
}
