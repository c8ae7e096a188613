/*
 * Persists the signed-in player as JSON in a private SharedPreferences file named by TAG, one
 * entry per language code. The file is opened when the single instance is built and kept in a
 * static field shared by all calls. Read and write failures are logged; reads then give null and
 * writes false.
 */
package com.teldezo.trieuphu.cache;

import android.content.SharedPreferences;

import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Player;
import com.common.log.Logger;

import org.json.JSONObject;

/**
 * Player Info store
 */
class PlayerInfoStore {

    /**
     * Doubles as the preferences file name; changing it leaves stored players behind in the old
     * file.
     */
    private static final String   TAG      = "k";

    private static PlayerInfoStore instance = null;

    private static SharedPreferences prefs = null;

    public static PlayerInfoStore getInstance() {
        if (instance == null) {
            instance = new PlayerInfoStore();
        }
        return instance;
    }
    
    private PlayerInfoStore() {
        prefs = MainApplication.appContext.getSharedPreferences(TAG, MainApplication.appContext.MODE_PRIVATE);
    }

    public boolean setPlayerInfo(Player obj) {
        boolean result = false;
        try {
            // One stored player per language code. commit writes synchronously and its result is
            // returned.
            String key = "INFO_" + SessionHolder.getLanguageCode();
            SharedPreferences.Editor editor = prefs.edit();
            result = editor.putString(key, obj.toJson().toString()).commit();
        } catch (Exception ex) {
            Logger.error(TAG, "setPlayerInfo", ex);
        }
        return result;
    }

    public Player getPlayerInfo() {
        Player obj = null;
        try {
            String key = "INFO_" + SessionHolder.getLanguageCode();
            String res = prefs.getString(key, null);
            // A missing or empty entry gives null without parsing; malformed JSON makes the
            // JSONObject constructor throw, which is logged and also gives null.
            if (res != null && res.length() != 0) {
                obj = Player.fromJson(new JSONObject(res));
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerInfo", ex);
        }
        return obj;
    }
    
    public boolean clearPlayer() {
        boolean result = false;
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Removes every key in this file, not only the current language's entry.
            result = editor.clear().commit();
        } catch (Exception ex) {
            Logger.error(TAG, "clearPlayer", ex);
        }
        return result;
    }
}
