package com.teldezo.trieuphu;

import java.util.Locale;

public class AppLocale {

    /**
     * The game language code: the chosen language's code when one is set, else the device's
     * language.
     */
    public static String getLanguage() {
        if (SessionHolder.language != null && SessionHolder.language.code != null) {
            return SessionHolder.language.code;
        }
        return Locale.getDefault().getLanguage();
    }
}
