package com.teldezo.trieuphu;

import com.teldezo.trieuphu.model.Currency;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.UpdateInfo;

public class SessionHolder {
    public static Currency session;
    public static UpdateInfo userInfo;
    public static Player gameConfig;

    /**
     * Returns an empty string, never null, when no config or code is set.
     */
    public static String getSessionToken() {
        if(session != null && session.code != null) {
            return session.code;
        }
        return "";
    }


}
