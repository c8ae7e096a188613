/*
 * Holds one item record and maps it to and from a flat JSON object with the same key names. The
 * list methods wrap the single-item ones: listToJson serializes each element in order, and
 * listFromJson parses each array element. fromJson has no required key, so it drops nothing from a
 * well-formed array.
 */
package com.teldezo.trieuphu.model;

import java.util.ArrayList;

import com.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Item {
    private static final String logTag = "Item";

    public int id;
    public String tag;
    public String name;
    public int quantity;
    public String type;
    /**
     * Stored as long and read with optLong, so a price beyond int range survives the round trip.
     */
    public long price;

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", this.id);
            obj.put("tag", this.tag);
            obj.put("name", this.name);
            obj.put("quantity", this.quantity);
            obj.put("type", this.type);
            obj.put("price", this.price);

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return obj;
    }

    /**
     * Missing keys give 0 or ""; the result is null only when obj is null.
     */
    public static Item fromJson(JSONObject obj) {
        Item data = null;
        try {
            int id = obj.optInt("id");
            String tag = obj.optString("tag");
            String name = obj.optString("name");
            int quantity = obj.optInt("quantity");
            String type = obj.optString("type");
            long price = obj.optLong("price");

            data = new Item();
            data.id = id;
            data.tag = tag;
            data.name = name;
            data.quantity = quantity;
            data.type = type;
            data.price = price;

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return data;
    }

    /**
     * Null or empty input gives null. A null element throws, and the array built up to that point
     * is returned.
     */
    public static JSONArray listToJson(ArrayList<Item> items) {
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
     * Returns null only for a null arr. A non-object element stops the loop, and the items already
     * parsed are kept.
     */
    public static ArrayList<Item> listFromJson(JSONArray arr) {
        ArrayList<Item> data = null;
        if (arr != null) {
            data = new ArrayList<Item>();
            try {
                for (int i = 0; i < arr.length(); i++) {
                    Item item = Item.fromJson(arr.getJSONObject(i));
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
