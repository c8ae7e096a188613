/*
 * Drives whole matches through the real screens under Robolectric, from the screen that starts
 * play to the result screen. It checks both what the stub game server stored and what the result
 * screen shows. Each test signs in or logs out, clicks through the screens, and opens the next
 * screen with the intent each click started, while the static support helpers answer questions and
 * tap dialogs in between. A fresh server is started before every test, and round reads a recorded
 * round back from it by the match id carried in the result intent. The challenge test reuses one
 * match for both players, so its second half reads round_2 through the intent the challenger sent.
 */
package com.teldezo.trieuphu;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.cache.PlayerNotifyRepository;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.dialog.NotifyDialog;
import com.teldezo.trieuphu.ui.screen.HomeScreen;
import com.teldezo.trieuphu.ui.screen.ItemScreen;
import com.teldezo.trieuphu.ui.screen.LoginScreen;
import com.teldezo.trieuphu.ui.screen.MatchPlayingScreen;
import com.teldezo.trieuphu.ui.screen.MatchResultScreen;
import com.teldezo.trieuphu.ui.screen.ProfileScreen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.GameServer;

import static com.teldezo.trieuphu.AppTestSupport.next;
import static com.teldezo.trieuphu.MatchTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Single, guest and challenge play from the screens that start them, to the result screen. */
@RunWith(RobolectricTestRunner.class)
public class MatchPlayTest {
    /**
     * Kept so round can look up the match the screens recorded; it is replaced before each test.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = start();
    }

    /** Starts the match from the item picker opened with the intent, taking no items. */
    private static MatchPlayingScreen fromItems(Intent intent) throws Exception {
        ItemScreen items = open(ItemScreen.class, intent);
        // Waiting for the 50:50 row to show means the picker has loaded the player's items before
        // start is clicked.
        waitFor(() -> items.findViewById(R.id.app__item_help_50_50_available_root).isShown());
        items.findViewById(R.id.app__item_start).performClick();
        // The start click launches the loading screen, and load opens it with that intent and
        // returns the playing screen.
        return load(next());
    }

    private JSONObject round(Intent result, String key) throws Exception {
        // The match id comes from the transport JSON in the result intent, and the server keeps
        // each player's round under keys such as round_1 and round_2.
        return server.match(transport(result).matchId).getJSONObject(key);
    }

    @Test
    public void singlePlayFromHomeWithAReservedFiftyFiftyToAWin() throws Exception {
        Player me = signIn("5101");
        open(HomeScreen.class, null).findViewById(R.id.app__screen_home_single).performClick();
        ItemScreen items = open(ItemScreen.class, next());
        // The picker fills its counts after opening, so the test waits for one free 50:50, then
        // expects one audience help as well.
        assertTrue(waitFor(() -> "1".equals(text(items, R.id.app__item_help_50_50_available))));
        assertEquals("1", text(items, R.id.app__item_help_audience_available));
        // Reserving the 50:50 moves it out of the available count, from 1 to 0, and into the
        // loading intent as ITEM_5050_EXTRAS = 1.
        items.findViewById(R.id.app__item_help_50_50_increase).performClick();
        assertEquals("0", text(items, R.id.app__item_help_50_50_available));
        items.findViewById(R.id.app__item_start).performClick();
        Intent loading = next();
        assertEquals(1, loading.getIntExtra("ITEM_5050_EXTRAS", 0));
        MatchPlayingScreen play = load(loading);
        ready(true);
        answerRight(play, 1, 15);
        // After the fifteenth right answer a dialog opens, and its default button ends the game
        // and starts the result screen.
        tap(dialog(), R.id.atp__dialog_confirm_new_button_default);
        Intent result = next();
        assertEquals(15, round(result, "round_1").getInt("right"));
        assertTrue(round(result, "round_1").getBoolean("stop"));
        Player now = PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true);
        assertEquals("the reserved 50:50 is charged", 0, now.help5050);
        // Fifteen right answers add 1,000,000 to the single score, the same amount the result
        // screen shows as "1,000,000" and "+1.0 M".
        assertEquals(me.singleScore + 1000000, now.singleScore);

        MatchResultScreen screen = open(MatchResultScreen.class, result);
        assertTrue(waitFor(() -> screen.findViewById(R.id.atp__activity_match_result_layout_experience_detail).isShown()));
        assertEquals("15", text(screen, R.id.atp__activity_match_result_layout_bonus_score_layout_has_score_textview_score));
        assertEquals("1,000,000", text(screen, R.id.atp__activity_match_result_layout_bonus_score_textview_score));
        assertEquals("+1.0 M", text(screen, R.id.atp__activity_match_result_layout_experience_textview_experience_receive));
    }

    @Test
    public void aGuestPlaysATrialFromLoginAndIsOfferedTheLogin() throws Exception {
        // With no account signed in, the trial button plays as a guest, and the server records the
        // round under PlayerInfoRepository.guessInfoKey instead of a player id.
        AccountManager.getInstance().logout();
        open(LoginScreen.class, null).findViewById(R.id.atp__activity_login_button_trial).performClick();
        MatchPlayingScreen play = load(next());
        ready(true);
        // A wrong answer to question 1 ends the game at once with 0 right.
        answer(play, false, 1);
        Intent result = next();
        assertEquals(PlayerInfoRepository.guessInfoKey, round(result, "round_1").getString("player"));
        assertEquals(0, round(result, "round_1").getInt("right"));

        MatchResultScreen screen = open(MatchResultScreen.class, result);
        // Guests see the login prompt in place of the experience block.
        assertTrue(waitFor(() -> screen.findViewById(R.id.atp__activity_match_result_layout_login).isShown()));
        assertFalse(screen.findViewById(R.id.atp__activity_match_result_layout_experience).isShown());
        screen.findViewById(R.id.atp__activity_match_result_layout_login_button_login).performClick();
        // The login button writes its request to the default shared preferences and finishes the
        // result screen.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("MATCH_RESULT_ACTIVITY_ACTION_LOGIN", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChallengeIsSentThenAcceptedAndWonOnRightAnswers() throws Exception {
        // The opponent signs in first only so their Player can be passed to the profile screen as
        // the INFO extra; 5102 is signed in when the challenge is sent.
        Player opponent = signIn("5103");
        signIn("5102");
        ProfileScreen profile = open(ProfileScreen.class, new Intent().putExtra("INFO", opponent.toJson().toString()));
        assertTrue(waitFor(() -> profile.findViewById(R.id.app__profile_action_challenge).isShown()));
        profile.findViewById(R.id.app__profile_action_challenge).performClick();
        MatchPlayingScreen play = fromItems(next());
        ready(true);
        // Two right answers and then a wrong third one leave round_1 at 2 right.
        answerRight(play, 1, 2);
        answer(play, false, 3);
        Intent sent = next();
        assertEquals(2, round(sent, "round_1").getInt("right"));
        MatchResultScreen waiting = open(MatchResultScreen.class, sent);
        assertTrue(waitFor(() -> waiting.findViewById(R.id.atp__activity_match_result_layout_layout_bonus_score_challenge).isShown()));
        // While the opponent has not played, the challenger's result screen shows the
        // app__result_wait text.
        assertEquals(waiting.getString(R.string.app__result_wait),
                text(waiting, R.id.atp__activity_match_result_layout_layout_bonus_score_challenge_textview_title));

        // the opponent accepts from the notification the challenge sent (signing out and in
        // clears the notifications cached for the last player)
        PlayerNotifyRepository.getInstance().clear();
        signIn("5103");

        // The challenge reaches the newly signed-in opponent as the first entry of
        // getPlayerNotify(0), and its left button accepts it and opens the item picker.
        NotifyDialog notify = new NotifyDialog(waiting, PlayerNotifyRepository.getInstance().getPlayerNotify(0).get(0));
        notify.show();
        tap(notify, R.id.app__dialog_notify_left_button);
        MatchPlayingScreen reply = fromItems(next());
        ready(true);
        answerRight(reply, 1, 3);
        // Stopping after three right answers, confirmed with the positive button, ends the reply
        // with stop set.
        reply.findViewById(R.id.atp__activity_player_button_layout_help_image_help_stop).performClick();
        tap(dialog(), R.id.atp__dialog_confirm_new_button_positive);
        Intent won = next();
        // matchType 3 marks the accepted challenge, and the match the challenger sent now also
        // holds round_2 with 3 right.
        assertEquals(3, transport(won).matchType);
        assertEquals(3, round(sent, "round_2").getInt("right"));
        assertTrue(round(sent, "round_2").getBoolean("stop"));
        MatchResultScreen screen = open(MatchResultScreen.class, won);
        assertTrue(waitFor(() -> screen.findViewById(R.id.app__result_victory_a).isShown()));
        // The replying player's 3 right beat the challenger's 2, shown by the victory_a marker and
        // "3 - 2".
        assertEquals("3 - 2", text(screen, R.id.atp__activity_match_result_textview_result_all));
    }
}
