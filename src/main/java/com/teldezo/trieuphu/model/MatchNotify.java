/*
 * Turns a notification payload, given as raw JSON text or a parsed object, into a MatchNotify and
 * back. fromJsonString parses the text and delegates to fromJson. fromJson reads match_type,
 * match_id and notify_id leniently, passes "match_data" to Match.fromJson, and passes
 * "round_me"/"round_challenge" to TopRank.fromJson. Each nested part is independent: a Match
 * missing a required key, or a TopRank lacking info or round, leaves only that field null while
 * the notification is still returned.
 */
package com.teldezo.trieuphu.model;

import com.common.log.Logger;

import org.json.JSONObject;

public class MatchNotify {
    public static final String logTag = "MatchNotify";

    public int matchType;
    public String matchId;
    public String notifyId;
    public Match matchData;
    public TopRank roundMe;
    public TopRank roundChallenge;

    /**
     * Malformed or null text throws inside the JSONObject constructor; the catch logs it and the
     * method returns null.
     */
    public static MatchNotify fromJsonString(String input) {
        MatchNotify data = null;
        try {
            JSONObject obj = new JSONObject(input);
            data = MatchNotify.fromJson(obj);
        } catch (Exception ex) {
            Logger.error(logTag, "deserialize", ex);
        }
        return data;
    }

    /**
     * Has no required key, so it returns null only when obj is null.
     */
    public static MatchNotify fromJson(JSONObject obj) {
        MatchNotify data = null;
        try {
            int matchType = obj.optInt("match_type");
            String matchId = obj.optString("match_id");
            String notifyId = obj.optString("notify_id");
            Match matchData = null;
            JSONObject objMatch = obj.optJSONObject("match_data");
            if (objMatch != null) {
                matchData = Match.fromJson(objMatch);
            }
            TopRank roundMe = null;
            JSONObject objRoundMe = obj.optJSONObject("round_me");
            if (objRoundMe != null) {
                roundMe = TopRank.fromJson(objRoundMe);
            }
            TopRank roundChallenge = null;
            JSONObject objRoundChallenge = obj.optJSONObject("round_challenge");
            if (objRoundChallenge != null) {
                roundChallenge = TopRank.fromJson(objRoundChallenge);
            }
            data = new MatchNotify();
            data.matchType = matchType;
            data.matchId = matchId;
            data.notifyId = notifyId;
            data.matchData = matchData;
            data.roundMe = roundMe;
            data.roundChallenge = roundChallenge;

        } catch (Exception ex) {
            Logger.error(logTag, "deserialize", ex);
        }
        return data;
    }

    /**
     * Nested values are converted first, and null ones are omitted. The keys match those fromJson
     * reads, so a parsed notification re-serializes in the same shape.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {

            JSONObject objMatchData = null;
            if (this.matchData != null) {
                objMatchData = matchData.toJson();
            }

            JSONObject objRoundMe = null;
            if (this.roundMe != null) {
                objRoundMe = roundMe.toJson();
            }

            JSONObject objRoundChallenge = null;
            if (this.roundChallenge != null) {
                objRoundChallenge = roundChallenge.toJson();
            }

            obj.put("match_type", this.matchType);
            obj.put("match_id", this.matchId);
            obj.put("notify_id", this.notifyId);
            obj.put("match_data", objMatchData);
            obj.put("round_me", objRoundMe);
            obj.put("round_challenge", objRoundChallenge);

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return obj;
    }
}
