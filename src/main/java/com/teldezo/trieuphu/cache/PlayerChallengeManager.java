/*
 * Supplies the challenge lists and bookmark operations through one singleton. World and similar
 * lists are read from PlayerChallengeCache first. On a miss, they are fetched through PlayerApi
 * for the current player returned by PlayerInfoRepository; the player's own entry is dropped and
 * the result is cached. Bookmark calls pass straight to PlayerBookmarkStore, and exceptions are
 * logged and turned into false or null.
 */
package com.teldezo.trieuphu.cache;

import java.util.ArrayList;

import com.common.log.Logger;
import com.teldezo.trieuphu.model.Player;

public class PlayerChallengeManager {
	private static final String TAG     				= "PlayerChallengeManager";
	
	private static PlayerChallengeManager instance 		= null;
	
	private PlayerChallengeManager() {}
	
	public static PlayerChallengeManager getInstance() {
		if(instance == null) instance = new 	PlayerChallengeManager();
		return instance;
	}
	
	/* --------------------------------------------
	 * CHALLENGE INFO
	 * */
	public ArrayList<Player> getChallengeWorldList(int page) {
		// A null or empty cached list counts as a miss, so an empty page is requested from the
		// server again on every call.
		ArrayList<Player> list 			= null;
		try {
			list = PlayerChallengeCache.getInstance().getChallengeWorld(page);
			if(list == null || list.size() == 0) {
				Player currentPlayerInfo = PlayerInfoRepository.getInstance().getLocalOrRemotePlayerInfo();
				if(currentPlayerInfo != null) {
					list = PlayerApi.getInstance().getPlayerChallengeWorld(currentPlayerInfo.id, page);
					if(list != null 			&& list.size() != 0) {
						for(int i = 0; i < list.size(); i++) {
							// Only the first entry whose id matches the current player's is
							// removed. If that was the only entry, an empty list is cached and is
							// read back as a miss next time.
							if(list.get(i).id.equals(currentPlayerInfo.id)) {
								list.remove(i);
								break;
							}
						}
						PlayerChallengeCache.getInstance().putChallengeWorld(page, list);
					}
				} 
			}
		} catch(Exception e) {
			Logger.error(TAG, "getPlayerChallengeWorld", e);
		}
		return list;
	}
	
	public ArrayList<Player> getChallengeSimilarList(int page) {
		ArrayList<Player> list 			= null;
		try {
			list = PlayerChallengeCache.getInstance().getChallengeSimilar(page);
			if(list == null || list.size() == 0) {
				Player currentPlayerInfo = PlayerInfoRepository.getInstance().getLocalOrRemotePlayerInfo();
				if(currentPlayerInfo != null) {
					// The current player's level goes into the request, so cached pages keep
					// players matched to the earlier level until they expire.
					list = PlayerApi.getInstance().getPlayerChallengeSimilar(currentPlayerInfo.id, currentPlayerInfo.level, page);
					if(list != null 			&& list.size() != 0) {
						for(int i = 0; i < list.size(); i++) {
							if(list.get(i).id.equals(currentPlayerInfo.id)) {
								list.remove(i);
								break;
							}
						}
						PlayerChallengeCache.getInstance().putChallengeSimilar(page, list);
					}
				} 
			}
		} catch(Exception e) {
			Logger.error(TAG, "getPlayerChallengeSimilar", e);
		}
		return list;
	}
	
	/* --------------------------------------------
	 * CHALLENGE BOOKMARK MANAGER
	 * */
	public boolean addBookmark(Player player) {
		boolean ret = false;
		try {
			ret = PlayerBookmarkStore.getInstance().addBookmark(player);
		} catch (Exception e) {
			Logger.error(TAG, "addPlayerChallengeBookmark", e);
		}
		return ret;
	}
	
	public boolean removeBookmark(Player player) {
		boolean ret = false;
		try {
			ret = PlayerBookmarkStore.getInstance().removeBookmark(player);
		} catch (Exception e) {
			Logger.error(TAG, "removePlayerChallengeBookmark", e);
		}
		return ret;
	}
	
	public ArrayList<Player> getBookmarks(int page) {
		ArrayList<Player> list 			= null;
		try {
			list = PlayerBookmarkStore.getInstance().getBookmarkPage(page);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerChallengeBookmark", e);
		}
		return list;
	}
	
	/**
	 * Checks by id against the full stored list rather than a single page. A null player throws
	 * inside the loop; the exception is logged and the method returns false.
	 */
	public boolean existsBookmark(Player player) {
		boolean ret = false;
		try {
			ArrayList<Player> list = PlayerBookmarkStore.getInstance().getBookmarks();
			if(list == null || list.size() == 0)  	return ret;
			else {
				for(Player info : list) {
					if(info.id.equals(player.id)) {
						ret = true;
						break;
					}
				}
			}
		} catch(Exception e) {
			Logger.error(TAG, "existPlayerPlayerChallengeBookmark", e);
		}
		return ret;
	}
}
