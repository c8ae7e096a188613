/*
 * Parses entries of id, name, avatar and score from JSON, singly or from an array, and drops any
 * entry without an id; the class has no serializer.
 */
package com.teldezo.trieuphu.model;

import java.util.ArrayList;

import com.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopPlayer {
    private static final String logTag = "TopPlayer";

    public String id;
    public String name;
    public String avatar;
    public long score;

    /**
     * Returns null for a null obj or for an entry whose "id" is missing or empty; optString makes
     * a missing id "", which the check below catches.
     */
    public static TopPlayer fromJson(JSONObject obj) {
        TopPlayer data = null;
        try {
            String id = obj.optString("id");
            String name = obj.optString("name");
            String avatar = obj.optString("avatar");
            long score = obj.optLong("score");
            if (id == null || id.isEmpty()) {
                return null;
            }
            data = new TopPlayer();
            data.id = id;
            data.name = name;
            data.avatar = avatar;
            data.score = score;
        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return data;
    }

    /**
     * Returns null only for a null arr. Entries without an id are skipped, and a non-object
     * element ends the loop.
     */
    public static ArrayList<TopPlayer> listFromJson(JSONArray arr) {
        ArrayList<TopPlayer> data = null;
        if (arr != null) {
            data = new ArrayList<TopPlayer>();
            try {
                for (int i = 0; i < arr.length(); i++) {
                    TopPlayer item = TopPlayer.fromJson(arr.getJSONObject(i));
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
