/*
 * Pairs a Player with a PlayerRecord plus two integers, and converts the pair to and from JSON
 * under "info", "round", "rankInTop" and "typeOfTop". Unlike the other models, these keys are
 * camelCase. fromJson returns a value only when both nested objects parse, so a missing info, a
 * player without an id, or a missing round yields null; MatchNotify stores that null as is.
 */
package com.teldezo.trieuphu.model;

import com.common.log.Logger;

import org.json.JSONObject;

public class TopRank {
    private static final String logTag = "TopRank";

    public int rankInTop;
    public int typeOfTop;
    public Player info;
    public PlayerRecord round;

    public TopRank() {
        this.rankInTop = 0;
        this.typeOfTop = 0;
        this.info = null;
        this.round = null;
    }

    public static TopRank fromJson(JSONObject obj) {
        TopRank data = null;
        try {
            int rankInTop = obj.optInt("rankInTop");
            int typeOfTop = obj.optInt("typeOfTop");
            Player info = null;
            JSONObject objInfo = obj.optJSONObject("info");
            if (objInfo != null) {
                info = Player.fromJson(objInfo);
            }
            PlayerRecord round = null;
            JSONObject objRound = obj.optJSONObject("round");
            if (objRound != null) {
                round = PlayerRecord.fromJson(objRound);
            }

            // Both parts are required; for example, a payload with a valid round but an info whose
            // id is "" gives null.
            if (info == null || round == null) {
                return null;
            }
            data = new TopRank();
            data.rankInTop = rankInTop;
            data.typeOfTop = typeOfTop;
            data.info = info;
            data.round = round;

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return data;
    }

    /**
     * Null nested parts are omitted from the output, so a TopRank built by the no-argument
     * constructor serializes to just the two integer keys.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            JSONObject objInfo = null;
            if (this.info != null) {
                objInfo = info.toJson();
            }
            JSONObject objRound = null;
            if (this.round != null) {
                objRound = round.toJson();
            }
            obj.put("rankInTop", this.rankInTop);
            obj.put("typeOfTop", this.typeOfTop);
            obj.put("info", objInfo);
            obj.put("round", objRound);
        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return obj;
    }
}
