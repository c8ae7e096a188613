/*
 * Holds a user's id, name, avatar and type and converts them to and from JSON; a profile is built
 * only when an id is present.
 */
package com.teldezo.trieuphu.model;

import com.common.log.Logger;

import org.json.JSONObject;

public class UserProfile {
    private static final String TAG = "UserProfile";

    public String id = null;
    public String name = null;
    public String avatar = null;
    public String type = null;

    public UserProfile(){}

    public static UserProfile fromJson(JSONObject jsonObject) {
        UserProfile result = null;
        try {
            // optString gives an empty string for a missing key, so name, avatar and type become
            // "" rather than null. A null argument throws inside the try, and the method returns
            // null.
            String id = jsonObject.optString("id");
            String name = jsonObject.optString("name");
            String avatar = jsonObject.optString("avatar");
            String type = jsonObject.optString("type");
            // An empty or missing id means no profile is built.
            if (id != null && !id.isEmpty()) {
                result = new UserProfile();
                result.id = id;
                result.name = name;
                result.avatar = avatar;
                result.type = type;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "serialize", ex);
        }

        return result;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Null fields, as left by the default constructor, are dropped from the output by
            // org.json instead of being written as null.
            jsonObject.put("id", this.id);
            jsonObject.put("name", this.name);
            jsonObject.put("avatar", this.avatar);
            jsonObject.put("type", this.type);
        } catch (Exception e) {
            Logger.error(TAG, "serialize", e);
        }

        return jsonObject;
    }
}
