/*
 * Persists the language list and the remembered language as JSON text under two keys of the
 * "PREF_GAME_LANGUAGE" preferences. Unlike the item and level stores, these keys carry no language
 * code, so one copy serves every language. Each write commits at once and returns its success.
 * Reads give null for absent, empty or unparsable data.
 */
package com.teldezo.trieuphu.gamedata;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.model.Currency;
import com.common.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class GameLanguagePrefs {

    private static final String TAG = "GameLanguagePrefs";

    private static GameLanguagePrefs instance = null;

    /**
     * Static yet assigned in the constructor, so it is usable only after getInstance has run.
     */
    private static SharedPreferences prefs;

    private GameLanguagePrefs() {
        prefs = MainApplication.appContext.getSharedPreferences("PREF_GAME_LANGUAGE", Context.MODE_PRIVATE);
    }

    public static GameLanguagePrefs getInstance() {
        if (instance == null) {
            instance = new GameLanguagePrefs();
        }
        return instance;
    }

    public boolean saveGameLanguages(ArrayList<Currency> languages) {
        boolean result = false;
        try {
            String data = Currency.listToJson(languages).toString();
            result = prefs.edit().putString("GAME_LANGUAGE_DATA", data).commit();

        } catch (Exception e) {
            Logger.error(TAG, "setGameLanguage", e);
        }
        return result;
    }

    public ArrayList<Currency> getGameLanguages() {
        ArrayList<Currency> result = null;
        try {
            String data = prefs.getString("GAME_LANGUAGE_DATA", null);
            if (data != null && data.length() != 0) {
                JSONArray jsonArray = new JSONArray(data);
                result = Currency.listFromJson(jsonArray);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getGameLanguage", e);
        }
        return result;
    }

    public boolean removeRememberedLanguage() {
        boolean result = false;
        try {
            // Overwrites the key rather than removing it. getRememberedLanguage treats the empty
            // string as no value.
            result = prefs.edit()
                    .putString("REMEMBER_LANGUAGE_DATA", "")
                    .commit();

        } catch (Exception e) {
            Logger.error(TAG, "removeRememberLanguage", e);
        }
        return result;
    }

    public boolean saveRememberedLanguage(Currency currency) {
        boolean result = false;
        try {
            // A null currency throws here and returns false without touching storage.
            String data = currency.toJson().toString();
            result = prefs.edit()
                    .putString("REMEMBER_LANGUAGE_DATA", data)
                    .commit();

        } catch (Exception e) {
            Logger.error(TAG, "setRememberLanguage", e);
        }
        return result;
    }

    public Currency getRememberedLanguage() {
        Currency result = null;
        try {
            String data = prefs.getString("REMEMBER_LANGUAGE_DATA", null);
            // Null when the choice was never saved, was cleared, or cannot be parsed.
            if (data != null && data.length() != 0) {
                JSONObject jsonObject = new JSONObject(data);
                result = Currency.fromJson(jsonObject);
            }

        } catch (Exception e) {
            Logger.error(TAG, "getRememberLanguage", e);
        }
        return result;
    }

}
