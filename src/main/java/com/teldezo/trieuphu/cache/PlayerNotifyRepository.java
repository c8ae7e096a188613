/*
 * Serves a player's challenge notifications page by page. It reads NotifyCache first and falls
 * back to PlayerApi, using the id of the player from PlayerInfoRepository. Non-empty remote pages
 * are stored back in the cache. Deletion drops the entry from the cache first and then asks the
 * server to delete it.
 */
package com.teldezo.trieuphu.cache;

import com.common.log.Logger;
import com.teldezo.trieuphu.model.Challenge;
import com.teldezo.trieuphu.model.Player;

import java.util.ArrayList;

public class PlayerNotifyRepository {

    private static final String TAG = "PlayerNotifyRepository";
    private static PlayerNotifyRepository instance;

    private PlayerNotifyRepository() {
    }

    public static PlayerNotifyRepository getInstance() {
        if (instance == null) {
            instance = new PlayerNotifyRepository();
        }
        return instance;
    }

    /**
     * Returns the cached page when it is non-empty; otherwise it returns the remote result, which
     * may be null or empty and is then not cached. With no player, whatever the cache returned
     * (null or empty) is returned.
     */
    public ArrayList<Challenge> getPlayerNotify(int page) {
        ArrayList<Challenge> data = null;
        try {
            data = NotifyCache.getInstance().getPlayerNotify(page);
            if (data != null && data.size() != 0) {
                return data;
            }
            Player player = PlayerInfoRepository.getInstance().getLocalOrRemotePlayerInfo();
            if (player != null) {
                data = PlayerApi.getInstance().getPlayerNotify(player.id, page);
                if (data != null && data.size() != 0) {
                    NotifyCache.getInstance().putPlayerNotify(page, data);
                }
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "getPlayerNotify", e);
        }
        return data;
    }

    public boolean deletePlayerNotify(String notifyId) {
        try {
            // The cache entry is removed even when no player is found or the remote call throws;
            // in both cases false is returned.
            NotifyCache.getInstance().removePlayerNotify(notifyId);

            Player player = PlayerInfoRepository.getInstance().getLocalOrRemotePlayerInfo();
            if (player != null) {
                return PlayerApi.getInstance().deletePlayerNotify(player.id, notifyId);
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "deletePlayerNotify", e);
            return false;
        }
        return false;
    }

    /**
     * Clears only the local notification cache; nothing is sent to the server.
     */
    public boolean clear() {
        try {
            NotifyCache.getInstance().clear();
        }
        catch (Exception e) {
            Logger.error(TAG, "clear", e);
            return false;
        }
        return true;
    }
}
