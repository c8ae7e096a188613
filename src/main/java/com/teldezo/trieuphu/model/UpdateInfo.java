/*
 * Carries a version string, a force flag and a store string, serialized under keys prefixed
 * "update_". toJson and fromJson use the same three keys, so values round-trip, except that a null
 * string is omitted and reads back as "". A missing "update_force" reads as false.
 */
package com.teldezo.trieuphu.model;

import com.common.log.Logger;

import org.json.JSONObject;

public class UpdateInfo {
    private static final String logTag = "UpdateInfo";

    public String version;
    public boolean force;
    public String store;

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("update_version", this.version);
            obj.put("update_force", this.force);
            obj.put("update_store", this.store);
        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return obj;
    }

    /**
     * Has no required key; it returns null only when obj is null.
     */
    public static UpdateInfo fromJson(JSONObject obj) {
        UpdateInfo data = null;
        try {
            String version = obj.optString("update_version");
            boolean force = obj.optBoolean("update_force");
            String store = obj.optString("update_store");

            data = new UpdateInfo();
            data.version = version;
            data.force = force;
            data.store = store;
        } catch (Exception ex) {
            Logger.error(logTag, "serialize", ex);
        }
        return data;
    }
}
