/*
 * Provides the similar-player list to BaseChallengeFragment by forwarding its page number to
 * PlayerChallengeManager.getChallengeSimilarList.
 */
package com.teldezo.trieuphu.ui.fragment;

import com.common.log.Logger;
import com.teldezo.trieuphu.cache.PlayerChallengeManager;
import com.teldezo.trieuphu.model.Player;

import java.util.ArrayList;

public class SimilarChallengeFragment extends BaseChallengeFragment {

	// ------------------------------ FIELDS ------------------------------

	private static final String TAG = "SimilarChallengeFragment";

	// ------------------------- OVERRIDDEN METHODS --------------------------

	@Override
	public ArrayList<Player> loadChallenges(int page) {
		ArrayList<Player> challenges = null;
		// If the manager throws, the error is logged and null is returned in place of a list.
		try {
			PlayerChallengeManager manager = PlayerChallengeManager.getInstance();
			challenges = manager.getChallengeSimilarList(page);
		} catch (Exception e) {
			Logger.error(TAG, "getPlayerInfoList", e);
		}
		return challenges;
	}
}
