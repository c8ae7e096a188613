package com.teldezo.trieuphu.util;

import com.common.log.Logger;

import java.util.Calendar;

public class CalendarUtils {
    private static final String TAG = "CalendarUtils";
    /**
     * Works on a copy, so the argument is unchanged. The copy is moved back by the days since
     * the first day of the week. E.g. Sunday first (1) on a Wednesday (4) gives -3, and Monday
     * first (2) on a Sunday (1) gives -6. Returns null on failure, such as null input.
     */
    public static Calendar getStartDateOfWeek (Calendar calendar) {
        Calendar start = null;
        try {
            start = (Calendar)calendar.clone();
            int dif = start.getFirstDayOfWeek() - start.get(Calendar.DAY_OF_WEEK);
            if (dif > 0) dif -= 7;
            start.add(Calendar.DAY_OF_WEEK, dif);
        }catch (Exception e) {
            Logger.error(TAG, "getStartDateOfWeek", e);
        }
        return start;
    }

    /**
     * A copy of the input plus six days. Given a week start, this gives that week's last day.
     */
    public static Calendar getEndDateOfWeek (Calendar calendar) {
        Calendar end = null;
        try {
            end = (Calendar) calendar.clone();
            end.add(Calendar.DAY_OF_YEAR, 6);
        } catch (Exception e) {
            Logger.error(TAG, "getEndDateOfWeek", e);
        }

        return end;
    }

    /**
     * The year that WEEK_OF_YEAR counts in: a late-December day in week 1 belongs to the next
     * year, an early-January day in week 52 or 53 to the year before.
     */
    public static int getWeekYear (Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        if (calendar.get(Calendar.MONTH) == Calendar.JANUARY) return week >= 52 ? year - 1 : year;
        return week == 1 ? year + 1 : year;
    }
}
