/*
 * Provides the list of game languages, as Currency entries, and the user's remembered choice.
 * initGameLanguages asks GameApiClient first, sorts a non-empty reply by ascending id and saves it
 * to GameLanguagePrefs. Otherwise it falls back to the saved list and sorts that too. The
 * remembered-language methods pass straight through to GameLanguagePrefs and turn exceptions into
 * false or null.
 */
package com.teldezo.trieuphu.gamedata;

import com.teldezo.trieuphu.model.Currency;
import com.common.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GameLanguageManager {

    private static final String TAG = "GameLanguageManager";

    private static GameLanguageManager instance = null;

    private GameLanguageManager() {
    }

    public static GameLanguageManager getInstance() {
        if (instance == null) {
            instance = new GameLanguageManager();
        }
        return instance;
    }

    public ArrayList<Currency> initGameLanguages() {
        ArrayList<Currency> result = null;
        try {
            GameApiClient apiClient = GameApiClient.getInstance();
            result = apiClient.getLanguages();
            if (result == null || result.size() == 0) {
                //Get languages from preferences
                GameLanguagePrefs prefs = GameLanguagePrefs.getInstance();
                result = prefs.getGameLanguages();
                if (result != null && result.size() != 0) {
                    //Sort game languages
                    sortLanguages(result);
                }

            } else {
                //Sort game languages
                sortLanguages(result);

                //Keep in preferences
                GameLanguagePrefs prefs = GameLanguagePrefs.getInstance();
                prefs.saveGameLanguages(result);
            }

        } catch (Exception e) {
            Logger.error(TAG, "initGameLanguage", e);
        }
        // Null when both the server and storage have nothing, or after an exception.
        return result;
    }

    /**
     * GameLanguagePrefs clears the choice by storing an empty string, which getRememberedLanguage
     * reads back as null.
     */
    public boolean removeRememberedLanguage() {
        boolean result = false;
        try {
            GameLanguagePrefs prefs = GameLanguagePrefs.getInstance();
            result = prefs.removeRememberedLanguage();

        } catch (Exception e) {
            Logger.error(TAG, "removeRememberLanguage", e);
        }
        return result;
    }

    public boolean saveRememberedLanguage(Currency currency) {
        boolean result = false;
        try {
            GameLanguagePrefs prefs = GameLanguagePrefs.getInstance();
            result = prefs.saveRememberedLanguage(currency);

        } catch (Exception e) {
            Logger.error(TAG, "setRememberLanguage", e);
        }
        return result;
    }

    public Currency getRememberedLanguage() {
        Currency result = null;
        try {
            GameLanguagePrefs prefs = GameLanguagePrefs.getInstance();
            result = prefs.getRememberedLanguage();

        } catch (Exception e) {
            Logger.error(TAG, "getRememberLanguage", e);
        }
        return result;
    }

    /**
     * Sorts the list in place by ascending id using lhs.id - rhs.id. For example, ids 3 and 1 give
     * 2, so 1 is placed first.
     */
    private void sortLanguages(ArrayList<Currency> result) {
        try {
            //Ascending
            Collections.sort(result, new Comparator<Currency>() {

                @Override
                public int compare(Currency lhs, Currency rhs) {
                    return (lhs.id - rhs.id);
                }
            });

        } catch (Exception e) {
            Logger.error(TAG, "sortGameLanguage", e);
        }
    }

}
