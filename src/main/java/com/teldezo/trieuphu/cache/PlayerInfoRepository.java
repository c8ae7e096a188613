/*
 * Resolves players from three sources: the in-memory PlayerInfoCache for any id, the persisted
 * PlayerInfoStore for the signed-in player, and PlayerApi when neither holds one. The signed-in
 * player depends on AccountManager's social profile, and each server result is written back to the
 * matching store. Public methods log exceptions and return null or false instead of throwing.
 */
package com.teldezo.trieuphu.cache;

import android.content.Context;

import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.UserProfile;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.util.FacebookUtils;
import com.common.log.Logger;

import java.util.ArrayList;

/**
 * Player Info repository
 */
public class PlayerInfoRepository {

    private static final String         TAG = "PlayerInfoRepository";

    /**
     * Fixed once when the class loads, from the clock in milliseconds, so it is the same for every
     * guest player in one process but differs between runs.
     */
    public static final String guessInfoKey = "INFO_GUESS_" + System.currentTimeMillis();
    private static Context              context     = null;
    private static PlayerInfoRepository instance    = null;

    /**
     * Get instance
     */
    public static PlayerInfoRepository getInstance() {
        if (instance == null) {
            // context is set here rather than in the constructor; createGuessPlayer is reachable
            // only through an instance, so it always finds context set.
            context = MainApplication.appContext;
            instance = new PlayerInfoRepository();
        }
        return instance;
    }

    /**
     * Private Constructor
     */
    private PlayerInfoRepository() {
        // Do nothing
    }

    /**
     * Get players info
     * 
     * @param playerId
     */
    public Player getPlayerInfo(String playerId) {

        Player obj = null;
        try {
            obj = PlayerInfoCache.getInstance().getPlayerInfo(playerId);
            // On a miss getPlayerInfos is asked with the single id, and its first element is taken
            // and cached; a null first element is returned without caching.
            if (obj == null) {
                ArrayList<Player> objList = PlayerApi.getInstance().getPlayerInfos(playerId);
                if (objList != null && objList.size() != 0) {
                    obj = objList.get(0);
                    if(obj != null){
                        PlayerInfoCache.getInstance().putPlayerInfo(obj);
                    }
                }
                
            }

        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerInfo", ex);
        }
        return obj;
    }

    /**
     * Get player login
     */
    public Player getCurrentPlayerInfo(boolean forRemote) {
        Player obj = null;
        try {
            UserProfile user = AccountManager.getInstance().getSocial();
            if (user != null) {
                // forRemote true always asks the server and overwrites the stored copy. False uses
                // the stored copy and asks the server only when none is stored for this language.
                // No profile means null either way.
                if(forRemote){
                    String playerId = FacebookUtils.joinIds(user.id, user.type);
                    obj = PlayerApi.getInstance().getPlayerInfo(playerId, user.name, user.avatar);
                    if (obj != null) {
                        PlayerInfoStore.getInstance().setPlayerInfo(obj);
                    }
                }else{
                    obj = PlayerInfoStore.getInstance().getPlayerInfo();
                    if (obj == null) {
                        String playerId = FacebookUtils.joinIds(user.id, user.type);
                        obj = PlayerApi.getInstance().getPlayerInfo(playerId, user.name, user.avatar);
                        if (obj != null) {
                            PlayerInfoStore.getInstance().setPlayerInfo(obj);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerInfo", ex);
        }
        return obj;
    }
    
    public Player createGuessPlayer(){
        Player obj = new Player();
        obj.id = guessInfoKey;
        // Besides id, only name and level are set; the guest player is neither cached nor stored.
        obj.name = context.getString(R.string.app__main_guess);
        obj.level = 1;
        
        return obj;
    }
    
    public Player getLocalOrRemotePlayerInfo(){
        Player obj = null;
        try {
            obj = getCurrentPlayerInfo(false);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerInfo", ex);
        }
        return obj;
    }
    
    public boolean logoutPlayer(){
        boolean result = false;
        try {
            // Clears the whole player store, including entries saved under other language codes.
            result = PlayerInfoStore.getInstance().clearPlayer();
        } catch (Exception ex) {
            Logger.error(TAG, "logoutPlayer", ex);
        }
        return result;
    }
}
