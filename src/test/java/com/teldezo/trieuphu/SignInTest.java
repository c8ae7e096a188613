/*
 * Drives LoginScreen through its login dialog using the stub Facebook and Google sign-ins, whose
 * account is read from the stub.facebook.account and stub.google.account system properties in
 * "id|name" form. setUp starts the stub server, logs out and clears the session player before
 * building the screen, so each test begins signed out. tearDown clears both properties, so an
 * account set in one test cannot sign in another. Results are read from the next started activity,
 * SessionHolder.player, AccountManager, the latest toast and the analytics events written to the
 * log.
 */
package com.teldezo.trieuphu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.dialog.LoginDialog;
import com.teldezo.trieuphu.ui.screen.HomeScreen;
import com.teldezo.trieuphu.ui.screen.LoginScreen;
import com.teldezo.trieuphu.ui.screen.MatchLoadingScreen;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LoginScreen: the login dialog with Facebook and Google (stand-ins), cancelling it, guest play. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A fresh LoginScreen is built for each test in setUp.
     */
    private Activity login;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        AccountManager.getInstance().logout();
        // The stored account and the session player are held separately, so both are reset.
        SessionHolder.player = null;
        login = Robolectric.buildActivity(LoginScreen.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.facebook.account");
        System.clearProperty("stub.google.account");
        AccountManager.getInstance().logout();
    }

    /** Opens the login dialog from the sign-in button and taps one of its buttons. */
    private Dialog tapInDialog(int buttonId) {
        // The Facebook button opens the login dialog, which offers both Facebook and Google.
        login.findViewById(R.id.atp__activity_login_facebook_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a LoginDialog that is showing.
        assertTrue(dialog instanceof LoginDialog && dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        return dialog;
    }

    @Test
    public void facebookSignInReachesHome() throws Exception {
        // Account id 1001 gives the player id "f-1001", while AccountManager keeps the bare social
        // id "1001".
        System.setProperty("stub.facebook.account", "1001|Anna Tran");
        tapInDialog(R.id.app__login_with_facebook);
        assertEquals(HomeScreen.class.getName(), AppTestSupport.next().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("f-1001", SessionHolder.player.id);
        assertEquals("1001", AccountManager.getInstance().getSocial().id);
    }

    @Test
    public void googleSignInReachesHome() throws Exception {
        System.setProperty("stub.google.account", "2001|David Hoang");
        tapInDialog(R.id.app__login_with_google);
        // Google sign-in goes through an activity started for result with request code 1000;
        // feeding RESULT_OK back finishes the sign-in and opens Home as "g-2001".
        assertEquals(1000, shadowOf(login).getNextStartedActivityForResult().requestCode);
        shadowOf(login).receiveResult(AppTestSupport.next(), Activity.RESULT_OK, new Intent());
        assertEquals(HomeScreen.class.getName(), AppTestSupport.next().getComponent().getClassName());
        assertEquals("g-2001", SessionHolder.player.id);
        assertEquals("David Hoang", SessionHolder.player.name);
    }

    @Test
    public void cancellingSignInStaysOnLogin() throws Exception {
        // No account set: Facebook reports cancel, Google a failed sign-in.
        tapInDialog(R.id.app__login_with_facebook);
        // Waits 500 ms so that the asynchronous error toast is posted before it is read.
        AppTestSupport.settle(500);
        assertEquals(login.getString(R.string.app__login_error), ShadowToast.getTextOfLatestToast());

        Dialog dialog = tapInDialog(R.id.app__login_with_google);
        // Returning RESULT_CANCELED with no data makes the Google sign-in fail.
        shadowOf(login).receiveResult(AppTestSupport.next(), Activity.RESULT_CANCELED, null);
        AppTestSupport.settle(500);
        // The Facebook cancel logs action_login_social_cancel, and the failed Google sign-in logs
        // action_login_google_error.
        assertTrue(events().contains("event action_login_social_cancel"));
        assertTrue(events().contains("event action_login_google_error"));

        dialog.findViewById(R.id.app__login_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(login.isFinishing());
        // No activity was started, so a failed sign-in opens neither Home nor anything else.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(AccountManager.getInstance().getSocial());
    }

    /** The analytics events logged so far (the stand-in writes them to the log). */
    private static List<String> events() {
        List<String> events = new ArrayList<String>();
        // Each message under the FirebaseAnalytics tag is one event, written as "event <name>".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void guestPlayOpensTheMatchLoadingScreen() throws Exception {
        // The guest button starts MatchLoadingScreen with matchType 1 for the session player under
        // the guest name, and LoginScreen stays open behind it.
        login.findViewById(R.id.atp__activity_login_button_trial).performClick();
        Intent match = AppTestSupport.next();
        assertEquals(MatchLoadingScreen.class.getName(), match.getComponent().getClassName());
        MatchNotify notify = MatchNotify.fromJson(new JSONObject(match.getStringExtra("GAME_TRANSPORT")));
        assertEquals(1, notify.matchType);
        assertEquals(SessionHolder.player.id, notify.roundMe.info.id);
        assertEquals(login.getString(R.string.app__main_guess), notify.roundMe.info.name);
        assertFalse(login.isFinishing());
    }
}
