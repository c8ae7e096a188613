/*
 * Builds Challenge values from JSON objects with snake_case keys, either one at a time with
 * fromJson or from an array with listFromJson; the class has no serializer. fromJson reads the
 * scalar fields with the opt getters, so absent keys become empty strings, 0 or false. It hands
 * "info_1"/"info_2" to Player.fromJson and "round_1"/"round_2" to PlayerRecord.fromJson. A record
 * without an id becomes null, and listFromJson relies on that null to skip such entries.
 */
package com.teldezo.trieuphu.model;

import java.util.ArrayList;

import com.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Challenge {
    private static final String logTag = "Challenge";

    public String id;
    public String who;
    public String match;
    public int type;
    public boolean visible;
    public long created;
    /**
     * Null when "info_1" is absent, is not an object, or Player.fromJson rejects it, for example
     * because its id is empty.
     */
    public Player info1;
    public Player info2;
    public PlayerRecord round1;
    public PlayerRecord round2;

    /**
     * Returns null for a null obj, because the NullPointerException from optString is caught and
     * logged while data is still null.
     */
    public static Challenge fromJson(JSONObject obj) {
        Challenge data = null;
        try {
            String id = obj.optString("id");
            String who = obj.optString("who");
            String match = obj.optString("match");
            int type = obj.optInt("type");
            boolean visible = obj.optBoolean("visible");
            long created = obj.optLong("created");

            Player info1 = null;
            JSONObject objInfo1 = obj.optJSONObject("info_1");
            if (objInfo1 != null) {
                info1 = Player.fromJson(objInfo1);
            }
            Player info2 = null;
            JSONObject objInfo2 = obj.optJSONObject("info_2");
            if (objInfo2 != null) {
                info2 = Player.fromJson(objInfo2);
            }
            PlayerRecord round1 = null;
            JSONObject objRound1 = obj.optJSONObject("round_1");
            if (objRound1 != null) {
                round1 = PlayerRecord.fromJson(objRound1);
            }
            PlayerRecord round2 = null;
            JSONObject objRound2 = obj.optJSONObject("round_2");
            if (objRound2 != null) {
                round2 = PlayerRecord.fromJson(objRound2);
            }
            // optString yields "" for a missing key, so this test catches both an absent and an
            // empty id; the nested objects have already been parsed by this point even for a
            // record that is then discarded.
            if (id == null || id.isEmpty()) {
                return null;
            }
            data = new Challenge();
            data.id = id;
            data.who = who;
            data.match = match;
            data.type = type;
            data.visible = visible;
            data.created = created;
            data.info1 = info1;
            data.info2 = info2;
            data.round1 = round1;
            data.round2 = round2;

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return data;
    }

    /**
     * Returns null only for a null array; otherwise it returns a list, possibly empty. The try
     * wraps the whole loop, so an element that is not a JSON object ends parsing there and keeps
     * what came before it: [valid, 5, valid] gives one Challenge.
     */
    public static ArrayList<Challenge> listFromJson(JSONArray arr) {
        ArrayList<Challenge> data = null;
        if (arr != null) {
            data = new ArrayList<Challenge>();
            try {
                for (int i = 0; i < arr.length(); i++) {
                    Challenge item = Challenge.fromJson(arr.getJSONObject(i));
                    if (item != null) {
                        data.add(item);
                    }
                }
            } catch (Exception ex) {
                Logger.error(logTag, "deserialize", ex);
            }
        }
        return data;
    }
}
