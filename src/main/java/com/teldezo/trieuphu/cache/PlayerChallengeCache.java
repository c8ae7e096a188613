/*
 * Holds challenge player lists in memory in an ExpiringCache, keyed by list kind, page number and
 * current language code, so each page in each language is stored and expires separately. Entries
 * are put with a lifetime of 300000 in the cache's own time unit. Getters cast the stored object
 * back to a list of players; a miss or a failed cast gives null.
 */
package com.teldezo.trieuphu.cache;

import java.util.ArrayList;

import com.common.cache.ExpiringCache;
import com.common.log.Logger;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Player;

class PlayerChallengeCache {
	private static final String TAG     				= "PlayerChallengeCache";
	
	private static PlayerChallengeCache instance 		= null;
	
	private ExpiringCache<String, Object> 	cache 			= null;
	
	private PlayerChallengeCache() {
		cache = new ExpiringCache<String, Object>(1000);
	}
	
	public static PlayerChallengeCache getInstance() {
		if(instance == null) instance = new 	PlayerChallengeCache();
		return instance;
	}
	
	/**
	 * The key must be built exactly as in putChallengeWorld. After a language change, pages cached
	 * under the earlier language can no longer be reached and must be fetched again.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Player> getChallengeWorld(int page) {
		ArrayList<Player> data 		= null;
		try {
			String cacheKey			= "INFO_CHALLENGE_WORLD_" + page + "_" + SessionHolder.getLanguageCode();
			data 					= (ArrayList<Player>) cache.get(cacheKey);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerChallengeWorld", e);
		}
		return data;
	}
	
	public void putChallengeWorld(int page, ArrayList<Player> data) {
		try {
			String cacheKey			= "INFO_CHALLENGE_WORLD_" + page + "_" + SessionHolder.getLanguageCode();
			cache.put(cacheKey, data, 300000L);
		} catch (Exception e) {
			Logger.error(TAG, "putPlayerChallengeWorld", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<Player> getChallengeSimilar(int page) {
		ArrayList<Player> data 		= null;
		try {
			String cacheKey			= "INFO_CHALLENGE_SIMILAR_" + page + "_" + SessionHolder.getLanguageCode();
			data 					= (ArrayList<Player>) cache.get(cacheKey);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerChallengeSimilar", e);
		}
		return data;
	}
	
	/**
	 * The SIMILAR prefix keeps these pages apart from world pages that have the same number.
	 */
	public void putChallengeSimilar(int page, ArrayList<Player> data) {
		try {
			String cacheKey			= "INFO_CHALLENGE_SIMILAR_" + page + "_" + SessionHolder.getLanguageCode();
			cache.put(cacheKey, data, 300000L);
		} catch (Exception e) {
			Logger.error(TAG, "putPlayerChallengeSimilar", e);
		} 
	}
	
}
