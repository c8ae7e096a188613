package com.teldezo.trieuphu.cache;

import com.teldezo.trieuphu.model.TopPlayer;
import com.teldezo.trieuphu.util.CalendarUtils;
import com.common.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Top Leader repository
 */
public class TopLeaderRepository {

    private static final String     TAG      = "TopLeaderRepository";
    private static TopLeaderRepository instance;
    /**
     * Set once when the singleton is constructed, so the "current" periods do not advance while
     * the process lives.
     */
    private static int currentWeek = 0;
    private static int currentMonth = 0;
    private static int currentYear = 0;
    private static int currentWeekYear = 0;

    /**
     * Get instance
     */
    public static TopLeaderRepository getInstance() {
        if (instance == null) {
            instance = new TopLeaderRepository();
        }
        return instance;
    }

    /**
     * Private constructor
     */
    private TopLeaderRepository() {
        Calendar cal = Calendar.getInstance();
        // WEEK_OF_YEAR follows the default locale's week rules, meaning its first day of the week
        // and the minimal days in week one.
        currentWeek = cal.get(Calendar.WEEK_OF_YEAR);
        currentWeekYear = CalendarUtils.getWeekYear(cal);
        // Calendar.MONTH is zero-based: January gives 0 and is stored as 1.
        currentMonth = cal.get(Calendar.MONTH) + 1;
        currentYear = cal.get(Calendar.YEAR);
        
        Logger.debug(TAG, "CURRENT TOP_YEAR:" + currentWeek);
        Logger.debug(TAG, "CURRENT MONTH:" + currentMonth);
        Logger.debug(TAG, "CURRENT YEAR:" + currentYear);
    }

    /**
     * Get top leader current week
     * 
     * @param index
     */
    public ArrayList<TopPlayer> getTopCurrentWeek(int index) {
        // Exceptions are logged, and the value assigned so far, possibly null, is returned. The
        // same applies to every getter below.
        ArrayList<TopPlayer> objList = null;
        try {

            // Get from cache
            objList = TopLeaderCache.getInstance().getPlayerTopCurrentWeek(
                    index);
            // An empty cached page counts as a miss and goes to the server. Empty server results
            // are never cached, so they are requested again on the next call.
            if (objList == null || objList.size() == 0) {
                // The English locale keeps digits ASCII whatever the device locale. For example,
                // 12 and 3 give "12-3".
                String period = String.format(new Locale("en"), "%d-%d", currentWeek, currentWeekYear);
                // Get from server (1 = week ranking)
                objList = PlayerApi.getInstance().getPlayerTop(1, period, index);
                // Verify then put to cache
                if (objList != null && objList.size() != 0) {
                    TopLeaderCache.getInstance().putPlayerTopCurrentWeek(index,
                            objList);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getTopCurrentWeek", ex);
        }
        return objList;
    }

    /**
     * get top leader by year
     * 
     */
    public ArrayList<TopPlayer> getTopYearByIndex(int index, int year) {

        ArrayList<TopPlayer> objList = null;
        try {
            // Get from cache
            objList = TopLeaderCache.getInstance().getPlayerTopYearIndex(index, year);
            if (objList == null || objList.size() == 0) {
                // The year ranking period is the bare year number.
                String period = String.format(new Locale("en"), "%d", year);
                // Get from server (3 = year ranking)
                objList = PlayerApi.getInstance().getPlayerTop(
                        3, period, index);

                // Verify then put to cache
                if (objList != null && objList.size() != 0) {
                    TopLeaderCache.getInstance().putPlayerTopYearIndex(index, year, objList);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getTopYearByIndex", ex);
        }
        return objList;
    }

    /**
     * get top leader by week
     * 
     * @param index, week, year
     */
    public ArrayList<TopPlayer> getTopWeekByIndex(int index, int week, int year) {
        ArrayList<TopPlayer> objList = null;
        try {
            // Get from cache
            objList = TopLeaderCache.getInstance().getPlayerTopWeekIndex(index, year, week);
            if (objList == null || objList.size() == 0) {
                // Week first, as for the current week. Fetched pages are cached under index, year
                // and week.
                String period = String.format(new Locale("en"), "%d-%d", week, year);
                // Get from server
                objList = PlayerApi.getInstance().getPlayerTop(1, period, index);
                // Verify then put to cache
                if (objList != null && objList.size() != 0) {
                    TopLeaderCache.getInstance().putPlayerTopWeekIndex(index, year, week, objList);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getTopWeekByIndex", ex);
        }
        return objList;
    }
    
    /**
     * Get top leader current month
     * 
     * @param index
     */
    public ArrayList<TopPlayer> getTopCurrentMonth(int index) {
        ArrayList<TopPlayer> objList = null;
        try {

            // Get from cache
            objList = TopLeaderCache.getInstance().getPlayerTopCurrentMonth(
                    index);
            if (objList == null || objList.size() == 0) {
                // Month comes first here: currentMonth 3 gives "3-" followed by the year.
                String period = String.format(new Locale("en"), "%d-%d", currentMonth, currentYear);
                // Get from server (2 = month ranking)
                objList = PlayerApi.getInstance().getPlayerTop(2, period, index);
                // Verify then put to cache
                if (objList != null && objList.size() != 0) {
                    TopLeaderCache.getInstance().putPlayerTopCurrentMonth(index,
                            objList);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getTopCurrentMonth", ex);
        }
        return objList;
    }

    /**
     * get top leader by month
     * 
     * @param index, month, year
     */
    public ArrayList<TopPlayer> getTopMonthByIndex(int index, int month, int year) {
        ArrayList<TopPlayer> objList = null;
        try {
            // Get from cache
            objList = TopLeaderCache.getInstance().getPlayerTopMonthIndex(index, year, month);
            if (objList == null || objList.size() == 0) {
                // Month first, as for the current month.
                String period = String.format(new Locale("en"), "%d-%d", month, year);
                // Get from server
                objList = PlayerApi.getInstance().getPlayerTop(2, period, index);
                // Verify then put to cache
                if (objList != null && objList.size() != 0) {
                    TopLeaderCache.getInstance().putPlayerTopMonthIndex(index, year, month, objList);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getTopMonthByIndex", ex);
        }
        return objList;
    }
    
    /**
     * Get top leader current year
     * 
     * @param index
     */
    public ArrayList<TopPlayer> getTopCurrentYear(int index) {
        ArrayList<TopPlayer> objList = null;
        try {
            // Get from cache
            objList = TopLeaderCache.getInstance().getPlayerTopCurrentYear(index);
            if (objList == null || objList.size() == 0) {
                // Uses the year captured at construction.
                String period = String.format(new Locale("en"), "%d", currentYear);
                // Get from server
                objList = PlayerApi.getInstance().getPlayerTop(
                        3, period, index);

                // Verify then put to cache
                if (objList != null && objList.size() != 0) {
                    TopLeaderCache.getInstance().putPlayerTopCurrentYear(index,
                            objList);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getTopCurrentYear", ex);
        }
        return objList;
    }
}
