/*
 * Holds pages of challenge notifications in memory, keyed by page index and language code, with
 * the same key built in get and put. It can also remove a single notification by id across the
 * cached pages. Every method catches and logs its exceptions, so callers see null or no effect
 * instead of a failure.
 */
package com.teldezo.trieuphu.cache;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Challenge;
import com.common.cache.ExpiringCache;
import com.common.log.Logger;

import java.util.ArrayList;

/**
 * Notify cache
 */
class NotifyCache {

    private static final String         TAG      = "NotifyCache";

    private static NotifyCache instance = null;
    private ExpiringCache<String, Object> cache    = null;

    public static NotifyCache getInstance() {
        if (instance == null) {
            instance = new NotifyCache();
        }
        return instance;
    }
    
    private NotifyCache() {
        cache = new ExpiringCache<String, Object>(1000);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Challenge> getPlayerNotify(int index) {
        ArrayList<Challenge> objList = null;
        try {
            String key = "NOTIFY_" + index + "_" + SessionHolder.getLanguageCode();
            objList = (ArrayList<Challenge>) cache.get(key);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerNotify", ex);
        }

        return objList;
    }
    
    public void putPlayerNotify(int index, ArrayList<Challenge> objList) {
        try {
            String key = "NOTIFY_" + index + "_" + SessionHolder.getLanguageCode();
            cache.put(key, objList, 300000L);
        } catch (Exception ex) {
            Logger.error(TAG, "putPlayerNotify", ex);
        }
    }
    
    // Removes the first cached notify with the given id, scanning pages until an empty one
    public void removePlayerNotify(String id) {
        try {
            // Pages are scanned from index 0, at most 100, under the current language code only.
            // For example, with page 0 holding A and B and page 1 holding C, removing C misses
            // page 0, then finds C at position 0 of page 1 and stops. If page 1 were not cached,
            // the scan would stop there, leaving any C on page 2.
            for(int i = 0; i < 100; i ++ ){
                ArrayList<Challenge> objList = getPlayerNotify(i);
                if(objList != null && objList.size() != 0){
                    int position = 0 ;
                    boolean isFound = false;
                    for(int j = 0; j < objList.size(); j++)
                    {
                        // id must not be null; equals on null throws, which is caught and logged
                        // with nothing removed.
                        if(id.equals(objList.get(j).id)){
                            position = j;
                            isFound = true;
                            break;
                        }
                    }
                    if(isFound){
                        // The item is removed from the list returned by getPlayerNotify, and
                        // nothing is written back with put.
                        objList.remove(position);
                        objList.trimToSize();
                        if(objList.size() == 0){
                            objList.clear();
                        }
                        break;
                    }
                }else{
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "removePlayerNotify", ex);
        }
    }
    
    public void clear() {
        try {
            cache.clear();
        } catch (Exception ex) {
            Logger.error(TAG, "clear", ex);
        }
    }
}
