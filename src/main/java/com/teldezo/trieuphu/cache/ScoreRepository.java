/*
 * Fetches a player's weekly and monthly score lists, trying ScoreCache before PlayerApi and
 * writing non-empty remote lists back into the cache. Both methods follow the same cache-first
 * path, so the cache key, not the year argument, decides which stored list comes back. clear
 * empties the cache so that the next read goes to the server.
 */
package com.teldezo.trieuphu.cache;

import com.common.log.Logger;
import com.teldezo.trieuphu.model.MonthlyScore;
import com.teldezo.trieuphu.model.WeeklyScore;

import java.util.ArrayList;

public class ScoreRepository {

    private static final String TAG = "ScoreRepository";
    private static ScoreRepository instance;

    private ScoreRepository() {
    }

    public static ScoreRepository getInstance() {
        if (instance == null) {
            instance = new ScoreRepository();
        }
        return instance;
    }

    /**
     * Cache-first: a non-empty cached list is returned whatever year is asked, since year only
     * reaches the remote fetch. Empty results are never cached, so they are fetched again on every
     * call. Exceptions are logged, and the last value read is returned.
     */
    public ArrayList<WeeklyScore> getPlayerScoreWeek(String playerId, int year) {
        ArrayList<WeeklyScore> data = null;
        try {
            data = ScoreCache.getInstance().getPlayerScoreWeek(playerId);

            if (data != null && data.size() != 0) {
                return data;
            }

            data = PlayerApi.getInstance().getPlayerScoreWeek(playerId, year);
            if (data != null && data.size() != 0) {
                ScoreCache.getInstance().putPlayerScoreWeek(playerId, data);
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "getPlayerScoreWeek", e);
        }

        return data;
    }

    /**
     * Monthly twin of getPlayerScoreWeek. It follows the same cache-first rule, uses year only for
     * the remote call, and returns null or empty remote results without caching them.
     */
    public ArrayList<MonthlyScore> getPlayerScoreMonth(String playerId, int year) {
        ArrayList<MonthlyScore> data = null;
        try {
            data = ScoreCache.getInstance().getPlayerScoreMonth(playerId);

            if (data != null && data.size() != 0) {
                return data;
            }

            // Reached on a cache miss or an empty cached list. For example, with no cached entry
            // and a remote list of 12 entries, those 12 are cached and returned.
            data = PlayerApi.getInstance().getPlayerScoreMonth(playerId, year);
            if (data != null && data.size() != 0) {
                ScoreCache.getInstance().putPlayerScoreMonth(playerId, data);
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "getPlayerScoreMonth", e);
        }

        return data;
    }


    /**
     * Only local data is affected; the next read of either list calls PlayerApi.
     */
    public void clear() {
        try {
            ScoreCache.getInstance().clear();
        }
        catch (Exception e) {
            Logger.error(TAG, "clear", e);
        }
    }

}
