/*
 * Holds per-player weekly and monthly score lists in one shared ExpiringCache for ScoreRepository.
 * Each entry is keyed by list kind, player id and the session language code. Getters return null
 * on a miss or on failure, and setters store lists with a fixed lifetime. clear empties both kinds
 * at once.
 */
package com.teldezo.trieuphu.cache;

import com.common.log.Logger;
import com.common.cache.ExpiringCache;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.MonthlyScore;
import com.teldezo.trieuphu.model.WeeklyScore;

import java.util.ArrayList;

/**
 * Keeps weekly and monthly score lists for 30 minutes each. Keys include the language code, so an
 * entry stored under one language is not found under another.
 */
class ScoreCache {

    private static final String TAG = "ScoreCache";
    private static ScoreCache instance;

    private ExpiringCache<String, Object> cache = null;

    private ScoreCache() {
        cache = new ExpiringCache<>(1000);
    }

    public static ScoreCache getInstance() {
        if (instance == null) {
            instance = new ScoreCache();
        }
        return instance;
    }

    public ArrayList<WeeklyScore> getPlayerScoreWeek(String playerId) {
        ArrayList<WeeklyScore> data = null;
        try {
            // Key shape: "SCORE_WEEK_" + playerId + "_" + code, e.g. player 42 with code abc
            // gives SCORE_WEEK_42_abc. The WEEK/MONTH prefixes keep a player's two lists apart.
            String key = ("SCORE_WEEK_" + playerId + "_" + SessionHolder.getLanguageCode());
            // The unchecked cast holds because this key shape is written only by
            // putPlayerScoreWeek and the cache is private; a miss yields null.
            data = (ArrayList<WeeklyScore>) cache.get(key);
        } catch (Exception e) {
            Logger.error(TAG, "getPlayerScoreWeek", e);
        }
        return data;
    }

    public void putPlayerScoreWeek(String playerId, ArrayList<WeeklyScore> data) {
        try {
            String key = ("SCORE_WEEK_" + playerId + "_" + SessionHolder.getLanguageCode());
            // The lifetime 30*60*1000 works out to 1,800,000 milliseconds. If the language code
            // changes after a put, the old entry can't be reached until it expires or clear runs.
            cache.put(key, data,30*60*1000);
        } catch (Exception e) {
            Logger.error(TAG, "putPlayerScoreWeek", e);
        }
    }

    public ArrayList<MonthlyScore> getPlayerScoreMonth(String playerId) {
        ArrayList<MonthlyScore> data = null;
        try {
            // Same key shape as the weekly list but with a MONTH prefix, so storing a player's
            // month list never replaces their week list.
            String key = ("SCORE_MONTH_" + playerId + "_" + SessionHolder.getLanguageCode());
            data = (ArrayList<MonthlyScore>) cache.get(key);
        } catch (Exception e) {
            Logger.error(TAG, "getPlayerScoreMonth", e);
        }
        return data;
    }

    /**
     * Drops every entry, weekly and monthly, for all players and languages.
     */
    public void clear() {
        try {
            cache.clear();
        } catch (Exception e) {
            Logger.error(TAG, "clear", e);
        }
    }

    public void putPlayerScoreMonth(String playerId, ArrayList<MonthlyScore> data) {
        try {
            String key = ("SCORE_MONTH_" + playerId + "_" + SessionHolder.getLanguageCode());
            // Uses the same 1,800,000 ms lifetime as the weekly list.
            cache.put(key, data,30*60*1000);
        } catch (Exception e) {
            Logger.error(TAG, "putPlayerScoreMonth", e);
        }
    }
}
