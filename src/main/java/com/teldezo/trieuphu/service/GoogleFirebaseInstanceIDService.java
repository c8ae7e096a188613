/*
 * Receives Firebase instance-ID token refreshes, reads the new token and hands it to
 * PlayerDeviceManager, then logs a "notify_register" analytics event. Exceptions from the token
 * lookup, the registration or the analytics call are caught and logged, so a refresh never throws
 * out of the callback.
 */
package com.teldezo.trieuphu.service;

import com.common.log.Logger;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.cache.PlayerDeviceManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class GoogleFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = GoogleFirebaseInstanceIDService.class.getSimpleName();

    /**
     * A null or empty token is skipped and the stored device is left as it was. Registration
     * errors are logged here, so onTokenRefresh still goes on to log its analytics event.
     */
    private void registerToken(String deviceToken) {
        try {
            if (deviceToken != null && deviceToken.length() != 0) {
                PlayerDeviceManager manager = PlayerDeviceManager.getInstance();
                manager.setPlayerDevice(deviceToken);
            }
        } catch (Exception er) {
            Logger.error(TAG, "registerToPlayerDevice", er);
        }
    }

    @Override
    public void onTokenRefresh() {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            // the token itself is not logged
            Logger.log(TAG, "onTokenRefresh");

            registerToken(token);

            //  tracking
            Analytics.getInstance().logEvent("notify_register");
        } catch (Exception e) {
            Logger.error(TAG, "onTokenRefresh", e);
        }
    }
}
