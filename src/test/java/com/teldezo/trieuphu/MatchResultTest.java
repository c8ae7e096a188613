/*
 * Checks the result screen of an accepted challenge without playing a match. The test builds by
 * hand the transport JSON that screen receives, around a real single match. Before each test,
 * player 5301 signs in and a match is started through MatchApi. result then opens
 * MatchResultScreen with a type 3 MatchNotify whose two rounds come from rank. The outcome test
 * compares right counts, the buttons test reads the intents each button starts, and the report
 * tests open ReportScreen from the result screen and read the last report the stub server
 * received.
 */
package com.teldezo.trieuphu;

import android.content.Intent;
import android.view.View;

import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.match.MatchApi;
import com.teldezo.trieuphu.model.Match;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.PlayerRecord;
import com.teldezo.trieuphu.model.Question;
import com.teldezo.trieuphu.model.TopRank;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ui.dialog.ReportAlreadyDialog;
import com.teldezo.trieuphu.ui.dialog.ReportChangeDialog;
import com.teldezo.trieuphu.ui.dialog.ReportDoneDialog;
import com.teldezo.trieuphu.ui.screen.ChallengeScreen;
import com.teldezo.trieuphu.ui.screen.MatchResultScreen;
import com.teldezo.trieuphu.ui.screen.ProfileScreen;
import com.teldezo.trieuphu.ui.screen.ReportScreen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.server.GameServer;

import static com.teldezo.trieuphu.AppTestSupport.next;
import static com.teldezo.trieuphu.MatchTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The result screen of an accepted challenge: outcome, buttons, and reporting a question from it. */
@RunWith(RobolectricTestRunner.class)
public class MatchResultTest {
    /**
     * Kept so lastReport can read the reports the report screen sent.
     */
    private GameServer server;
    /**
     * A real match, so the question ids and texts on the report screen can be compared with its
     * question list.
     */
    private Match match;

    @Before
    public void setUp() throws Exception {
        server = start();
        signIn("5301");
        // SessionHolder.player is the player signIn just set, 5301.
        match = MatchApi.getInstance().startSingleMatch(SessionHolder.player.id);
    }

    /**
     * Builds one side's round with score equal to right times 1000 and a fixed 500 bonus, so 5
     * right gives a score of 5,000 and a bonus of 500.
     */
    private static TopRank rank(Player player, int right) {
        TopRank rank = new TopRank();
        rank.info = player;
        rank.round = new PlayerRecord();
        rank.round.right = right;
        rank.round.score = right * 1000;
        rank.round.bonus = 500;
        return rank;
    }

    /** The result screen as MatchPlayingScreen opens it after accepting a challenge from f-1003. */
    private MatchResultScreen result(int myRight, int theirRight) throws Exception {
        MatchNotify notify = new MatchNotify();
        notify.matchType = 3;
        notify.matchId = match.id;
        notify.matchData = match;
        notify.roundMe = rank(SessionHolder.player, myRight);
        // The opponent is f-1003, read from the player cache, while roundMe is the signed-in
        // player.
        notify.roundChallenge = rank(PlayerInfoRepository.getInstance().getPlayerInfo("f-1003"), theirRight);
        MatchResultScreen screen = open(MatchResultScreen.class, new Intent().putExtra("GAME_TRANSPORT", notify.toJson().toString()));
        // Once the info bar shows, the screen has bound the transport and its views can be read.
        assertTrue(waitFor(() -> screen.findViewById(R.id.app__result_info_bar).isShown()));
        return screen;
    }

    /**
     * a and b say whether each victory marker is visible, and money is the challenge bonus text.
     */
    private static void outcome(MatchResultScreen screen, boolean a, boolean b, String money) {
        assertEquals(a, screen.findViewById(R.id.app__result_victory_a).getVisibility() == View.VISIBLE);
        assertEquals(b, screen.findViewById(R.id.app__result_victory_b).getVisibility() == View.VISIBLE);
        assertEquals(money, text(screen, R.id.atp__activity_match_result_layout_layout_bonus_score_challenge_textview_score));
    }

    private ReportScreen report(int right) throws Exception {
        // The report button is pressed on a screen where the signed-in player has right answers
        // and the opponent has none; right decides which question the report screen opens at.
        result(right, 0).findViewById(R.id.app__result_report).performClick();
        return open(ReportScreen.class, next());
    }

    private JSONObject lastReport() {
        List<JSONObject> reports = server.reports();
        // Reports are kept in the order the server got them, so the last one is the one just sent.
        return reports.get(reports.size() - 1);
    }

    @Test
    public void moreRightAnswersWinFewerLoseAndEqualTie() throws Exception {
        MatchResultScreen win = result(5, 3);
        // A win with 5 right pays score plus bonus: 5 × 1000 + 500 = "5,500 đ".
        outcome(win, true, false, "5,500 đ");
        assertEquals("5 - 3", text(win, R.id.atp__activity_match_result_textview_result_all));
        // A loss pays "0 đ", while a 3 - 3 tie shows neither marker yet still pays 3 × 1000 + 500
        // = "3,500 đ".
        outcome(result(2, 4), false, true, "0 đ");
        outcome(result(3, 3), false, false, "3,500 đ");
    }

    @Test
    public void theButtonsOpenTheirScreens() throws Exception {
        MatchResultScreen screen = result(4, 6);
        // Rechallenge starts a type 2 match against the same opponent, f-1003.
        screen.findViewById(R.id.atp__activity_match_result_layout_layout_bonus_score_challenge_rechallenge).performClick();
        MatchNotify again = transport(next());
        assertEquals(2, again.matchType);
        assertEquals("f-1003", again.roundChallenge.info.id);
        // Single play starts a type 1 match, and the challenge button opens ChallengeScreen.
        screen.findViewById(R.id.atp__activity_match_result_layout_experience_button_play_single).performClick();
        assertEquals(1, transport(next()).matchType);
        screen.findViewById(R.id.atp__activity_match_result_layout_experience_button_challenge).performClick();
        assertEquals(ChallengeScreen.class.getName(), next().getComponent().getClassName());
        // The second avatar belongs to the opponent, and their profile receives their player JSON
        // as INFO.
        screen.findViewById(R.id.atp__activity_match_result_imageview_user_2_avatar).performClick();
        Intent profile = next();
        assertEquals(ProfileScreen.class.getName(), profile.getComponent().getClassName());
        assertEquals("f-1003", new JSONObject(profile.getStringExtra("INFO")).getString("id"));
    }

    @Test
    public void aPlayerReportsTheRightOptionOfAQuestionTheyReached() throws Exception {
        // With 2 right, the report screen opens at index 2 of the match's questions, shown as "3"
        // because the display counts from one.
        ReportScreen screen = report(2);
        Question question = match.questions.questions.get(2);
        assertEquals("3", text(screen, R.id.app__report_index));
        assertEquals(question.content, text(screen, R.id.app__report_title));
        // The question's flagged right option is preselected when the screen opens, and for this
        // question that is option a.
        assertTrue("the flagged right option is chosen", screen.findViewById(R.id.app__report_option_a).isSelected());
        screen.findViewById(R.id.app__report_option_b).performClick();
        screen.findViewById(R.id.app__report_send).performClick();
        assertTrue(waitFor(() -> showing() instanceof ReportDoneDialog));
        assertEquals(String.valueOf(question.id), lastReport().getString("sentence"));
        // The correct field holds the option's label with its first three characters dropped.
        assertEquals(text(screen, R.id.app__report_option_b_text).substring(3), lastReport().getString("correct"));
        tap(dialog(), R.id.app__report_done_close);
        // Once a question has been reported, choosing another option brings up ReportAlreadyDialog
        // and leaves option b selected.
        screen.findViewById(R.id.app__report_option_a).performClick();
        assertTrue(dialog() instanceof ReportAlreadyDialog);
        assertTrue(screen.findViewById(R.id.app__report_option_b).isSelected());
    }

    @Test
    public void noneIsSentAsNoRightOptionAndAnUnsentChangeAsksBeforeMoving() throws Exception {
        // questions 14 and 15 are of level 3, so the other test has reported neither
        ReportScreen screen = report(14);
        // With 14 right the screen opens at index 14, shown as "15", and choosing none counts as a
        // change, so send becomes enabled.
        screen.findViewById(R.id.app__report_option_none).performClick();
        assertTrue(screen.findViewById(R.id.app__report_send).isEnabled());
        // Moving on with an unsent change asks first: ok keeps the screen on 15, while skip moves
        // to 14, drops the choice and disables send again.
        screen.findViewById(R.id.app__report_next).performClick();
        assertTrue(dialog() instanceof ReportChangeDialog);
        tap(dialog(), R.id.app__report_change_ok);
        assertEquals("15", text(screen, R.id.app__report_index));
        screen.findViewById(R.id.app__report_next).performClick();
        tap(dialog(), R.id.app__report_change_skip);
        assertEquals("14", text(screen, R.id.app__report_index));
        assertFalse(screen.findViewById(R.id.app__report_send).isEnabled());
        screen.findViewById(R.id.app__report_option_none).performClick();
        screen.findViewById(R.id.app__report_send).performClick();
        assertTrue(waitFor(() -> showing() instanceof ReportDoneDialog));
        assertEquals(String.valueOf(match.questions.questions.get(13).id), lastReport().getString("sentence"));
        // A report whose answer is none sends "N/A" as correct, here for the question at index 13,
        // shown as "14".
        assertEquals("N/A", lastReport().getString("correct"));
    }
}
