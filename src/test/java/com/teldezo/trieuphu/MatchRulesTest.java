/*
 * Plays single matches against the stub server to check the playing screen's rules. The tests
 * cover wrong answers, the thirty-second timer, declining to start, leaving while loading, the
 * help items and stopping. Most tests start their match from single, a hand-built type 1 transport
 * for the signed-in player, which load turns into a playing screen. Each test signs in its own
 * player id. sent checks rounds by first taking the result-screen intent and then reading round_1
 * from the server, and the last test opens only the item picker, for a player with no 50:50 to
 * reserve.
 */
package com.teldezo.trieuphu;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.teldezo.trieuphu.gamedata.GameItemManager;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.PlayerRecord;
import com.teldezo.trieuphu.model.TopRank;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ui.dialog.AudienceHelpDialog;
import com.teldezo.trieuphu.ui.dialog.ExpertHelpDialog;
import com.teldezo.trieuphu.ui.dialog.ItemOobDialog;
import com.teldezo.trieuphu.ui.screen.ItemScreen;
import com.teldezo.trieuphu.ui.screen.MatchLoadingScreen;
import com.teldezo.trieuphu.ui.screen.MatchPlayingScreen;
import com.teldezo.trieuphu.ui.widget.QuestionOptionView;
import com.teldezo.trieuphu.util.SettingsPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.GameServer;

import static com.teldezo.trieuphu.AppTestSupport.next;
import static com.teldezo.trieuphu.MatchTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of play on single matches, and the item picker's out-of-stock case. */
@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {
    /**
     * Kept so sent and the ready test can look up the matches the server holds.
     */
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = start();
    }

    /** The single match HomeScreen hands on, as ItemScreen passes it to the loading screen. */
    private static Intent single() {
        // Only roundMe and matchType are set, the round starting as an empty PlayerRecord; the
        // match id that tests later read comes from the playing screen's own intent.
        MatchNotify notify = new MatchNotify();
        notify.roundMe = new TopRank();
        notify.roundMe.info = SessionHolder.player;
        notify.roundMe.round = new PlayerRecord();
        notify.matchType = 1;
        return new Intent().putExtra("GAME_TRANSPORT", notify.toJson().toString());
    }

    private static MatchPlayingScreen play(String fbId) throws Exception {
        signIn(fbId);
        return load(single());
    }

    /** The round the server recorded, once the result screen is started. */
    private JSONObject sent(MatchPlayingScreen play) throws Exception {
        // The result-screen intent is taken first, so the round is read only after the game has
        // ended.
        next();
        // The match id comes from the playing screen's intent, not from the result intent.
        return server.match(transport(play.getIntent()).matchId).getJSONObject("round_1");
    }

    private static void tapAndConfirm(MatchPlayingScreen play, int button) throws Exception {
        // Changing the question and stopping both ask for confirmation, and the positive button
        // accepts.
        play.findViewById(button).performClick();
        tap(dialog(), R.id.atp__dialog_confirm_new_button_positive);
    }

    @Test
    public void aWrongAnswerShowsTheRightOptionAndEndsTheGameWithSoundOff() throws Exception {
        // Sound is turned off to check that a wrong answer still ends the game the same way
        // without it.
        SettingsPrefs.getInstance(RuntimeEnvironment.getApplication()).setSoundEnabled(false);
        MatchPlayingScreen play = play("5201");
        // the ladder's Skip before the start counts as ready
        assertTrue(waitFor(() -> showing() != null && showing().findViewById(R.id.atp__activity_player_layout_money_button_skip) != null));
        tap(showing(), R.id.atp__activity_player_layout_money_button_skip);
        answerRight(play, 1, 1);
        QuestionOptionView wrong = answer(play, false, 2);
        // The chosen option turns WRONG and the right one is revealed as TRUE.
        assertTrue(waitFor(() -> wrong.getState() == QuestionOptionView.State.WRONG));
        assertEquals(QuestionOptionView.State.TRUE, option(play, true).getState());
        JSONObject round = sent(play);
        assertEquals(1, round.getInt("right"));
        // A wrong answer on question 2 records the 1 right answer with stop false, unlike a
        // timeout or a stop.
        assertFalse(round.getBoolean("stop"));
    }

    @Test
    public void theTimeRunsOutAfterThirtySeconds() throws Exception {
        MatchPlayingScreen play = play("5202");
        ready(true);
        question(play);
        // For 29 s after the question shows, nothing opens; 2 more seconds, 31 in all, pass the
        // 30-second limit and bring the time-up dialog.
        AppTestSupport.settle(29000);
        assertNull(showing());
        AppTestSupport.settle(2000);
        assertEquals("Time is up!", ((TextView) dialog().findViewById(R.id.atp__dialog_confirm_new_textview_message)).getText().toString());
        tap(dialog(), R.id.atp__dialog_confirm_new_button_default);
        JSONObject round = sent(play);
        // Running out of time on question 1 records 0 right with stop true.
        assertEquals(0, round.getInt("right"));
        assertTrue(round.getBoolean("stop"));
    }

    @Test
    public void theTimeRunsOutWhileAMilestoneAnswerAwaitsConfirmation() throws Exception {
        MatchPlayingScreen play = play("5231");
        ready(true);
        // Four right answers bring play to question 5, whose answer needs confirming.
        answerRight(play, 1, 4);
        question(play);
        option(play, true).performClick();
        dialog(); // asked to confirm the answer to question 5, and left open
        // The open confirmation does not stop the clock, and 31 s later the time-up dialog is the
        // one showing.
        AppTestSupport.settle(31000);
        assertEquals("Time is up!", ((TextView) dialog().findViewById(R.id.atp__dialog_confirm_new_textview_message)).getText().toString());
        tap(dialog(), R.id.atp__dialog_confirm_new_button_default);
        JSONObject round = sent(play);
        // The unconfirmed fifth answer is not counted, leaving 4 right with stop true.
        assertEquals(4, round.getInt("right"));
        assertTrue(round.getBoolean("stop"));
    }

    @Test
    public void sayingNoWhenAskedIfReadyDeletesTheMatch() throws Exception {
        MatchPlayingScreen play = play("5203");
        String id = transport(play.getIntent()).matchId;
        assertTrue(server.match(id) != null);
        // Declining the ready prompt finishes the screen and removes the match from the server.
        ready(false);
        assertTrue(waitFor(play::isFinishing));
        assertNull(server.match(id));
    }

    @Test
    public void backWhileTheMatchLoadsOpensNoPlayingScreen() throws Exception {
        signIn("5232");
        MatchLoadingScreen loading = open(MatchLoadingScreen.class, single());
        // Back finishes the loading screen, and 5 s later still no activity has been started, so
        // the finished load does not open the playing screen.
        loading.onBackPressed();
        assertTrue(loading.isFinishing());
        AppTestSupport.settle(5000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fiftyFiftyHidesTwoWrongOptionsAndTheAudienceFavoursTheRightOne() throws Exception {
        MatchPlayingScreen play = play("5204");
        ready(true);
        question(play);
        View fifty = play.findViewById(R.id.atp__activity_player_button_layout_help_button_image_help_5050);
        fifty.performClick();
        // Of the four ANSWERS views, exactly two must stay visible, and both the right option and
        // a wrong one must be among them.
        assertTrue(waitFor(() -> {
            int visible = 0;
            for (int id : ANSWERS) {
                visible += play.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
            }
            return visible == 2;
        }));
        assertTrue(option(play, true) != null && option(play, false) != null);
        assertFalse("the one free use is spent", fifty.isEnabled());

        play.findViewById(R.id.atp__activity_player_button_layout_help_button_image_help_audience).performClick();
        assertTrue(waitFor(() -> showing() instanceof AudienceHelpDialog
                && showing().findViewById(R.id.atp__activity_player_layout_help_audience_button_ok).isEnabled()));
        // The audience's ok button enables once the poll is shown; with two options left, their
        // shares add up to 100 and the right one gets more than half, as in 70 and 30.
        float right = option(play, true).getData().getValue();
        assertTrue(right > 50 && right + option(play, false).getData().getValue() == 100);
        tap(showing(), R.id.atp__activity_player_layout_help_audience_button_ok);
        assertNull(showing());
        // After both helps the game goes on normally to question 2.
        answerRight(play, 1, 1);
        question(play);
    }

    @Test
    public void theExpertNamesTheRightOptionTheQuestionChangesOnceAndStoppingSendsTheResult() throws Exception {
        MatchPlayingScreen play = play("5205");
        ready(true);
        question(play);
        play.findViewById(R.id.atp__activity_player_button_layout_help_image_help_call).performClick();
        assertTrue(waitFor(() -> showing() instanceof ExpertHelpDialog));
        ExpertHelpDialog expert = (ExpertHelpDialog) showing();
        // Asking the first helper yields a line that names the right option's option field.
        expert.findViewById(R.id.atp__activity_player_layout_help_call_helper_01)
                .findViewById(R.id.atp__activity_player_layout_help_call_helper_view_imagebutton).performClick();
        TextView says = expert.findViewById(R.id.atp__activity_player_layout_help_call_textview);
        assertTrue(waitFor(() -> says.getText().length() > 0));
        assertEquals("I think the answer is " + option(play, true).option + ".", says.getText().toString());
        tap(expert, R.id.atp__activity_player_layout_help_call_button_ok);

        // Changing the question swaps in the entry at index 15 of the match's list, the sixteenth,
        // and the help cannot be used again.
        tapAndConfirm(play, R.id.atp__activity_player_button_layout_help_button_image_help_change_question);
        assertEquals(transport(play.getIntent()).matchData.questions.questions.get(15).content,
                text(play, R.id.atp__activity_player_layout_play_textview_question));
        assertFalse(play.findViewById(R.id.atp__activity_player_button_layout_help_button_image_help_change_question).isEnabled());
        answerRight(play, 1, 2);
        question(play);
        tapAndConfirm(play, R.id.atp__activity_player_button_layout_help_image_help_stop);
        // Two right answers and then a confirmed stop record 2 right with stop true.
        JSONObject round = sent(play);
        assertEquals(2, round.getInt("right"));
        assertTrue(round.getBoolean("stop"));
    }

    @Test
    public void anItemOutOfStockOpensTheOutOfStockDialog() throws Exception {
        signIn("5206");
        // After this purchase call the picker shows 0 for 50:50, so reserving one has nothing to
        // take.
        GameItemManager.getInstance().buyHelpItems(SessionHolder.player.id, 1, 0, 0);
        ItemScreen items = open(ItemScreen.class, single());
        assertTrue(waitFor(() -> "0".equals(text(items, R.id.app__item_help_50_50_available))));
        ToggleButton toggle = items.findViewById(R.id.app__item_help_50_50_increase);
        // The toggle refuses the click: it stays unchecked, ItemOobDialog opens, and the count
        // stays at 0.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertTrue(dialog() instanceof ItemOobDialog);
        assertEquals("0", text(items, R.id.app__item_help_50_50_available));
    }
}
