/*
 * Reads month and score pairs from JSON, either one object at a time or a whole array into a list;
 * there is no way to write them back to JSON.
 */
package com.teldezo.trieuphu.model;

import com.common.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyScore {
    private static final String TAG = "MonthlyScore";

    public int month;
    public long score;

    public MonthlyScore() {}

    /**
     * optInt and optLong give 0 for a missing or non-numeric key, so any non-null object yields a
     * record; a null argument throws inside the try, and the method returns null.
     */
    public static MonthlyScore fromJson(JSONObject jsonObject) {
        MonthlyScore result = null;
        try {
            int month = jsonObject.optInt("month");
            long score = jsonObject.optLong("score");
            result = new MonthlyScore();
            result.month = month;
            result.score = score;
        } catch (Exception ex) {
            Logger.error(TAG, "serialize", ex);
        }

        return result;
    }

    public static ArrayList<MonthlyScore> listFromJson(JSONArray jsonArray) {
        // A null array gives null rather than an empty list.
        if (jsonArray == null) return null;

        ArrayList<MonthlyScore> result = new ArrayList<MonthlyScore>();
        try {
            int i = 0;
            while (i < jsonArray.length()) {
                // An element that is not an object makes getJSONObject throw, which ends the loop
                // and keeps the scores read so far.
                MonthlyScore monthlyScore = MonthlyScore.fromJson(
                        jsonArray.getJSONObject(i));
                if (monthlyScore != null) {
                    result.add(monthlyScore);
                }
                i++;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "deserialize", ex);
        }
        return result;
    }
}
