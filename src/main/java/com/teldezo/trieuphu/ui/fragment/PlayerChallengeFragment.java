/*
 * Supplies the challenge list one page at a time from PlayerChallengeManager's bookmarks.
 */
package com.teldezo.trieuphu.ui.fragment;

import com.common.log.Logger;
import com.teldezo.trieuphu.cache.PlayerChallengeManager;
import com.teldezo.trieuphu.model.Player;

import java.util.ArrayList;

public class PlayerChallengeFragment extends BaseChallengeFragment {

    private static final String TAG = "PlayerChallengeFragment";


    @Override
    public ArrayList<Player> loadChallenges(int page) {
        try {
            // Any exception yields null, which the base fragment handles like an empty page.
            return PlayerChallengeManager.getInstance().getBookmarks(page);
        } catch (Exception e) {
            Logger.log(TAG, "getPlayerInfoList", e);
        }
        return null;
    }

}
