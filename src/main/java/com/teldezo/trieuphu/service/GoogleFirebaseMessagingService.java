/*
 * Turns incoming Firebase data messages about challenges into one system notification that opens
 * SplashScreen. onMessageReceived first checks that the message is addressed to the signed-in
 * player. It then builds text from the message type and the Base64-encoded sender name and passes
 * it to showNotification, which posts under the fixed id 1. cancelNotification removes that same
 * id through MainApplication.appContext, so it can be called from anywhere in the app. After a
 * notification is shown, the cached PlayerNotifyRepository data is cleared.
 */
package com.teldezo.trieuphu.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.common.log.Logger;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.cache.PlayerNotifyRepository;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.ui.screen.SplashScreen;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class GoogleFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = GoogleFirebaseMessagingService.class.getSimpleName();

    /**
     * Static so callers without a service instance can dismiss the notification. The id 1 must
     * match the id used in showNotification.
     */
    public static void cancelNotification() {
        try {
            NotificationManager mgr = (NotificationManager) MainApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(1);
        } catch (Exception er) {
            Logger.error(TAG, "cleanNotify", er);
        }
    }

    /**
     * Every call posts with id 1, so a newer challenge notification replaces the one still showing
     * instead of stacking under it.
     */
    private void showNotification(String message) {
        try {
            Intent intent = new Intent(this, SplashScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this pending intent be used only once; Android 12+ also needs
            // FLAG_IMMUTABLE (or MUTABLE) from an app targeting SDK 31+.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            // Android 8+ shows a notification only on a channel.
            String channelId = getString(R.string.app__name);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Running this on every notification does not duplicate the channel, because the
            // channel id is always the app name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.app__ic_launcher)
                    .setContentTitle(this.getString(R.string.app__name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            // Id 1 is shared with cancelNotification.
            notificationManager.notify(1, notificationBuilder.build());

        } catch (Exception er) {
            Logger.error(TAG, "sendNotification", er);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Map<String, String> data = remoteMessage.getData();
            // Messages without a data payload are ignored, and no analytics event is logged for
            // them.
            if (data == null || data.size() == 0) {
                return;
            }
            String type = data.get("type");//challenge_result,challenge_cancel,challenge_request

            //filter on toId
            String toId = data.get("toId");
            // This early return and the ones below also skip the "notify_received" event, so that
            // event is logged only for messages addressed to the current player.
            if (toId == null || toId.length() == 0) {
                return;
            }

            Player info = PlayerInfoRepository.getInstance().getLocalOrRemotePlayerInfo();
            // A missing profile, or the guessInfoKey id, means no real player is signed in, so
            // nothing is shown.
            if (info == null || info.id.equals(PlayerInfoRepository.guessInfoKey)) //guess player
            {
                return;
            }

            if (!info.id.equals(toId)) {
                return;
            }

            //extract
            String fromName = data.get("fromName");
            // Only a non-empty name is decoded, and the decoded bytes become text in the platform
            // default charset. An empty name stays empty and is still formatted into the message.
            if (fromName != null && fromName.length() != 0) {
                //decode
                fromName = new String(Base64.decode(fromName, Base64.DEFAULT));
            }

            // A missing type or a missing fromName key shows nothing, but the event below is still
            // logged.
            if (type != null && fromName != null) {
                String message = null;
                if (type.equals("challenge_request")) {
                    message = String.format(getString(R.string.app__push_notify_challenge_request_format), fromName);
                } else if (type.equals("challenge_result")) {
                    message = String.format(getString(R.string.app__push_notify_challenge_result_format), fromName);
                } else if (type.equals("challenge_cancel")) {
                    message = String.format(getString(R.string.app__push_notify_challenge_cancel_format), fromName);
                }

                // Any type other than the three handled leaves message null, so neither the
                // notification nor the cache clear happens.
                if (message != null) {
                    this.showNotification(message);

                    //clear cache when have this notify
                    PlayerNotifyRepository.getInstance().clear();
                }
            }

            //  tracking
            Analytics.getInstance().logEvent("notify_received");
        } catch (Exception e) {
            Logger.error(TAG, "onMessageReceived", e);
        }
    }
}
