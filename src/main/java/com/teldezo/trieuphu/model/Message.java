/*
 * Parses message records from JSON, singly with fromJson or in bulk with listFromJson; the class
 * has no serializer. No key is required, and absent keys read as 0 or empty strings.
 */
package com.teldezo.trieuphu.model;

import java.util.ArrayList;

import com.common.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message {
    private static final String logTag = "Message";

    public int id;
    public String player;
    public String subject;
    public String content;
    public long created;

    /**
     * Returns null only when obj is null, because the opt getters do not throw on missing keys.
     */
    public static Message fromJson(JSONObject obj) {
        Message data = null;
        try {
            int id = obj.optInt("id");
            String player = obj.optString("player");
            String subject = obj.optString("subject");
            String content = obj.optString("content");
            long created = obj.optLong("created");

            data = new Message();
            data.id = id;
            data.player = player;
            data.subject = subject;
            data.content = content;
            data.created = created;

        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return data;
    }

    /**
     * Returns null only for a null arr. A non-object element ends the loop, and the messages
     * parsed before it are still returned.
     */
    public static ArrayList<Message> listFromJson(JSONArray arr) {
        ArrayList<Message> data = null;
        if (arr != null) {
            data = new ArrayList<Message>();
            try {
                for (int i = 0; i < arr.length(); i++) {
                    Message item = Message.fromJson(arr.getJSONObject(i));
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
