/*
 * Maps a match to and from JSON, nesting two PlayerRecord rounds under "round_1"/"round_2" and a
 * QuestionSet under "questions". Unlike the lenient models, fromJson treats id, type, status,
 * created and finished as required: it reads them with the throwing get getters, and any one
 * missing makes the whole result null. The nested parts are optional and stay null when absent.
 * toJson writes the same keys and leaves out nested keys whose objects are null.
 */
package com.teldezo.trieuphu.model;

import com.common.log.Logger;

import org.json.JSONObject;

public class Match {
    private static final String logTag = "Match";

    public String id;
    public PlayerRecord round1;
    public PlayerRecord round2;
    public QuestionSet questions;
    public int type;
    public int status;
    public long created;
    public long finished;

    /**
     * The JSONObject is created only after the nested conversions, so an exception from
     * PlayerRecord.toJson or QuestionSet.toJson returns null rather than a partly filled object.
     */
    public JSONObject toJson() {
        JSONObject obj = null;
        try {
            JSONObject objRound1 = null;
            JSONObject objRound2 = null;
            JSONObject objQuestions = null;
            if (this.questions != null) {
                objQuestions = this.questions.toJson();
            }
            if (this.round1 != null) {
                objRound1 = round1.toJson();
            }
            if (this.round2 != null) {
                objRound2 = round2.toJson();
            }
            obj = new JSONObject();
            obj.put("id", this.id);
            // A null nested value removes the key instead of writing JSON null, so fromJson later
            // sees that part as absent.
            obj.put("round_1", objRound1);
            obj.put("round_2", objRound2);
            obj.put("questions", objQuestions);
            obj.put("type", this.type);
            obj.put("status", this.status);
            obj.put("created", this.created);
            obj.put("finished", this.finished);

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return obj;
    }

    /**
     * A null obj returns null without logging; any missing required key is logged and also returns
     * null.
     */
    public static Match fromJson(JSONObject obj) {
        Match data = null;
        if (obj != null) {
            try {
                // getString throws when "id" is missing, and the catch turns that into a null
                // Match.
                String id = obj.getString("id");
                PlayerRecord round1 = null;
                PlayerRecord round2 = null;
                JSONObject objRound1 = obj.optJSONObject("round_1");
                if (objRound1 != null) {
                    round1 = PlayerRecord.fromJson(objRound1);
                }
                JSONObject objRound2 = obj.optJSONObject("round_2");
                if (objRound2 != null) {
                    round2 = PlayerRecord.fromJson(objRound2);
                }
                QuestionSet questions = null;
                JSONObject objQuestions = obj.optJSONObject("questions");
                if (objQuestions != null) {
                    questions = QuestionSet.fromJson(objQuestions);
                }
                // These four keys must be present and readable as numbers; a payload lacking only
                // "finished" still yields null, even though everything else parsed.
                int type = obj.getInt("type");
                int status = obj.getInt("status");
                long created = obj.getLong("created");
                long finished = obj.getLong("finished");
                data = new Match();
                data.id = id;
                data.round1 = round1;
                data.round2 = round2;
                data.questions = questions;
                data.type = type;
                data.status = status;
                data.created = created;
                data.finished = finished;

            } catch (Exception ex) {
                Logger.error(logTag, "deserialize", ex);
            }
        }
        return data;
    }
}
