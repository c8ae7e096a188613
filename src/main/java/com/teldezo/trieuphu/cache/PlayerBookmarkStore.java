/*
 * Keeps bookmarked players as a JSON array string in a private SharedPreferences file, with one
 * entry for each language code, and holds the last parsed list in memory. getBookmarks serves that
 * in-memory list while its key matches the current language. addBookmark and removeBookmark edit
 * the same list object that getBookmarks returns and then write it back, so the in-memory list and
 * the stored value stay in step. getBookmarkPage slices the list into pages of 30.
 */
package com.teldezo.trieuphu.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.Logger;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Player;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class PlayerBookmarkStore {

	private static final String TAG     				= "d";
	
	private static PlayerBookmarkStore 	instance 		= null;
	private static SharedPreferences 	preferences 	= null;
	
	/**
	 * Only a non-empty list is ever cached; bookmarkCacheKey records which language key the list
	 * was read from.
	 */
	private ArrayList<Player> 			bookmarkCache 	= null;
	private String 						bookmarkCacheKey = null;
	
	private PlayerBookmarkStore() {
		preferences 	= MainApplication.appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}
	
	public static PlayerBookmarkStore getInstance() {
		if(instance == null)	instance = new 	PlayerBookmarkStore();
		return instance;
	}
	
	private ArrayList<Player> paginate(ArrayList<Player> list, int page) {
		// Page p covers positions 30p to 30p+29. With 45 bookmarks, page 1 gives subList(30, 45),
		// which holds 15 players, and page 2 starts at 60, past the end, so it returns null.
		int startPlayerPosition 	= page * 30;
		ArrayList<Player> listPage	= null;
		// A negative page passes this test and makes subList throw; getBookmarkPage catches that
		// and returns null.
		if(startPlayerPosition < list.size()) {
			int toIndexExclusive 	= Math.min(list.size(), (page + 1) * 30);
            if (startPlayerPosition < toIndexExclusive) {
            	List<Player> infoList =  list.subList(startPlayerPosition, toIndexExclusive);          
            	if(infoList != null && !infoList.isEmpty()){
            		listPage		= new ArrayList<Player>();
            		listPage.addAll(infoList);
            	}
            }
		}
		return listPage;
	}
	
	public ArrayList<Player> getBookmarkPage(int page) {
		ArrayList<Player> list			= null;
		try {
			ArrayList<Player> bookmarks = getBookmarks();
			if(bookmarks != null && bookmarks.size() != 0) {
				list = paginate(bookmarks, page);
			}
		} catch (Exception e) {
			Logger.error(TAG, "getBookmarkPlayerInfo", e);
		}
		return list;
	}
	
	public boolean addBookmark(Player player) {
		boolean ret = false;
		try {
			ArrayList<Player> list = getBookmarks();
			if(list == null) list = new ArrayList<Player>();
			
			// Matching is by id. Adding a player who is already present leaves the list unchanged
			// but still rewrites it, and the return value is the commit result in either case.
			for(Player info : list) {
				if(info.id.equals(player.id)) {
					ret = true;
					break;
				}
			}
			
			if(!ret) list.add(player);
			
			String key	= "BOOKMARK_" + SessionHolder.getLanguageCode();			
			ret = preferences.edit().putString(key, Player.listToJson(list).toString()).commit();
		} catch (Exception e) {
			Logger.error(TAG, "addBookmarkPlayerInfo", e);
		}
		return ret;
	}
	
	public ArrayList<Player> getBookmarks() {
		ArrayList<Player> list			= null;
		try {
			String key					= "BOOKMARK_" + SessionHolder.getLanguageCode();
			if(bookmarkCache != null && bookmarkCache.size() != 0 && key.equals(bookmarkCacheKey)) {
				list = bookmarkCache;
			} else {	
				String data 			= preferences.getString(key, null);
				if(data != null && data.length() != 0) {
					JSONArray json 		= new JSONArray(data);
					// An empty stored array returns null and leaves the cache untouched.
					if(json.length() == 0)	return list;
					list = bookmarkCache= Player.listFromJson(json);
					bookmarkCacheKey	= key;
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, "getBookmarkPlayerInfo", e);
		}
		return list;
	}
	
	public boolean removeBookmark(Player player) {
		boolean ret = false;
		try {
			ArrayList<Player> list = getBookmarks();
			if(list == null) 	return ret;
			for(int i = 0; i < list.size(); i++) {
				if(list.get(i).id.equals(player.id)) {
					list.remove(i);
					ret = true;
			    	break;
				}
			}
			// When the last bookmark is removed, an empty string is stored, and getBookmarks reads
			// that back as null. The key is rewritten even if no id matched.
			String data = "";
			if(list != null && list.size() != 0) 	data = Player.listToJson(list).toString();
			String key	= "BOOKMARK_" + SessionHolder.getLanguageCode();
			ret = preferences.edit().putString(key, data).commit();
		} catch (Exception e) {
			Logger.error(TAG, "removeBookmarkPlayerInfo", e);
		}
		return ret;
	}
}
