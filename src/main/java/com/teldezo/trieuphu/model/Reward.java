/*
 * Holds a pair of integers, num and money, and converts it to and from a two-key JSON object. The
 * list helpers map an ArrayList of rewards to a JSONArray and back, calling toJson or fromJson on
 * each element in order. Both fields are read with optInt, so missing keys become 0, and fromJson
 * returns null only for a null object.
 */
package com.teldezo.trieuphu.model;

import java.util.ArrayList;

import com.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reward {
    private static final String logTag = "Reward";

    public int num;
    public int money;

    /**
     * Both fields are primitives, so the result always has both keys.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("num", this.num);
            obj.put("money", this.money);

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return obj;
    }

    public static Reward fromJson(JSONObject obj) {
        Reward data = null;
        try {
            int num = obj.optInt("num");
            int money = obj.optInt("money");

            data = new Reward();
            data.num = num;
            data.money = money;

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return data;
    }

    /**
     * Gives null, not an empty array, for a null or empty list. A null element throws, and the
     * array written up to that point is returned.
     */
    public static JSONArray listToJson(ArrayList<Reward> items) {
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
     * Returns null only for a null arr. A non-object element stops the loop, and the rewards read
     * before it are kept.
     */
    public static ArrayList<Reward> listFromJson(JSONArray arr) {
        ArrayList<Reward> data = null;
        if (arr != null) {
            data = new ArrayList<Reward>();
            try {
                for (int i = 0; i < arr.length(); i++) {
                    Reward item = Reward.fromJson(arr.getJSONObject(i));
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
