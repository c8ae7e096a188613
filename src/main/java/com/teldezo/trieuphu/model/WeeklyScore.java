/*
 * Parses week and score pairs from JSON objects or arrays into plain holders; there is no
 * conversion back to JSON.
 */
package com.teldezo.trieuphu.model;

import com.common.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeeklyScore {
    private static final String TAG = "WeeklyScore";

    public int week;
    public long score;

    public WeeklyScore() {}

    public static WeeklyScore fromJson(JSONObject jsonObject) {
        WeeklyScore result = null;
        try {
            // Missing or non-numeric keys read as 0, so a week or score of 0 can mean the value
            // was absent; only a null object, which throws and is logged, gives null.
            int week = jsonObject.optInt("week");
            long score = jsonObject.optLong("score");
            result = new WeeklyScore();
            result.week = week;
            result.score = score;
        } catch (Exception ex) {
            Logger.error(TAG, "serialize", ex);
        }

        return result;
    }

    public static ArrayList<WeeklyScore> listFromJson(JSONArray jsonArray) {
        // A null array gives null, and an empty array gives an empty list.
        if (jsonArray == null) return null;

        ArrayList<WeeklyScore> result = new ArrayList<WeeklyScore>();
        try {
            int i = 0;
            while (i < jsonArray.length()) {
                // An element that is not an object throws, ending the loop with the weeks parsed
                // so far.
                WeeklyScore weeklyScore = WeeklyScore.fromJson(jsonArray.getJSONObject(i));
                if (weeklyScore != null) {
                    result.add(weeklyScore);
                }
                i++;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "deserialize", ex);
        }
        return result;
    }
}
