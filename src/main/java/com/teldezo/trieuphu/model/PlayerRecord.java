/*
 * Holds one player's entry (name, right, stop flag, score and bonus) and converts it to and from
 * JSON; -1 in the int fields marks a value that was never set.
 */
package com.teldezo.trieuphu.model;

import com.common.log.Logger;

import org.json.JSONObject;

public class PlayerRecord {
    private static final String TAG = "PlayerRecord";

    public String player = null;
    public int right = -1;
    public boolean stop = false;
    public int score = -1;
    public int bonus = -1;

    public PlayerRecord(){}

    public static PlayerRecord fromJson(JSONObject jsonObject) {
        PlayerRecord result = null;
        try {
            // optString returns an empty string, not null, for a missing key, so the null check
            // below passes for every object and a missing player becomes "". Missing right, score
            // and bonus fall back to -1, and stop falls back to false.
            String player = jsonObject.optString("player");
            int right = jsonObject.optInt("right", -1);
            boolean stop = jsonObject.optBoolean("stop");
            int score = jsonObject.optInt("score", -1);
            int bonus = jsonObject.optInt("bonus", -1);
            if (player != null) {
                result = new PlayerRecord();
                result.player = player;
                result.right = right;
                result.stop = stop;
                result.score = score;
                result.bonus = bonus;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "serialize", ex);
        }

        return result;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json drops a key whose value is null, so an unset player is left out of the
            // output rather than written as null.
            jsonObject.put("player", this.player);
            jsonObject.put("right", this.right);
            jsonObject.put("stop", this.stop);
            jsonObject.put("score", this.score);
            jsonObject.put("bonus", this.bonus);
        } catch (Exception ex) {
            Logger.error(TAG, "serialize", ex);
        }

        return jsonObject;
    }
}
