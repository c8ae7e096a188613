/*
 * Serves as GameItemManager's on-disk layer: save methods turn a list into a JSON array string and
 * commit it, and load methods parse it back. Each call reads the language code at that moment, so
 * after a language switch, earlier entries are unreachable until they are saved again under the
 * new code. Failures are logged and reported as false or null.
 */
package com.teldezo.trieuphu.gamedata;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Item;
import com.common.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Persists item lists as JSON strings in "PREF_GAME_ITEM". Both the full list and each per-type
 * list are keyed by language code.
 */
class GameItemPrefs {

    private static final String TAG = "GameItemPrefs";

    private static GameItemPrefs instance = null;

    /**
     * Static yet assigned in the constructor, so it is usable only after getInstance has run.
     */
    private static SharedPreferences prefs;

    private GameItemPrefs() {
        prefs = MainApplication.appContext.getSharedPreferences("PREF_GAME_ITEM", Context.MODE_PRIVATE);
    }

    public static GameItemPrefs getInstance() {
        if (instance == null) {
            instance = new GameItemPrefs();
        }
        return instance;
    }

    public boolean saveGameItems(int type, ArrayList<Item> items) {
        boolean result = false;
        try {
            String languageCode = SessionHolder.getLanguageCode();
            // The per-type key is "GAME_ITEM_DATA_<type>_<code>" and the full-list key is
            // "GAME_ITEM_DATA_<code>". For example, type 1 with code "abc" gives
            // "GAME_ITEM_DATA_1_abc", while the full list uses "GAME_ITEM_DATA_abc".
            String itemKey = "GAME_ITEM_DATA_" + type + "_" + languageCode;
            String data = Item.listToJson(items).toString();
            // commit writes synchronously and returns whether the write succeeded, which becomes
            // the result.
            result = prefs.edit().putString(itemKey, data).commit();
        } catch (Exception e) {
            Logger.error(TAG, "setGameItem", e);
        }
        return result;
    }

    public ArrayList<Item> getGameItems(int type) {
        ArrayList<Item> result = null;
        try {
            String languageCode = SessionHolder.getLanguageCode();
            String itemKey = "GAME_ITEM_DATA_" + type + "_" + languageCode;
            String data = prefs.getString(itemKey, null);
            // A missing key or an empty string yields null. Malformed JSON throws inside the try
            // and also yields null.
            if (data != null && data.length() != 0) {
                JSONArray jsonArray = new JSONArray(data);
                result = Item.listFromJson(jsonArray);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getGameItem", e);
        }
        return result;
    }

    public boolean saveAllGameItems(ArrayList<Item> items) {
        boolean result = false;
        try {
            String languageCode = SessionHolder.getLanguageCode();
            String itemKey = "GAME_ITEM_DATA_" + languageCode;
            String data = Item.listToJson(items).toString();
            result = prefs.edit().putString(itemKey, data).commit();
        } catch (Exception e) {
            Logger.error(TAG, "setGameItem", e);
        }
        return result;
    }

    /**
     * GameItemManager uses this as the fallback when the server reply or the per-type list gives
     * nothing. Returns null when nothing was saved for the current language code.
     */
    public ArrayList<Item> loadAllGameItems() {
        ArrayList<Item> result = null;
        try {
            String languageCode = SessionHolder.getLanguageCode();
            String itemKey = "GAME_ITEM_DATA_" + languageCode;
            String data = prefs.getString(itemKey, null);
            if (data != null && data.length() != 0) {
                JSONArray jsonArray = new JSONArray(data);
                result = Item.listFromJson(jsonArray);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getGameItem", e);
        }
        return result;
    }

}
