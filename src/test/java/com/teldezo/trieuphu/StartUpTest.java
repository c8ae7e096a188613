/*
 * Drives the app's first screens under Robolectric against the game server that
 * AppTestSupport.start() brings up: each test builds SplashScreen or HomeScreen, then reads the
 * next started activity or waits for the latest dialog. The update tests change the server's
 * update_version and update_force config and drop the AppConfigPrefs singleton before and after,
 * while tearDown puts that config back to version 0.0.1, unforced. setUp logs out and clears
 * SessionHolder.language, so the splash is expected to lead to LoginScreen and HomeScreen to ask
 * for a language.
 */
package com.teldezo.trieuphu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.teldezo.trieuphu.gamedata.GameItemManager;
import com.teldezo.trieuphu.gamedata.GameLanguageManager;
import com.teldezo.trieuphu.gamedata.GameLevelManager;
import com.teldezo.trieuphu.gamedata.GameMoneyManager;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.dialog.NoConnectionDialog;
import com.teldezo.trieuphu.ui.dialog.UpdateDialog;
import com.teldezo.trieuphu.ui.screen.HomeScreen;
import com.teldezo.trieuphu.ui.screen.LanguageScreen;
import com.teldezo.trieuphu.ui.screen.LoginScreen;
import com.teldezo.trieuphu.ui.screen.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stub.server.GameServer;

import static com.teldezo.trieuphu.AppTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SplashScreen's start-up (data, update dialog, no connection) and LanguageScreen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * The server returned by the latest start() call in setUp; the update tests change its config
     * and tearDown restores it.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Logging out and clearing the session language give every test the same start: the splash
        // test expects LoginScreen next and "vi" set by the load, and the HomeScreen test relies
        // on the language being unset.
        server = AppTestSupport.start();
        AccountManager.getInstance().logout();
        SessionHolder.language = null;
    }

    @After
    public void tearDown() throws Exception {
        // Restores the values the splash test expects (version "0.0.1", no forced update), so a
        // test that raised them cannot bring up an update dialog in the next test.
        server.setConfig("update_version", "0.0.1");
        server.setConfig("update_force", false);
        // Called again because the no-connection test points server.url at an unreachable port;
        // that test also calls start() before its retry, which then reaches LoginScreen.
        AppTestSupport.start();
    }

    /** The dialog of that class once it shows. */
    private static Dialog dialog(final Class<? extends Dialog> type) throws Exception {
        // Polls for up to 15 seconds. The wait's result is not checked, so if the dialog never
        // shows, the last dialog (of another class, or null) is returned and the caller's checks
        // on it fail.
        AppTestSupport.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 15000);
        return ShadowDialog.getLatestDialog();
    }

    /** Drops a prefs singleton of the app, so its next use opens this test's empty preferences. */
    private static void freshPrefs(String name) throws Exception {
        // Looks up the static field named instance in com.teldezo.trieuphu.gamedata.<name> by
        // reflection, makes it accessible and sets it to null.
        Field instance = Class.forName("com.teldezo.trieuphu.gamedata." + name).getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void splashLoadsTheGameDataThenOpensLogin() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // next() gives the intent the splash started. The loaded data is then checked through the
        // session and the managers: 15 money steps, more than one level, and at least one item in
        // group 1.
        Intent next = next();
        assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertEquals("0.0.1", SessionHolder.updateInfo.version);
        assertEquals("vi", SessionHolder.language.code);
        assertEquals(15, GameMoneyManager.getInstance().getMoney().size());
        assertTrue(GameLevelManager.getInstance().getLevels().size() > 1);
        assertTrue(GameItemManager.getInstance().getGameItems(1).size() > 0);
    }

    @Test
    public void aNewerVersionAsksToUpdateOrSkip() throws Exception {
        // 9.0 is above the installed version, so the splash offers an update. The prefs are
        // dropped here and again in finally, so this test opens empty preferences and leaves none
        // behind for the next test.
        server.setConfig("update_version", "9.0");
        freshPrefs("AppConfigPrefs");
        try {
            ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
            Dialog update = dialog(UpdateDialog.class);
            assertEquals(View.VISIBLE, update.findViewById(R.id.app__update_skip).getVisibility());
            assertEquals(View.GONE, update.findViewById(R.id.app__update_exit).getVisibility());
            // An unforced update shows Skip and hides Exit. OK opens the store page as an
            // ACTION_VIEW market intent and leaves the splash running.
            update.findViewById(R.id.app__update_ok).performClick();
            Intent store = next();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.teldezo.trieuphu", store.getDataString());
            assertFalse(splash.get().isFinishing());

            // Back from the store the splash loads again and asks again; Skip goes on.
            splash.pause().resume();
            // Resuming builds a new dialog rather than showing the old one again. Skip then goes
            // on to LoginScreen and finishes the splash.
            Dialog again = dialog(UpdateDialog.class);
            assertTrue(again != update);
            again.findViewById(R.id.app__update_skip).performClick();
            assertEquals(LoginScreen.class.getName(), next().getComponent().getClassName());
            assertTrue(splash.get().isFinishing());
        } finally {
            freshPrefs("AppConfigPrefs");
        }
    }

    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        // Installed "1.9" (the name less its last part) against latest "1.10".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9.0";
        // Compared as text, "1.9" sorts after "1.10". Compared part by part as numbers, 9 < 10, so
        // only a numeric comparison shows the update dialog here.
        server.setConfig("update_version", "1.10");
        freshPrefs("AppConfigPrefs");
        try {
            Robolectric.buildActivity(SplashScreen.class).setup();
            // dialog() returns whatever dialog came last when its wait runs out, so this check is
            // what fails when no UpdateDialog appears.
            assertTrue(dialog(UpdateDialog.class) instanceof UpdateDialog);
        } finally {
            freshPrefs("AppConfigPrefs");
        }
    }

    @Test
    public void aForcedUpdateOffersExitInsteadOfSkip() throws Exception {
        server.setConfig("update_version", "9.0");
        // A forced update hides Skip. Exit finishes the splash, and after 1.5 s of settling no
        // activity has been started, so the app does not go on to LoginScreen.
        server.setConfig("update_force", true);
        freshPrefs("AppConfigPrefs");
        try {
            ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
            Dialog update = dialog(UpdateDialog.class);
            assertEquals(View.GONE, update.findViewById(R.id.app__update_skip).getVisibility());
            update.findViewById(R.id.app__update_exit).performClick();
            assertTrue(splash.get().isFinishing());
            AppTestSupport.settle(1500);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            freshPrefs("AppConfigPrefs");
        }
    }

    @Test
    public void withoutTheServerTheNoConnectionDialogRetries() throws Exception {
        freshPrefs("GameLanguagePrefs");
        // The language prefs are dropped. Nothing is expected to listen on port 1 of the loopback
        // address, so the splash's start-up requests fail and NoConnectionDialog shows.
        System.setProperty("server.url", "http://127.0.0.1:1");
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        Dialog noConnection = dialog(NoConnectionDialog.class);
        // With the server reachable again, Retry closes the dialog and the start-up completes as
        // in the first test.
        AppTestSupport.start();
        noConnection.findViewById(R.id.app__no_connection_retry).performClick();
        assertFalse(noConnection.isShowing());
        assertEquals(LoginScreen.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void homeWithoutALanguageAsksForOneAndRemembersIt() throws Exception {
        // A logged-in player whose session language was cleared in setUp: the first activity
        // HomeScreen starts is LanguageScreen.
        AccountManager.getInstance().login("1001", "Anna Tran", "https://static.example/avatars/f-1001.png", "f");
        Robolectric.buildActivity(HomeScreen.class).setup();
        Intent asked = next();
        assertEquals(LanguageScreen.class.getName(), asked.getComponent().getClassName());

        // LanguageScreen is built from the very intent HomeScreen started, then polled until its
        // list has loaded and is visible. This server offers exactly one language.
        Activity screen = Robolectric.buildActivity(LanguageScreen.class, asked).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.app__language_list);
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() > 0 && list.getVisibility() == View.VISIBLE, 15000));
        assertEquals(1, list.getCount());
        ((CheckBox) screen.findViewById(R.id.app__language_check)).setChecked(true);
        // The check box is ticked before the tap. Choosing "vi" then sets the session language and
        // also stores it, and the screen starts HomeScreen and finishes.
        shadowOf(list).performItemClick(0);
        assertEquals("vi", SessionHolder.language.code);
        assertEquals(HomeScreen.class.getName(), next().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNotNull(GameLanguageManager.getInstance().getRememberedLanguage());
        assertEquals("vi", GameLanguageManager.getInstance().getRememberedLanguage().code);
        // The remembered language and the login outlast this test, so they are removed here to
        // keep the other tests' start-up the same.
        GameLanguageManager.getInstance().removeRememberedLanguage();
        AccountManager.getInstance().logout();
    }
}
