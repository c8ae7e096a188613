/*
 * Tests the notification list and its NotifyDialog, the message list with Home's red dot, push
 * handling and device token registration, against the stub server that AppTestSupport runs.
 * Fixtures are built through MatchApi directly: challenge() plays a challenge match up to the
 * state that yields a notification of type 1 (new), 2 (completed) or 3 (cancelled), so the screens
 * then read real server rows. Sign-in, list, paging and connectivity helpers come from
 * ChallengeLeaderProfileTest. Each test signs in its own Facebook id, so the rows one test creates
 * belong to a different player from those of the others.
 */
package com.teldezo.trieuphu;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.teldezo.trieuphu.cache.MessageRepository;
import com.teldezo.trieuphu.cache.PlayerDeviceManager;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.cache.PlayerNotifyRepository;
import com.teldezo.trieuphu.match.MatchApi;
import com.teldezo.trieuphu.model.Challenge;
import com.teldezo.trieuphu.model.Match;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.Message;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.service.GoogleFirebaseInstanceIDService;
import com.teldezo.trieuphu.service.GoogleFirebaseMessagingService;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.dialog.MessageDialog;
import com.teldezo.trieuphu.ui.dialog.NotifyDialog;
import com.teldezo.trieuphu.ui.screen.BaseScreen;
import com.teldezo.trieuphu.ui.screen.HomeScreen;
import com.teldezo.trieuphu.ui.screen.MessageScreen;
import com.teldezo.trieuphu.ui.screen.NotificationScreen;
import com.teldezo.trieuphu.ui.screen.SplashScreen;
import com.teldezo.trieuphu.ui.widget.LoadMoreListView;
import com.teldezo.trieuphu.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.teldezo.trieuphu.ChallengeLeaderProfileTest.list;
import static com.teldezo.trieuphu.ChallengeLeaderProfileTest.loadMore;
import static com.teldezo.trieuphu.ChallengeLeaderProfileTest.loaded;
import static com.teldezo.trieuphu.ChallengeLeaderProfileTest.offline;
import static com.teldezo.trieuphu.ChallengeLeaderProfileTest.online;
import static com.teldezo.trieuphu.AppTestSupport.next;
import static com.teldezo.trieuphu.ChallengeLeaderProfileTest.rows;
import static com.teldezo.trieuphu.ChallengeLeaderProfileTest.shown;
import static com.teldezo.trieuphu.ChallengeLeaderProfileTest.signIn;
import static com.teldezo.trieuphu.ChallengeLeaderProfileTest.text;
import static com.teldezo.trieuphu.ChallengeLeaderProfileTest.transport;
import static com.teldezo.trieuphu.ChallengeLeaderProfileTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NotificationScreen with NotifyDialog, MessageScreen with the Home red dot, and push. */
@RunWith(RobolectricTestRunner.class)
public class NotifyMessagePushTest {

    /** Signs in a new player with server notifications of these types: 1 new (from Binh), 2 completed, 3 cancelled. */
    private static Player signInWith(String facebookId, int... types) throws Exception {
        // Empties the local notify cache so that the list starts from what the server returns.
        Player me = signIn(facebookId, "Player " + facebookId);
        PlayerNotifyRepository.getInstance().clear();
        for (int type : types) {
            challenge(type, me.id);
        }
        return me;
    }

    private static void challenge(int type, String me) {
        MatchApi api = MatchApi.getInstance();
        // Type 1 is played against f-1002, type 2 against f-1003 and type 3 against g-2001, which
        // lets later assertions tell the rows apart by opponent.
        String other = type == 1 ? "f-1002" : type == 2 ? "f-1003" : "g-2001";
        Match match = type == 1 ? api.startChallengeMatch(other, me) : api.startChallengeMatch(me, other);
        // The starter ends round one with score 3. A type 1 match is left waiting for me, type 2
        // is completed when the opponent ends round two with 6, and type 3 is cancelled by the
        // opponent.
        api.endChallengeMatch1(type == 1 ? other : me, match.id, 3, true);
        if (type == 2) {
            api.endChallengeMatch2(other, match.id, 6, true);
        } else if (type == 3) {
            api.cancelChallengeMatch(other, match.id);
        }
    }

    /** Taps the row of that type and gives its dialog. */
    private static NotifyDialog open(ListView list, int type) {
        // Clicks every row of the type, with a null view and id 0; when several rows match, the
        // dialog returned is the one from the last click.
        for (int i = 0; i < rows(list); i++) {
            if (((Challenge) list.getItemAtPosition(i)).type == type) {
                list.performItemClick(null, i, 0);
            }
        }
        // If no row matched, this returns whatever dialog was created last, or null.
        return (NotifyDialog) ShadowDialog.getLatestDialog();
    }

    private static String label(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsListChallengesWithABadgeAndAcceptOpensTheMatch() throws Exception {
        Player me = signInWith("1621", 1, 2, 3);
        NotificationScreen screen = Robolectric.buildActivity(NotificationScreen.class).setup().get();
        ListView list = list(screen, R.id.atp__np_notification_list, 3);
        // Rows run newest first: signInWith creates types 1, 2, 3 in that order, so row 0 is the
        // cancelled one and row 2 the new one.
        int[] statuses = {R.string.app__notify_status_cancelled, R.string.app__notify_status_completed, R.string.app__notify_status_new};
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(screen.getString(statuses[i]), ((TextView) row.findViewById(R.id.app__notify_adapter_status_display)).getText().toString());
        }
        // The base screen's quick-action badge counts all three notifications, not only the new
        // one.
        until(() -> "3".equals(text(screen, R.id.meta__activity_base_quick_action_notify)));

        // Row 2 is the type 1 challenge, so its ids must be the ones carried by the accepted
        // match.
        Challenge challenge = (Challenge) list.getItemAtPosition(2);
        NotifyDialog dialog = open(list, 1);
        assertEquals(screen.getString(R.string.app__notify_dialog_accept), label(dialog, R.id.app__dialog_notify_left_button));
        assertEquals("Binh Le", label(dialog, R.id.app__dialog_notify_user_b_name));
        dialog.findViewById(R.id.app__dialog_notify_left_button).performClick();
        // Accepting starts a match whose transport has matchType 3, carries the notify and match
        // ids, and puts me against the challenger f-1002.
        MatchNotify accepted = transport(next());
        assertEquals(3, accepted.matchType);
        assertEquals(challenge.id, accepted.notifyId);
        assertEquals(challenge.match, accepted.matchId);
        assertEquals(me.id, accepted.roundMe.info.id);
        assertEquals("f-1002", accepted.roundChallenge.info.id);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void notifyDialogButtonsActByType() throws Exception {
        Player me = signInWith("1622", 1, 2, 3);
        NotificationScreen screen = Robolectric.buildActivity(NotificationScreen.class).setup().get();
        ListView list = list(screen, R.id.atp__np_notification_list, 3);

        // New: the close button keeps it; Deny cancels the match on the server and drops the row.
        NotifyDialog dialog = open(list, 1);
        dialog.findViewById(R.id.app__message_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(3, rows(list));
        dialog = open(list, 1);
        // Closing left the rows unchanged, so row 2 is still the new challenge.
        String match = ((Challenge) list.getItemAtPosition(2)).match;
        assertEquals(screen.getString(R.string.app__notify_dialog_deny), label(dialog, R.id.app__dialog_notify_right_button));
        dialog.findViewById(R.id.app__dialog_notify_right_button).performClick();
        until(() -> rows(list) == 2);
        // Joining the denied match as the challenger now gets status 3, which is cancelled.
        assertEquals("cancelled", 3, MatchApi.getInstance().joinChallengeMatch("f-1002", me.id, match).status);

        // Completed: Rematch challenges the same player again; Close drops it.
        dialog = open(list, 2);
        assertEquals(screen.getString(R.string.app__notify_dialog_rematch), label(dialog, R.id.app__dialog_notify_left_button));
        dialog.findViewById(R.id.app__dialog_notify_left_button).performClick();
        MatchNotify rematch = transport(next());
        // A rematch is a fresh challenge of matchType 2 against the opponent of the completed
        // match, f-1003.
        assertEquals(2, rematch.matchType);
        assertEquals("f-1003", rematch.roundChallenge.info.id);
        // Reopening the completed row and tapping its right button removes it, leaving only the
        // cancelled row.
        open(list, 2).findViewById(R.id.app__dialog_notify_right_button).performClick();
        assertEquals(1, rows(list));

        // Cancelled: the left button does nothing, Close drops it, and the server no longer lists any.
        dialog = open(list, 3);
        dialog.findViewById(R.id.app__dialog_notify_left_button).performClick();
        // For a cancelled notification the left button neither acts nor dismisses the dialog.
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.app__notify_dialog_exit), label(dialog, R.id.app__dialog_notify_right_button));
        dialog.findViewById(R.id.app__dialog_notify_right_button).performClick();
        assertEquals(0, rows(list));
        // Polls until the cache is cleared and the server returns no page 0, so the removals were
        // also made on the server.
        until(() -> PlayerNotifyRepository.getInstance().clear()
                && PlayerNotifyRepository.getInstance().getPlayerNotify(0) == null);
    }

    @Test
    public void notificationPagesEndAtAnEmptyPageAndReopenWithoutRepeats() throws Exception {
        // Eleven new challenges: one more than a first page of 10, so exactly one further row
        // comes from paging.
        signInWith("1623", 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        // The private loadMoreListener is read by reflection; null means the list has stopped
        // asking for pages.
        Field listener = LoadMoreListView.class.getDeclaredField("loadMoreListener");
        listener.setAccessible(true);
        // The second pass builds a new screen, which again shows 10 then 11 rows: it starts from
        // page 0 and repeats no rows.
        for (int open = 0; open < 2; open++) {
            NotificationScreen screen = Robolectric.buildActivity(NotificationScreen.class).setup().get();
            LoadMoreListView list = (LoadMoreListView) list(screen, R.id.atp__np_notification_list, 10);
            assertEquals(10, rows(list));
            list.notifyLoadMore();
            until(() -> rows(list) == 11);
            list.notifyLoadMore();
            until(() -> listener.get(list) == null); // no more pages are asked for
            assertEquals(11, rows(list));
        }
    }

    @Test
    public void aFailedPageKeepsPagingOnAndReturningTurnsItBackOn() throws Exception {
        signInWith("1627", 3);
        // Both screens use the same list id, so one loop checks paging on each.
        for (Class<? extends BaseScreen> type : Arrays.asList(NotificationScreen.class, MessageScreen.class)) {
            ActivityController<? extends BaseScreen> controller = Robolectric.buildActivity(type).setup();
            LoadMoreListView list = (LoadMoreListView) list(controller.get(), R.id.atp__np_notification_list, 1);
            // offline() returns the network it removed so that online() can put it back; the page
            // asked for while offline fails.
            NetworkInfo network = offline();
            list.notifyLoadMore();
            loaded(controller.get(), type);
            online(network);
            // After the failed page the listener is still set, so paging stays on.
            assertNotNull(type.getSimpleName(), loadMore(list));
            list.notifyLoadMore();
            until(() -> loadMore(list) == null); // the empty page after the last
            // Pausing and resuming reloads from page 0, which turns paging back on after the empty
            // page switched it off.
            controller.pause().resume();
            assertNotNull(type.getSimpleName() + " reloads from page 0 with paging on", loadMore(list));
        }
    }

    @Test
    public void emptyAndOfflineListsShowTheirPanelsAndRetry() throws Exception {
        Player me = signInWith("1624");
        NotificationScreen notifications = Robolectric.buildActivity(NotificationScreen.class).setup().get();
        // A player with no notifications gets the no-data panel, and its retry button reloads the
        // list.
        until(() -> shown(notifications, R.id.atp__activity_notification_page_view_no_data));
        challenge(1, me.id);
        notifications.findViewById(R.id.app__layout_no_data_retry).performClick();
        assertEquals(1, rows(list(notifications, R.id.atp__np_notification_list, 1)));

        MessageRepository.getInstance().clear();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The device has no network and server.url points at a closed port, so the message screen
        // shows the no-connection panel.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        System.setProperty("server.url", "http://127.0.0.1:1");
        MessageScreen messages = Robolectric.buildActivity(MessageScreen.class).setup().get();
        until(() -> shown(messages, R.id.atp__activity_notification_page_view_no_connection));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network restored and AppTestSupport.start() run again, retry loads the three
        // messages the server holds and hides the panel.
        AppTestSupport.start();
        messages.findViewById(R.id.app__layout_no_connection_retry).performClick();
        assertEquals(3, rows(list(messages, R.id.atp__np_notification_list, 3)));
        assertFalse(shown(messages, R.id.atp__activity_notification_page_view_no_connection));
    }

    @Test
    public void messagesOpenMarkedReadAndTheHomeRedDotFollows() throws Exception {
        signIn("1625", "Quan Ly");
        MessageRepository.getInstance().clear();
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        View redDot = home.get().findViewById(R.id.meta_activity_base_home_drawer_imageview_red_dot);
        // With the message cache cleared, Home sees unread messages and shows the red dot.
        until(() -> redDot.getVisibility() == View.VISIBLE);
        // Home is paused while the message screen is in front, and resumed at the end so that it
        // checks again.
        home.pause();

        MessageScreen screen = Robolectric.buildActivity(MessageScreen.class).setup().get();
        ListView list = list(screen, R.id.atp__np_notification_list, 3);
        for (int i = 0; i < 3; i++) {
            Message message = (Message) list.getItemAtPosition(i);
            // Each unread row shows its event icon; opening it shows the content in a
            // MessageDialog, marks it read in MessageRepository, and after closing the icon is
            // gone.
            assertEquals(View.VISIBLE, list.getAdapter().getView(i, null, list).findViewById(R.id.atp__message_item_imageview_event).getVisibility());
            list.performItemClick(null, i, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof MessageDialog && dialog.isShowing());
            assertEquals(message.content, label(dialog, R.id.app__message_content));
            assertTrue(MessageRepository.getInstance().getPlayerMessageAsRead(message.id));
            dialog.findViewById(R.id.app__message_close).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(View.GONE, list.getAdapter().getView(i, null, list).findViewById(R.id.atp__message_item_imageview_event).getVisibility());
        }
        home.resume();
        // Once all three are read, the resumed Home hides the red dot.
        until(() -> redDot.getVisibility() == View.GONE);
    }

    @Test
    public void rowTimesOlderThanSixDaysKeepTheir24HourForm() {
        Calendar date = Calendar.getInstance();
        // Ten days back at 15:30 is past the six-day limit, so the formatted text starts with the
        // 24-hour time "15:30 ".
        date.add(Calendar.DAY_OF_YEAR, -10);
        date.set(Calendar.HOUR_OF_DAY, 15);
        date.set(Calendar.MINUTE, 30);
        String time = AppUtils.formatDateTime(date.getTimeInMillis());
        assertTrue(time, time.startsWith("15:30 "));
    }

    @Test
    public void pushForTheSignedInPlayerPostsTheNotificationAndTokensAreRegistered() throws Exception {
        Player me = signIn("1626", "Son Bui");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        GoogleFirebaseMessagingService service = Robolectric.setupService(GoogleFirebaseMessagingService.class);
        // A push addressed to another player id posts no notification.
        service.onMessageReceived(push("challenge_result", "f-1002"));
        assertTrue("another player's push shows nothing", shadowOf(manager).getAllNotifications().isEmpty());
        service.onMessageReceived(push("challenge_request", me.id));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        // The text is the challenge-request format filled with the sender's name, which the
        // service gets by decoding fromName; tapping it opens SplashScreen.
        assertEquals(app.getString(R.string.app__push_notify_challenge_request_format, "Chi Pham"),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashScreen.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // Home registers this device's token in place of the one stored before; so does a token refresh.
        String token = FirebaseInstanceId.getInstance().getToken();
        // After setPlayerDevice, the server lists only "old-token" for this player.
        PlayerDeviceManager.getInstance().setPlayerDevice("old-token");
        assertEquals(Collections.singleton("old-token"), AppTestSupport.start().devices(me.id));
        Robolectric.buildActivity(HomeScreen.class).setup();
        // Opening Home swaps the stored token for the current one from FirebaseInstanceId.
        until(() -> AppTestSupport.start().devices(me.id).equals(Collections.singleton(token)));
        PlayerDeviceManager.getInstance().setPlayerDevice("older-token");
        // A token refresh replaces "older-token" with the current token in the same way.
        Robolectric.setupService(GoogleFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(Collections.singleton(token), AppTestSupport.start().devices(me.id));

        manager.cancelAll();
        // Both the account and the cached player are logged out, so a push addressed to this
        // player's id finds nobody signed in.
        AccountManager.getInstance().logout();
        PlayerInfoRepository.getInstance().logoutPlayer();
        service.onMessageReceived(push("challenge_cancel", me.id));
        assertTrue("nobody signed in, nothing shows", shadowOf(manager).getAllNotifications().isEmpty());
    }

    private static RemoteMessage push(String type, String toId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", type);
        data.put("toId", toId);
        // fromName is sent Base64-encoded, and Base64.DEFAULT adds a trailing newline that the
        // receiving service must cope with.
        data.put("fromName", Base64.encodeToString("Chi Pham".getBytes(), Base64.DEFAULT));
        return new RemoteMessage(data);
    }
}
