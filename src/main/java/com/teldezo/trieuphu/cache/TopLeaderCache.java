/*
 * Holds leaderboard pages in memory under keys built from a period kind, the page index, any year,
 * week or month numbers, and the session's language code. Each period kind has a getter and a
 * putter that build the same key string. They must stay in step, or stored pages are never found
 * again. Every method logs its exceptions, so a failed read returns null and a failed write stores
 * nothing.
 */
package com.teldezo.trieuphu.cache;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.TopPlayer;
import com.common.cache.ExpiringCache;
import com.common.log.Logger;

import java.util.ArrayList;

/**
 * Top Leader cache
 */
class TopLeaderCache {

    private static final String         TAG      = "TopLeaderCache";

    private static TopLeaderCache instance = null;
    /**
     * One ExpiringCache holds every period kind at once, so pages of different kinds stay apart
     * only because their key prefixes differ.
     */
    private ExpiringCache<String, Object> cache    = null;

    public static TopLeaderCache getInstance() {
        if (instance == null) {
            instance = new TopLeaderCache();
        }
        return instance;
    }
    
    private TopLeaderCache() {
        cache = new ExpiringCache<String, Object>(1000);
    }

    // byweek
    @SuppressWarnings("unchecked")
    public ArrayList<TopPlayer> getPlayerTopCurrentWeek(int index) {
        ArrayList<TopPlayer> objList = null;
        try {
            // Current-period keys carry no period number, only index and language code. Their
            // prefix keeps them apart from the LEADER_TOP_WEEK_, LEADER_TOP_MONTH_ and
            // LEADER_TOP_YEAR_ entries.
            String key = "LEADER_TOP_CURRENT_WEEK_" + index + "_" + SessionHolder.getLanguageCode();
            // A value under this key that is not an ArrayList makes the cast throw; that is caught
            // and null is returned, the same as a miss.
            objList = (ArrayList<TopPlayer>) cache.get(key);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerTopCurrentWeek", ex);
        }

        return objList;
    }
    
    @SuppressWarnings("unchecked")
    public ArrayList<TopPlayer> getPlayerTopYearIndex(int index, int year) {
        ArrayList<TopPlayer> objList = null;
        try {
            // Index comes before year, e.g. index 2 with year y gives "LEADER_TOP_YEAR_2_" + y +
            // "_" + code; putPlayerTopYearIndex builds the same string.
            String key = "LEADER_TOP_YEAR_" + index + "_" + year + "_" + SessionHolder.getLanguageCode();
            objList = (ArrayList<TopPlayer>) cache.get(key);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerTopYearIndex", ex);
        }

        return objList;
    }
    
    /**
     * Parameters come as index, year, week, matching putPlayerTopWeekIndex; a caller that swaps
     * year and week gets a different key and a miss.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<TopPlayer> getPlayerTopWeekIndex(int index, int year, int week) {
        ArrayList<TopPlayer> objList = null;
        try {
            // For example, index 0 and week 3 give "LEADER_TOP_WEEK_0_" + year + "_3_" + code.
            String key = "LEADER_TOP_WEEK_" + index + "_" + year + "_" + week+ "_" + SessionHolder.getLanguageCode();
            objList = (ArrayList<TopPlayer>) cache.get(key);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerTopWeekIndex", ex);
        }

        return objList;
    }
    
    /**
     * No size check is made here; callers decide whether an empty list is worth storing.
     */
    public void putPlayerTopWeekIndex(int index, int year, int week, ArrayList<TopPlayer> objList) {
        try {
            String key = "LEADER_TOP_WEEK_" + index + "_" + year + "_" + week+ "_" + SessionHolder.getLanguageCode();
            cache.put(key, objList, 300000L);
        } catch (Exception ex) {
            Logger.error(TAG, "putPlayerTopWeekIndex", ex);
        }
    }
    
    /**
     * Key matches getPlayerTopYearIndex: index, then year, then language code.
     */
    public void putPlayerTopYearIndex(int index, int year, ArrayList<TopPlayer> objList) {
        try {
            String key = "LEADER_TOP_YEAR_" + index + "_" + year + "_" +  SessionHolder.getLanguageCode();
            cache.put(key, objList, 300000L);
        } catch (Exception ex) {
            Logger.error(TAG, "putPlayerTopYearIndex", ex);
        }
    }
    
    /**
     * Writes the key getPlayerTopCurrentWeek reads, built from index and language code only.
     */
    public void putPlayerTopCurrentWeek(int index, ArrayList<TopPlayer> objList) {
        try {
            String key = "LEADER_TOP_CURRENT_WEEK_" + index + "_" +  SessionHolder.getLanguageCode();
            cache.put(key, objList, 300000L);
        } catch (Exception ex) {
            Logger.error(TAG, "putPlayerTopWeek", ex);
        }
    }
    
    
    // bymonth
    @SuppressWarnings("unchecked")
    public ArrayList<TopPlayer> getPlayerTopCurrentMonth(int index) {
        ArrayList<TopPlayer> objList = null;
        try {
            // Same shape as the current-week key with MONTH in the prefix, e.g. index 0 gives
            // "LEADER_TOP_CURRENT_MONTH_0_" + code.
            String key = "LEADER_TOP_CURRENT_MONTH_" + index + "_" + SessionHolder.getLanguageCode();
            objList = (ArrayList<TopPlayer>) cache.get(key);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerTopCurrentMonth", ex);
        }

        return objList;
    }
    
    @SuppressWarnings("unchecked")
    public ArrayList<TopPlayer> getPlayerTopMonthIndex(int index, int year, int month) {
        ArrayList<TopPlayer> objList = null;
        try {
            // Year then month follow the index, e.g. index 1, year y and month 7 give
            // "LEADER_TOP_MONTH_1_" + y + "_7_" + code; the parameters arrive as year, month.
            String key = "LEADER_TOP_MONTH_" + index + "_" + year + "_" + month+ "_" + SessionHolder.getLanguageCode();
            objList = (ArrayList<TopPlayer>) cache.get(key);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerTopMonthIndex", ex);
        }

        return objList;
    }
    
    public void putPlayerTopMonthIndex(int index, int year, int month, ArrayList<TopPlayer> objList) {
        try {
            String key = "LEADER_TOP_MONTH_" + index + "_" + year + "_" + month + "_" +  SessionHolder.getLanguageCode();
            cache.put(key, objList, 300000L);
        } catch (Exception ex) {
            Logger.error(TAG, "putPlayerTopMonthIndex", ex);
        }
    }
    
    /**
     * Pairs with getPlayerTopCurrentMonth; index and language code are the only varying parts.
     */
    public void putPlayerTopCurrentMonth(int index, ArrayList<TopPlayer> objList) {
        try {
            String key = "LEADER_TOP_CURRENT_MONTH_" + index + "_" +  SessionHolder.getLanguageCode();
            cache.put(key, objList, 300000L);
        } catch (Exception ex) {
            Logger.error(TAG, "putPlayerTopCurrentMonth", ex);
        }
    }

    
    // byyear
    @SuppressWarnings("unchecked")
    public ArrayList<TopPlayer> getPlayerTopCurrentYear(int index) {
        ArrayList<TopPlayer> objList = null;
        try {
            // LEADER_TOP_CURRENT_YEAR_ differs from LEADER_TOP_YEAR_, so the current year's pages
            // and a given year's pages are cached separately even for the same year number.
            String key = "LEADER_TOP_CURRENT_YEAR_" + index + "_" + SessionHolder.getLanguageCode();
            objList = (ArrayList<TopPlayer>) cache.get(key);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerTopCurrentYear", ex);
        }

        return objList;
    }
    
    public void putPlayerTopCurrentYear(int index, ArrayList<TopPlayer> objList) {
        try {
            String key = "LEADER_TOP_CURRENT_YEAR_" + index + "_" +  SessionHolder.getLanguageCode();
            cache.put(key, objList, 300000L);
        } catch (Exception ex) {
            Logger.error(TAG, "putPlayerTopCurrentYear", ex);
        }
    }
}
