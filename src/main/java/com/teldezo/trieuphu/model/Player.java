/*
 * Represents a player profile with two scores, a diamond count, win/tie/lose/cancel counters and
 * four help counts. It maps the profile to and from JSON using snake_case keys such as
 * "single_score" and "help_50_50". fromJsonString parses raw text, fromJson rejects profiles
 * without an id, and the list methods apply these per element. Challenge and TopRank reuse
 * fromJson for nested players, so its null-on-empty-id rule decides whether Challenge.info1/info2
 * are set and whether TopRank.fromJson succeeds.
 */
package com.teldezo.trieuphu.model;

import java.util.ArrayList;

import com.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Player {
    private static final String logTag = "Player";

    public String id;
    public String name;
    public String avatar;
    public int level;
    public int status;
    public long singleScore;
    public long challengeScore;
    public int diamond;
    public int winNum;
    public int tieNum;
    public int loseNum;
    public int cancelNum;
    public int help5050;
    public int helpAudience;
    public int helpExpert;
    public int helpChange;

    /**
     * Text that is null or not a JSON object throws in the constructor, which is logged and turned
     * into a null result.
     */
    public static Player fromJsonString(String input) {
        Player data = null;
        try {
            JSONObject obj = new JSONObject(input);
            data = Player.fromJson(obj);
        } catch (Exception ex) {
            Logger.error(logTag, "deserialize", ex);
        }
        return data;
    }

    /**
     * Returns null when obj is null or when the id is missing or empty; every other key is
     * optional.
     */
    public static Player fromJson(JSONObject obj) {
        Player data = null;
        try {
            String id = obj.optString("id");
            String name = obj.optString("name");
            String avatar = obj.optString("avatar");
            // Level falls back to 1 rather than 0 when absent, so a profile sent without a level
            // reads as level 1; status falls back to 0.
            int level = obj.optInt("level", 1);
            int status = obj.optInt("status", 0);
            long singleScore = obj.optLong("single_score");
            long challengeScore = obj.optLong("challenge_score");
            int diamond = obj.optInt("diamond");
            int winNum = obj.optInt("win_num");
            int tieNum = obj.optInt("tie_num");
            int loseNum = obj.optInt("lose_num");
            int cancelNum = obj.optInt("cancel_num");
            int help5050 = obj.optInt("help_50_50");
            int helpAudience = obj.optInt("help_audience");
            int helpExpert = obj.optInt("help_expert");
            int helpChange = obj.optInt("help_change");
            // Runs after all reads, so a record whose "id" is missing or "" yields null, which
            // listFromJson then skips.
            if (id == null || id.isEmpty()) {
                return null;
            }
            data = new Player();
            data.id = id;
            data.name = name;
            data.avatar = avatar;
            data.level = level;
            data.status = status;
            data.singleScore = singleScore;
            data.challengeScore = challengeScore;
            data.diamond = diamond;
            data.winNum = winNum;
            data.winNum = winNum;
            data.tieNum = tieNum;
            data.loseNum = loseNum;
            data.cancelNum = cancelNum;
            data.help5050 = help5050;
            data.helpAudience = helpAudience;
            data.helpExpert = helpExpert;
            data.helpChange = helpChange;
        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return data;
    }

    /**
     * Writes every key fromJson reads, so a player with a non-empty id round-trips. A null name or
     * avatar is left out and reads back as "".
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", this.id);
            obj.put("name", this.name);
            obj.put("avatar", this.avatar);
            obj.put("level", this.level);
            obj.put("status", this.status);
            obj.put("single_score", this.singleScore);
            obj.put("challenge_score", this.challengeScore);
            obj.put("diamond", this.diamond);
            obj.put("win_num", this.winNum);
            obj.put("tie_num", this.tieNum);
            obj.put("lose_num", this.loseNum);
            obj.put("cancel_num", this.cancelNum);
            obj.put("help_50_50", this.help5050);
            obj.put("help_audience", this.helpAudience);
            obj.put("help_expert", this.helpExpert);
            obj.put("help_change", this.helpChange);
        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return obj;
    }

    /**
     * Returns null only for a null arr. Players without an id are skipped, and a non-object
     * element ends the loop while keeping those already parsed.
     */
    public static ArrayList<Player> listFromJson(JSONArray arr) {
        ArrayList<Player> data = null;
        if (arr != null) {
            data = new ArrayList<Player>();
            try {
                for (int i = 0; i < arr.length(); i++) {
                    Player pl = Player.fromJson(arr.getJSONObject(i));
                    if (pl != null) {
                        data.add(pl);
                    }
                }
            } catch (Exception ex) {
                Logger.error(logTag, "deserialize", ex);
            }
        }
        return data;
    }

    /**
     * Null or empty input gives null. toJson never returns null, so each element adds one entry; a
     * null element throws, and the catch returns the array built up to it.
     */
    public static JSONArray listToJson(ArrayList<Player> items) {
        JSONArray arr = null;
        try {
            if (items == null || items.size() == 0) {
                return null;
            }
            arr = new JSONArray();
            for (Player item : items) {
                arr.put(item.toJson());
            }
        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return arr;
    }
}
