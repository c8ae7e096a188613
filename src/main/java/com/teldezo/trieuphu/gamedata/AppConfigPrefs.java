/*
 * Stores the update info as JSON in the "PREF_APP_CONFIG" preferences together with an expiry
 * time, and hands it back only until that time passes. saveAppConfig writes both keys in one
 * commit and returns whether it succeeded. loadAppConfig clears both keys once they have expired.
 */
package com.teldezo.trieuphu.gamedata;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.model.UpdateInfo;
import com.common.log.Logger;

import org.json.JSONObject;

class AppConfigPrefs {

    private static final String TAG = "AppConfigPrefs";

    private static AppConfigPrefs instance = null;

    /**
     * Static but assigned in the constructor, so it is ready only after getInstance has run once.
     * Both methods are reached through that instance.
     */
    private static SharedPreferences prefs;

    private AppConfigPrefs() {
        prefs = MainApplication.appContext.getSharedPreferences("PREF_APP_CONFIG", Context.MODE_PRIVATE);
    }

    public static AppConfigPrefs getInstance() {
        if (instance == null) {
            instance = new AppConfigPrefs();
        }
        return instance;
    }

    public boolean saveAppConfig(UpdateInfo updateInfo) {
        boolean result = false;
        try {
            //Build expire date (three days from now)
            long expireDate = System.currentTimeMillis() + 259200000L;

            //Convert object to json
            String data = updateInfo.toJson().toString();

            //Save data to preferences
            result = prefs.edit()
                    .putLong("APP_CONFIG_EXPIRE", expireDate)
                    .putString("APP_CONFIG_DATA", data)
                    .commit();

        } catch (Exception e) {
            Logger.error(TAG, "setAppConfig", e);
        }
        return result;
    }

    public UpdateInfo loadAppConfig() {
        UpdateInfo result = null;
        try {
            long expireDate = prefs.getLong("APP_CONFIG_EXPIRE", 0);
            // A missing expiry reads as 0, which is below the current time, so a config that was
            // never saved takes the cleanup path and returns null.
            if (expireDate < System.currentTimeMillis()) {
                //Cleanup Pref
                prefs.edit()
                        .putLong("APP_CONFIG_EXPIRE", 0)
                        .putString("APP_CONFIG_DATA", "")
                        .commit();

            } else {
                String data = prefs.getString("APP_CONFIG_DATA", null);
                // Empty data, as the cleanup leaves it, also yields null.
                if (data != null && data.length() != 0) {
                    JSONObject jsonObject = new JSONObject(data);
                    result = UpdateInfo.fromJson(jsonObject);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getAppConfig", e);
        }
        return result;
    }

}
