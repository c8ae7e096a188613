/*
 * Carries one currency entry and converts it to and from a flat JSON object whose keys match the
 * field names one to one. toJson followed by fromJson gives back equal values for all non-null
 * fields. listToJson and listFromJson apply the per-item methods in order across an ArrayList or a
 * JSONArray. No key is required, so an empty JSON object yields a Currency with empty strings, id
 * 0 and visible false.
 */
package com.teldezo.trieuphu.model;

import java.util.ArrayList;

import com.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Currency {
    private static final String logTag = "Currency";

    public int id;
    public String name;
    public String descript;
    public String code;
    public String currency;
    public String thousand;
    public String million;
    public String billion;
    public String flag;
    public boolean visible;

    /**
     * A null string field leaves its key out rather than writing JSON null, because org.json's put
     * removes the mapping for a null value; it therefore reads back as "". The id and visible keys
     * are always written.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", this.id);
            obj.put("name", this.name);
            obj.put("descript", this.descript);
            obj.put("code", this.code);
            obj.put("currency", this.currency);
            obj.put("thousand", this.thousand);
            obj.put("million", this.million);
            obj.put("billion", this.billion);
            obj.put("flag", this.flag);
            obj.put("visible", this.visible);

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return obj;
    }

    /**
     * Never rejects a record for missing keys; only a null obj ends in the caught exception and a
     * null result.
     */
    public static Currency fromJson(JSONObject obj) {
        Currency data = null;
        try {
            int id = obj.optInt("id");
            String name = obj.optString("name");
            String descript = obj.optString("descript");
            String code = obj.optString("code");
            String currency = obj.optString("currency");
            String thousand = obj.optString("thousand");
            String million = obj.optString("million");
            String billion = obj.optString("billion");
            String flag = obj.optString("flag");
            boolean visible = obj.optBoolean("visible");

            data = new Currency();
            data.id = id;
            data.name = name;
            data.descript = descript;
            data.code = code;
            data.currency = currency;
            data.thousand = thousand;
            data.million = million;
            data.billion = billion;
            data.flag = flag;
            data.visible = visible;

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return data;
    }

    /**
     * Gives null, not an empty array, for a null or empty list. A null element throws inside the
     * loop, and the catch then returns the array holding the elements written before it.
     */
    public static JSONArray listToJson(ArrayList<Currency> items) {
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
     * Returns null only when arr is null. A non-object element ends the loop, and the currencies
     * parsed before it are kept.
     */
    public static ArrayList<Currency> listFromJson(JSONArray arr) {
        ArrayList<Currency> data = null;
        if (arr != null) {
            data = new ArrayList<Currency>();
            try {
                for (int i = 0; i < arr.length(); i++) {
                    Currency item = Currency.fromJson(arr.getJSONObject(i));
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
