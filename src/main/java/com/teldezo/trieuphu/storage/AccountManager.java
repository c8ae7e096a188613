/*
 * Saves and removes the signed-in social account. It turns the given fields into a UserProfile and
 * hands it to SocialStorage, which persists it. Each method reports failure as false or null
 * instead of throwing.
 */
package com.teldezo.trieuphu.storage;

import com.common.log.Logger;
import com.teldezo.trieuphu.model.UserProfile;

public class AccountManager {

    public static final String TAG = "AccountManager";

    private static AccountManager instance;
    private static SocialStorage storage;

    private AccountManager() {
        // The storage field is static but is set here, so it is ready once getInstance has built
        // the first instance.
        storage = SocialStorage.getInstance();
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Returns the result of the storage commit, or false on any exception.
     */
    public boolean login(String id, String name, String avatar, String type) {
        try {
            UserProfile profile = new UserProfile();
            profile.id = id;
            profile.name = name;
            profile.avatar = avatar;
            profile.type = type;
            return storage.setSocial(profile);
        } catch (Exception e) {
            Logger.error(TAG, "login", e);
        }

        return false;
    }

    public UserProfile getSocial() {
        try {
            return storage.getSocial();
        } catch (Exception e) {
            Logger.error(TAG, "getSocial", e);
            return null;
        }
    }

    /**
     * Delegates to clearSocial, which empties the whole preferences file, not only the profile
     * entry.
     */
    public boolean logout() {
        try {
            return storage.clearSocial();
        } catch (Exception e) {
            Logger.error(TAG, "logoutPlayer", e);
            return false;
        }
    }

}
