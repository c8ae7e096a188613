/*
 * Static session state shared across the app; getLanguageCode returns the language's code, or an
 * empty string when no language or code is set.
 */
package com.teldezo.trieuphu;

import com.teldezo.trieuphu.model.Currency;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.UpdateInfo;

public class SessionHolder {
    public static Currency language;
    public static UpdateInfo updateInfo;
    public static Player player;

    public static String getLanguageCode() {
        if(language != null && language.code != null) {
            return language.code;
        }
        return "";
    }


}
