/*
 * Describes a score tier: an id, name, avatar and description plus a scoreMin/scoreMax pair. It
 * maps the tier to and from JSON, using "score_min" and "score_max" for the bounds. The bounds are
 * stored as read; nothing here checks that scoreMin is at most scoreMax or that tiers in a list do
 * not overlap. The list helpers wrap the per-item converters in order.
 */
package com.teldezo.trieuphu.model;

import java.util.ArrayList;

import com.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreTier {
    private static final String logTag = "ScoreTier";

    public int id;
    public String name;
    /**
     * Read with optLong, so a missing bound becomes 0; a tier without either bound therefore has
     * the range 0 to 0.
     */
    public long scoreMin;
    public long scoreMax;
    public String avatar;
    public String descript;

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", this.id);
            obj.put("name", this.name);
            obj.put("score_min", this.scoreMin);
            obj.put("score_max", this.scoreMax);
            obj.put("avatar", this.avatar);
            obj.put("descript", this.descript);

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return obj;
    }

    /**
     * Has no required key; it returns null only when obj is null.
     */
    public static ScoreTier fromJson(JSONObject obj) {
        ScoreTier data = null;
        try {
            int id = obj.optInt("id");
            String name = obj.optString("name");
            long scoreMin = obj.optLong("score_min");
            long scoreMax = obj.optLong("score_max");
            String avatar = obj.optString("avatar");
            String descript = obj.optString("descript");

            data = new ScoreTier();
            data.id = id;
            data.name = name;
            data.scoreMin = scoreMin;
            data.scoreMax = scoreMax;
            data.avatar = avatar;
            data.descript = descript;

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return data;
    }

    /**
     * Null or empty input gives null. A null element throws, and the partially filled array is
     * returned.
     */
    public static JSONArray listToJson(ArrayList<ScoreTier> items) {
        JSONArray arr = null;
        try {
            if (items != null && items.size() != 0) {
                arr = new JSONArray();
                for (int i = 0; i < items.size(); i++) {
                    JSONObject obj = items.get(i).toJson();
                    if (obj != null) {
                        arr.put(obj);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.error(logTag, "deserialize", ex);
        }
        return arr;
    }

    /**
     * Returns null only for a null arr. A non-object element ends the loop, keeping the tiers
     * parsed before it.
     */
    public static ArrayList<ScoreTier> listFromJson(JSONArray arr) {
        ArrayList<ScoreTier> data = null;
        if (arr != null) {
            data = new ArrayList<ScoreTier>();
            try {
                for (int i = 0; i < arr.length(); i++) {
                    ScoreTier item = ScoreTier.fromJson(arr.getJSONObject(i));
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
