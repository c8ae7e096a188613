/*
 * Supplies the reward ladder, trimmed to steps 1 to 15 and sorted by step number. It tries the
 * API, then GameMoneyCache, then GameMoneyPrefs. initMoney refreshes from the API and stores the
 * trimmed list in both local stores. getMoney reads only the local stores and copies a prefs hit
 * into the cache. Every path trims before it sorts, so the lists this class stores are already
 * trimmed.
 */
package com.teldezo.trieuphu.gamedata;

import com.common.log.Logger;
import com.teldezo.trieuphu.model.Reward;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GameMoneyManager {
	
	private static final String TAG = "GameMoneyManager";
	private static GameMoneyManager instance = null;
	
	private GameMoneyManager() {}
	
	public static GameMoneyManager getInstance() {
		if (instance == null)
			instance = new GameMoneyManager();
		return instance;
	}
	
	/**
	 * Builds a new list and leaves the input untouched, keeping rewards whose num is non-zero and
	 * at most 15. For example, nums 0, 3, 15, 16 leave 3 and 15. A null input throws inside the
	 * try and gives an empty list.
	 */
	private ArrayList<Reward> removeUnusedMoney(ArrayList<Reward> money) {
		ArrayList<Reward> newArray = new ArrayList<Reward>();
		try {
			for (Reward reward : money) {
				// keep only entries 1 to 15
				if(reward.num != 0
						&& reward.num <= 15) {
					newArray.add(reward);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, "removeGameMoneyUnUse", e);
		}
		return newArray;
	}
	
	/**
	 * Sorts in place by ascending num, giving the ladder its step order.
	 */
	private void sortMoney(ArrayList<Reward> money) {
		try {
			Collections.sort(money, new Comparator<Reward>() {
				@Override
				public int compare(Reward o1, Reward o2) {
					return o1.num - o2.num;
				}
			});
		} catch (Exception e) {
			Logger.logException(TAG, "sortGameMoney", e);
		}
	}
	
	/**
	 * If trimming leaves nothing, the empty list is still saved and returned. When every source
	 * fails, the prefs result (null or empty) comes back.
	 */
	public ArrayList<Reward> initMoney() {
		ArrayList<Reward> money = null;
		try {
			// first load from api
			money = GameApiClient.getInstance().getMoney();
			if(money != null && money.size() != 0) {
				// optimize money
				money = removeUnusedMoney(money);
				// sort and save to cache & prefs
				sortMoney(money);
				GameMoneyCache.getInstance().saveMoney(money);
				GameMoneyPrefs.getInstance().saveMoney(money);
			} else {
				money = GameMoneyCache.getInstance().loadMoney();
				if(money != null && money.size() != 0) {
					money = removeUnusedMoney(money);
					// sort
					sortMoney(money);
				} else {
					money = GameMoneyPrefs.getInstance().loadMoney();
					if(money != null && money.size() != 0) {
						money = removeUnusedMoney(money);
						// sort and put cache
						sortMoney(money);
						GameMoneyCache.getInstance().saveMoney(money);
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, "initGameMoney", e);
		}
		return money;
	}
	
	/**
	 * Same as initMoney without the API step; a cache hit is trimmed and sorted again on each
	 * call.
	 */
	public ArrayList<Reward> getMoney() {
		ArrayList<Reward> money = null;
		try {
			money = GameMoneyCache.getInstance().loadMoney();
			if(money != null && money.size() != 0) {
				money = removeUnusedMoney(money);
				// sort
				sortMoney(money);
			} else {
				money = GameMoneyPrefs.getInstance().loadMoney();
				if(money != null && money.size() != 0) {
					money = removeUnusedMoney(money);
					// sort and put cache
					sortMoney(money);
					GameMoneyCache.getInstance().saveMoney(money);
				}
			}
		} catch (Exception e) {
			Logger.logException(TAG, "getGameMoney", e);
		}
		return money;
	}
}
