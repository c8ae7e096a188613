/*
 * Records which messages have been read in a private SharedPreferences file named by TAG, one
 * boolean per message id and language code. The file is opened once when the single instance is
 * built, and the static prefs field is shared by every later call. Reads default to false, so an
 * id that was never marked, or a failed read, counts as unread.
 */
package com.teldezo.trieuphu.cache;

import android.content.SharedPreferences;

import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.SessionHolder;
import com.common.log.Logger;

/**
 * Message Read store
 */
class MessageReadStore {

    /**
     * Also used as the preferences file name, so changing it points the store at a different file
     * and earlier read flags are no longer seen.
     */
    private static final String     TAG      = "p";

    private static MessageReadStore instance = null;

    private static SharedPreferences prefs = null;

    public static MessageReadStore getInstance() {
        if (instance == null) {
            instance = new MessageReadStore();
        }
        return instance;
    }

    private MessageReadStore() {
        prefs = MainApplication.appContext.getSharedPreferences(TAG,
                MainApplication.appContext.MODE_PRIVATE);
    }

    public boolean setPlayerMessageAsRead(int id) {
        boolean result = false;
        try {
            // For example, id 42 gives "42_" + the language code, so read flags are per language.
            String key = id + "_" + SessionHolder.getLanguageCode();
            SharedPreferences.Editor editor = prefs.edit();
            result = editor.putBoolean(key, true).commit();
        } catch (Exception ex) {
            Logger.error(TAG, "setPlayerMessageAsRead", ex);
        }
        return result;
    }

    public void clear(){
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // Clears flags for every language code; the commit result is ignored.
            editor.clear().commit();
        } catch (Exception ex) {
            Logger.error(TAG, "clear", ex);
        }
    }
    
    public boolean getPlayerMessageAsRead(int id) {
        boolean result = false;
        try {
            String key = id + "_" + SessionHolder.getLanguageCode();
            result = prefs.getBoolean(key, false);
        } catch (Exception ex) {
            Logger.error(TAG, "getPlayerMessageAsRead", ex);
        }
        
        return result;
    }
}
