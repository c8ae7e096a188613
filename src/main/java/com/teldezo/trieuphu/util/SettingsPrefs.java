/*
 * Reads and writes the background music and sound effect switches in the private MAIN_SETTINGS
 * preferences file. All access goes through one shared instance built from the first context
 * passed in. Each call looks the file up again, and both switches default to on.
 */
package com.teldezo.trieuphu.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

    private static SettingsPrefs instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context = null;

    private SettingsPrefs(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument; the first caller's context is kept for as long as
     * the instance lives.
     */
    public synchronized static SettingsPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsPrefs(context);
        }
        return instance;
    }

    public void setMusicEnabled(boolean value) {
        preferences = context.getSharedPreferences("MAIN_SETTINGS", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("MS_MUSIC_BG", value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public boolean isMusicEnabled() {
        preferences = context.getSharedPreferences("MAIN_SETTINGS", Context.MODE_PRIVATE);
        // Returns true when the key was never written.
        return preferences.getBoolean("MS_MUSIC_BG", true);
    }

    public void setSoundEnabled(boolean val) {
        preferences = context.getSharedPreferences("MAIN_SETTINGS", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("MS_SOUND", val);
        editor.commit();
    }

    public boolean isSoundEnabled() {
        preferences = context.getSharedPreferences("MAIN_SETTINGS", Context.MODE_PRIVATE);
        // Like music, sound defaults to true when never set.
        return preferences.getBoolean("MS_SOUND", true);
    }

}
