/*
 * Gives the app update info. It reads the unexpired copy in AppConfigPrefs first, fetches from
 * GameApiClient on a miss, and saves whatever the server returns. When both give nothing, it
 * builds a default that points at this package's store page, with the installed version and force
 * set to false.
 */
package com.teldezo.trieuphu.gamedata;

import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.model.UpdateInfo;
import com.teldezo.trieuphu.util.AppUtils;
import com.common.log.Logger;

public class AppConfigManager {

    private static final String TAG = "AppConfigManager";

    private static AppConfigManager instance = null;

    private AppConfigManager() {
    }

    public static AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    public UpdateInfo getAppConfig() {
        UpdateInfo result = null;
        try {
            //Check in preferences
            AppConfigPrefs prefs = AppConfigPrefs.getInstance();
            result = prefs.loadAppConfig();
            if (result == null) {
                //Retrieve from API client
                GameApiClient apiClient = GameApiClient.getInstance();
                result = apiClient.getAppConfig();
                if (result != null) {
                    //Keep in preferences
                    prefs.saveAppConfig(result);

                } else {
                    // The default is not saved, so the server is tried again on the next call. An
                    // exception anywhere leaves result null.
                    result = new UpdateInfo();
                    result.force = false;
                    result.store = "market://details?id=" + AppUtils.getAppPackageName(MainApplication.appContext);
                    result.version = AppUtils.getAppVersionName(MainApplication.appContext);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getAppConfig", e);
        }
        return result;
    }

}
