/*
 * Drives HomeScreen, its sliding menu and SettingScreen for signed-in players under Robolectric.
 * setUp resets the player, message and notification repositories, sets SessionHolder's language,
 * levels and update info, and tearDown clears notifications and turns music and sound back on.
 * home() logs in and waits for the player bar, and its controller is kept so a test can pause and
 * resume the same screen. tapMenu clicks drawer entries and returns the intent they launch, and
 * playing reads GameSounds' private MediaPlayer fields by reflection.
 */
package com.teldezo.trieuphu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meta.gui.ResourceIds.ViewIds;
import com.teldezo.trieuphu.cache.MessageRepository;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.cache.PlayerNotifyRepository;
import com.teldezo.trieuphu.gamedata.AppConfigManager;
import com.teldezo.trieuphu.gamedata.GameLanguageManager;
import com.teldezo.trieuphu.gamedata.GameLevelManager;
import com.teldezo.trieuphu.match.MatchApi;
import com.teldezo.trieuphu.model.Match;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.adapter.SlidingMenuAdapter;
import com.teldezo.trieuphu.ui.menu.MenuAction;
import com.teldezo.trieuphu.ui.menu.MenuEntry;
import com.teldezo.trieuphu.ui.menu.MenuItem;
import com.teldezo.trieuphu.ui.screen.ChallengeScreen;
import com.teldezo.trieuphu.ui.screen.HomeScreen;
import com.teldezo.trieuphu.ui.screen.ItemScreen;
import com.teldezo.trieuphu.ui.screen.LeaderScreen;
import com.teldezo.trieuphu.ui.screen.LoginScreen;
import com.teldezo.trieuphu.ui.screen.MessageScreen;
import com.teldezo.trieuphu.ui.screen.NotificationScreen;
import com.teldezo.trieuphu.ui.screen.ProfileScreen;
import com.teldezo.trieuphu.ui.screen.SettingScreen;
import com.teldezo.trieuphu.ui.screen.StoreScreen;
import com.teldezo.trieuphu.util.AppUtils;
import com.teldezo.trieuphu.util.LevelFormatter;
import com.teldezo.trieuphu.util.SettingsPrefs;
import com.teldezo.trieuphu.util.GameSounds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeScreen (player bar, buttons, red dot, badge), the sliding menu and SettingScreen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.start();
        // The repositories and session are cleared first, so each test's home loads its own
        // player, messages and notifications.
        PlayerInfoRepository.getInstance().logoutPlayer();
        SessionHolder.player = null;
        MessageRepository.getInstance().clear();
        PlayerNotifyRepository.getInstance().clear();
        // The first language in the list is used here, whatever its code.
        SessionHolder.language = GameLanguageManager.getInstance().initGameLanguages().get(0);
        GameLevelManager.getInstance().loadLevels();
        // The app config is stored as the session's update info before any screen is built.
        SessionHolder.updateInfo = AppConfigManager.getInstance().getAppConfig();
    }

    @After
    public void tearDown() {
        PlayerNotifyRepository.getInstance().clear();
        // Both settings are turned back on, since the settings test leaves them off.
        SettingsPrefs.getInstance(null).setMusicEnabled(true);
        SettingsPrefs.getInstance(null).setSoundEnabled(true);
    }

    /**
     * Kept so a test can pause and resume the same HomeScreen that home built.
     */
    private ActivityController<HomeScreen> homeController;

    /** Home of the signed-in player, once its player bar shows. */
    private HomeScreen home(String id, String name) throws Exception {
        AccountManager.getInstance().login(id, name, "https://static.example/avatars/f-" + id + ".png", "f");
        homeController = Robolectric.buildActivity(HomeScreen.class).setup();
        final HomeScreen home = homeController.get();
        // The player bar turns visible once the player has loaded, so the tests assert only after
        // that.
        assertTrue(AppTestSupport.waitFor(() -> home.findViewById(R.id.app__screen_home_info).getVisibility()
                == View.VISIBLE, 15000));
        return home;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the menu entry of that action (the header for null) and returns what it starts. */
    private static Intent tapMenu(HomeScreen home, MenuAction action) throws Exception {
        ListView menu = (ListView) home.findViewById(R.id.left_drawer);
        for (int position = 0; position < menu.getCount(); position++) {
            Object entry = menu.getItemAtPosition(position);
            // A null action selects the header at position 0. Otherwise the first MenuItem whose
            // action matches is clicked, and null is returned if none matches.
            if (action == null ? position == 0 : entry instanceof MenuItem && ((MenuItem) entry).action == action) {
                shadowOf(menu).performItemClick(position);
                return AppTestSupport.next();
            }
        }
        return null;
    }

    private static String opened() throws Exception {
        return AppTestSupport.next().getComponent().getClassName();
    }

    @Test
    public void homeShowsThePlayerAndOpensChallengeSinglePlayAndProfile() throws Exception {
        // A new player: level 1, money 5000 (game-data.json new_player).
        HomeScreen home = home("4402", "Minh Do");
        assertEquals("Minh Do", text(home, R.id.atp__activity_home_layout_user_info_tv_user_name));
        assertEquals(LevelFormatter.formatLevel(1), text(home, R.id.atp__activity_home_layout_user_info_tv_degree));
        assertEquals(AppUtils.formatMoney(home, 5000), text(home, R.id.atp__activity_home_layout_user_info_tv_money));

        home.findViewById(R.id.app__screen_home_challenge).performClick();
        assertEquals(ChallengeScreen.class.getName(), opened());
        home.findViewById(R.id.app__screen_home_single).performClick();
        Intent single = AppTestSupport.next();
        assertEquals(ItemScreen.class.getName(), single.getComponent().getClassName());
        // The single-play intent carries a GAME_TRANSPORT match of type 1 for the signed-in
        // player.
        MatchNotify notify = MatchNotify.fromJson(new JSONObject(single.getStringExtra("GAME_TRANSPORT")));
        assertEquals(1, notify.matchType);
        assertEquals("f-4402", notify.roundMe.info.id);
        home.findViewById(R.id.app__screen_home_info).performClick();
        Intent profile = AppTestSupport.next();
        assertEquals(ProfileScreen.class.getName(), profile.getComponent().getClassName());
        // The player bar opens the profile with the player as "INFO" JSON.
        assertEquals("f-4402", new JSONObject(profile.getStringExtra("INFO")).getString("id"));
    }

    @Test
    public void unreadMessagesShowTheRedDotAndNotificationsTheBadge() throws Exception {
        // f-1002 challenges a new player: the new player gets one notification, and three messages.
        Match match = MatchApi.getInstance().startChallengeMatch("f-1002", "f-4401");
        MatchApi.getInstance().endChallengeMatch1("f-1002", match.id, 4, true);
        final HomeScreen home = home("4401", "Lan Ho");
        final TextView badge = (TextView) home.findViewById(ViewIds.meta__activity_base_quick_action_notify);
        assertTrue(AppTestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE, 15000));
        // The badge shows the notification count, "1", and the red dot shows unread messages.
        assertEquals("1", badge.getText().toString());
        final View redDot = home.findViewById(ViewIds.meta_activity_base_home_drawer_imageview_red_dot);
        assertEquals(View.VISIBLE, redDot.getVisibility());

        // Once every message is read, the next resume clears the dot.
        for (int id = 1; id <= 3; id++) {
            // Messages 1 to 3 are marked read. The dot only clears on the next resume, which
            // re-checks for unread messages.
            MessageRepository.getInstance().setPlayerMessageAsRead(id);
        }
        homeController.pause().resume();
        assertTrue(AppTestSupport.waitFor(() -> redDot.getVisibility() == View.GONE, 15000));

        // The quick action next to the badge opens NotificationScreen.
        home.findViewById(ViewIds.meta_activity_base_quick_action).performClick();
        assertEquals(NotificationScreen.class.getName(), opened());
    }

    @Test
    public void eachMenuEntryOpensItsScreenAndLogoutReturnsToLogin() throws Exception {
        HomeScreen home = home("1001", "Anna Tran");
        Class<?>[] screens = {HomeScreen.class, ChallengeScreen.class, NotificationScreen.class,
                LeaderScreen.class, StoreScreen.class, MessageScreen.class, SettingScreen.class};
        // The two arrays are parallel: the action at index i must open the screen at index i, and
        // HOME opens HomeScreen again.
        MenuAction[] actions = {MenuAction.HOME, MenuAction.CHOOSE_CHALLENGE, MenuAction.NOTIFICATION,
                MenuAction.LEADER_BOARD, MenuAction.STORE, MenuAction.MESSAGE, MenuAction.SETTING};
        // The header entry opens the profile.
        assertEquals(ProfileScreen.class.getName(), tapMenu(home, null).getComponent().getClassName());
        for (int i = 0; i < actions.length; i++) {
            assertEquals(screens[i].getName(), tapMenu(home, actions[i]).getComponent().getClassName());
        }
        Intent chooser = tapMenu(home, MenuAction.FEEDBACK);
        // Feedback wraps a SENDTO mail intent in a chooser, and update opens the app's store page
        // with ACTION_VIEW.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        Intent store = tapMenu(home, MenuAction.UPDATE);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.teldezo.trieuphu", store.getDataString());

        Intent login = tapMenu(home, MenuAction.LOGOUT);
        assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
        // Logout sets exactly the new-task and clear-task flags, finishes home and clears the
        // stored social account.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(home.isFinishing());
        assertNull(AccountManager.getInstance().getSocial());
    }

    @Test
    public void menuRowsShowTheItemsSetLast() throws Exception {
        HomeScreen home = home("1001", "Anna Tran");
        ArrayList<MenuEntry> first = new ArrayList<MenuEntry>(Arrays.asList(new MenuItem("Home", 0, MenuAction.HOME)));
        SlidingMenuAdapter adapter = new SlidingMenuAdapter(home, first);
        // setItems replaces the list given to the constructor, so row 0 shows the later item's
        // title.
        adapter.setItems(new ArrayList<MenuEntry>(Arrays.asList(new MenuItem("Store", 0, MenuAction.STORE))));
        View row = adapter.getView(0, null, new ListView(home));
        assertEquals("Store", ((TextView) row.findViewById(R.id.list_item_entry_title)).getText().toString());
    }

    /** Whether the sound manager's player of that name is playing. */
    private static boolean playing(String player) throws Exception {
        // The field names are those of GameSounds' private players, and a player that was never
        // created counts as not playing.
        Field field = GameSounds.class.getDeclaredField(player);
        field.setAccessible(true);
        MediaPlayer mediaPlayer = (MediaPlayer) field.get(GameSounds.getInstance(null));
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Test
    public void settingsToggleMusicAndSoundShowTheVersionAndLogOut() throws Exception {
        Intent opened = tapMenu(home("1001", "Anna Tran"), MenuAction.SETTING);
        ActivityController<SettingScreen> controller = Robolectric.buildActivity(SettingScreen.class, opened);
        SettingScreen settings = controller.setup().get();
        SettingsPrefs prefs = SettingsPrefs.getInstance(settings);
        // The settings screen shows "1.0.0", a different value from the config version "0.0.1"
        // that DataLayerTest reads.
        assertEquals("1.0.0", text(settings, R.id.app__setting_version));
        // The media volume starts at 0 here, which turns both settings off.
        ToggleButton music = (ToggleButton) settings.findViewById(R.id.app__setting_music_toggle);
        ToggleButton sound = (ToggleButton) settings.findViewById(R.id.app__setting_sound_toggle);
        // The volume is raised to 7 after this check so that switching the settings on is not
        // turned off again by a silent stream.
        assertFalse(music.isChecked() || sound.isChecked() || prefs.isMusicEnabled() || prefs.isSoundEnabled());
        ((AudioManager) settings.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

        music.performClick();
        assertTrue(prefs.isMusicEnabled());
        // Music on starts the background player and music off stops it. A pause and resume keeps
        // it stopped while the setting is off.
        assertTrue(playing("backgroundPlayer"));
        music.performClick();
        assertFalse(prefs.isMusicEnabled());
        assertFalse(playing("backgroundPlayer"));
        controller.pause().resume();
        assertFalse(playing("backgroundPlayer"));

        // A tap plays the touch sound as the setting stood before it.
        GameSounds.getInstance(null).releasePlayers();
        sound.performClick();
        assertTrue(prefs.isSoundEnabled());
        // The first tap plays under the old setting, which was off, so no touch sound plays even
        // though the setting is now on.
        assertFalse(playing("touchPlayer"));
        AppTestSupport.settle(300);
        sound.performClick();
        assertFalse(prefs.isSoundEnabled());
        // The second tap plays under the setting as it was on, so the touch sound plays although
        // the setting is now off.
        assertTrue(playing("touchPlayer"));

        // The settings logout button opens LoginScreen, finishes settings and clears the social
        // account, as the menu's logout does.
        settings.findViewById(R.id.atp__sp_btn_zalo_logout).performClick();
        Intent login = AppTestSupport.next();
        assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(AccountManager.getInstance().getSocial());
    }
}
