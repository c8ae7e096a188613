/*
 * Gives callers one entry point for messages. Pages come from MessageCache or, on a miss, from
 * PlayerApi for the current player, while read flags pass straight through to MessageReadStore.
 * Each public method catches and logs exceptions and falls back to null or false, so callers never
 * see an exception from here.
 */
package com.teldezo.trieuphu.cache;

import com.teldezo.trieuphu.model.Message;
import com.teldezo.trieuphu.model.Player;
import com.common.log.Logger;

import java.util.ArrayList;

/**
 * Message repository
 */
public class MessageRepository {

    private static final String TAG      = "MessageRepository";

    private static MessageRepository instance;

    /**
     * Get instance
     */
    public static MessageRepository getInstance() {
        if (instance == null) {
            instance = new MessageRepository();
        }
        return instance;
    }

    /**
     * Private constructor
     */
    private MessageRepository() {
        // Do nothing
    }

    /**
     * Get message from queries
     * 
     * @param index
     */
    public ArrayList<Message> getPlayerMessage(int index) {
        ArrayList<Message> objList = null;
        try {
            // Get from cache
            objList = MessageCache.getInstance().getPlayerMessage(index);
            // A null or empty cached page triggers a fetch, which needs the current player's id;
            // getLocalOrRemotePlayerInfo may itself ask the server when no player is stored
            // locally.
            if (objList == null || objList.size() == 0) {
                Player player = PlayerInfoRepository.getInstance()
                        .getLocalOrRemotePlayerInfo();
                // With no player found, nothing is fetched and the cached value, null or an empty
                // list, is returned as is.
                if (player != null) {
                    // Get from server
                    objList = PlayerApi.getInstance().getPlayerMessage(
                            player.id, index);

                    // Verify then put to cache
                    if (objList != null && objList.size() != 0) {
                        MessageCache.getInstance().putPlayerMessage(index,
                                objList);
                    }
                }
            }

        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerMessage", ex);
        }
        return objList;
    }

    // clear
    public void clear(){
        try {
            // Clearing also drops read flags for every language code, so all messages show as
            // unread afterwards.
            MessageCache.getInstance().clear();
            MessageReadStore.getInstance().clear();
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerMessageAsRead", ex);
        }
    }
    
    // set message is read
    public boolean setPlayerMessageAsRead(int id){
        boolean result = false;
        try {
            result = MessageReadStore.getInstance().setPlayerMessageAsRead(id);
        } catch (Exception ex) {
            Logger.error(TAG, "setPlayerMessageAsRead", ex);
        }
        return result;
    }
    
    // get message is read
    public boolean getPlayerMessageAsRead(int id){
        boolean result = false;
        try {
            result = MessageReadStore.getInstance().getPlayerMessageAsRead(id);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerMessageAsRead", ex);
        }
        return result;
    }
}
