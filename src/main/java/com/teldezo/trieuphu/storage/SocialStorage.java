/*
 * Persists one UserProfile as a JSON string under the SOCIAL key in a private SharedPreferences
 * file, for AccountManager. setSocial writes with a synchronous commit, getSocial parses the
 * string back, and clearSocial wipes the file.
 */
package com.teldezo.trieuphu.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.Logger;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.model.UserProfile;

import org.json.JSONObject;

class SocialStorage {

    private static final String TAG = "a";

    private static SocialStorage instance;
    private static SharedPreferences preferences;

    private SocialStorage() {
        // TAG doubles as the preferences file name, so renaming it would leave profiles stored
        // under the old name unread.
        preferences = MainApplication.appContext.getSharedPreferences(
                TAG, Context.MODE_PRIVATE);
    }

    public static SocialStorage getInstance() {
        if (instance == null) {
            instance = new SocialStorage();
        }
        return instance;
    }

    public boolean setSocial(UserProfile data) {
        try {
            // commit writes synchronously and returns whether the write succeeded; a null profile
            // throws and is reported as false.
            return preferences.edit().putString(
                    "SOCIAL",
                    data.toJson().toString()
            ).commit();
        }
        catch (Exception e) {
            Logger.error(TAG, "setSocial", e);
            return false;
        }
    }

    public UserProfile getSocial() {
        JSONObject object;
        UserProfile data = null;

        try {
            String json = preferences.getString("SOCIAL", null);

            // No stored value, or an empty string, means no account; null is returned without
            // logging.
            if (json == null || json.length() == 0) {
                return null;
            }

            object = new JSONObject(json);
            // Malformed JSON is logged and null is returned.
            data = UserProfile.fromJson(object);
        } catch (Exception e) {
            Logger.error(TAG, "getSocial", e);
        }

        return data;
    }

    public boolean clearSocial() {
        try {
            // clear removes every key in this file, not just SOCIAL.
            return preferences.edit().clear().commit();
        } catch (Exception e) {
            Logger.error(TAG, "clearSocial", e);
            return false;
        }
    }
}
