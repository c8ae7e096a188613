/*
 * Drives the match screens the way a player would, so match tests can reach any question through
 * the real UI. start() brings up the stub game server and loads languages, money, levels and items
 * into their managers; signIn() and load() come after it, since the screens read that data and the
 * session player it sets. load() opens the loading screen and then the playing screen from the
 * intent that screen started. answer() and answerRight() find options by their correct flag and
 * tap them, waiting on views and dialogs through waitFor(), which polls for at most 10000 ms.
 */
package com.teldezo.trieuphu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.gamedata.GameItemManager;
import com.teldezo.trieuphu.gamedata.GameLanguageManager;
import com.teldezo.trieuphu.gamedata.GameLevelManager;
import com.teldezo.trieuphu.gamedata.GameMoneyManager;
import com.teldezo.trieuphu.model.Currency;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.screen.MatchLoadingScreen;
import com.teldezo.trieuphu.ui.screen.MatchPlayingScreen;
import com.teldezo.trieuphu.ui.widget.QuestionOptionView;
import com.teldezo.trieuphu.util.SettingsPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.server.GameServer;

import static com.teldezo.trieuphu.AppTestSupport.next;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plays the match screens as a player does, for the match tests. */
final class MatchTestSupport {
    /**
     * The four option views in on-screen order; option() scans them in this order, so it returns
     * the lowest-numbered option that matches.
     */
    static final int[] ANSWERS = {R.id.atp__activity_player_layout_play_answer_1, R.id.atp__activity_player_layout_play_answer_2,
            R.id.atp__activity_player_layout_play_answer_3, R.id.atp__activity_player_layout_play_answer_4};

    private MatchTestSupport() {}

    /** Starts the server, loads the game data as SplashScreen does, turns sound and media volume on. */
    static GameServer start() throws Exception {
        GameServer server = AppTestSupport.start();
        // When several languages have code "vi" the last one wins; when none has it,
        // SessionHolder.language keeps whatever value it had before.
        for (Currency language : GameLanguageManager.getInstance().initGameLanguages()) {
            if (language.code.equals("vi")) {
                SessionHolder.language = language;
            }
        }
        GameMoneyManager.getInstance().initMoney();
        GameLevelManager.getInstance().loadLevels();
        GameItemManager.getInstance().initGameItems();
        // The flags argument of 0 asks for no volume UI, so only the music stream level changes,
        // to 7.
        SettingsPrefs.getInstance(RuntimeEnvironment.getApplication()).setSoundEnabled(true);
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        return server;
    }

    /** Signs in with Facebook id fbId as LoginScreen does; the player is f-fbId. */
    static Player signIn(String fbId) {
        // The player name is "P" followed by the id and the avatar URL is built from the id, so
        // fbId "1001" gives name "P1001"; the fetched player is stored in SessionHolder.player for
        // the screens to read.
        AccountManager.getInstance().login(fbId, "P" + fbId, "https://avatars.example/" + fbId + ".png", "f");
        return SessionHolder.player = PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist when the
        // caller gets it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Callers wrap the result in assertTrue where a timeout must fail the test; answerRight()
        // ignores it.
        return AppTestSupport.waitFor(condition, 10000);
    }

    static MatchNotify transport(Intent intent) {
        return MatchNotify.fromJsonString(intent.getStringExtra("GAME_TRANSPORT"));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The loading screen for the intent ItemScreen or LoginScreen made, then the playing screen it opens. */
    static MatchPlayingScreen load(Intent loading) throws Exception {
        // The loading screen's instance is not kept; next() supplies the intent it started, and
        // that intent opens the playing screen.
        open(MatchLoadingScreen.class, loading);
        return open(MatchPlayingScreen.class, next());
    }

    static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recently created dialog is looked at, so a dismissed newer dialog hides an
        // older one that is still showing and null is returned.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static Dialog dialog() throws Exception {
        assertTrue("no dialog", waitFor(() -> showing() != null));
        return showing();
    }

    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    static void ready(boolean yes) throws Exception {
        // Waits for a dialog that has the positive confirm button, so an earlier dialog of another
        // kind is not tapped by mistake.
        assertTrue(waitFor(() -> showing() != null && showing().findViewById(R.id.atp__dialog_confirm_new_button_positive) != null));
        tap(dialog(), yes ? R.id.atp__dialog_confirm_new_button_positive : R.id.atp__dialog_confirm_new_button_negative);
    }

    static void question(MatchPlayingScreen play) throws Exception {
        // isShown() also needs every ancestor to be visible, so this holds only once the play
        // layout is really on screen.
        assertTrue("no question", waitFor(() -> play.findViewById(R.id.atp__activity_player_layout_play).isShown()));
    }

    /** The first visible option that is (or is not) the right one. */
    static QuestionOptionView option(Activity play, boolean right) {
        for (int id : ANSWERS) {
            QuestionOptionView view = play.findViewById(id);
            // Hidden options are skipped; when nothing matches the result is null, and answer()
            // would then fail with a NullPointerException on performClick().
            if (view.isCorrect() == right && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }

    /** Answers question number, confirming at 5, 10 and 15; returns the option tapped. */
    static QuestionOptionView answer(MatchPlayingScreen play, boolean right, int number) throws Exception {
        question(play);
        QuestionOptionView view = option(play, right);
        view.performClick();
        // number is the 1-based question position: 10 % 5 == 0 taps the positive confirm button,
        // while 7 taps nothing more.
        if (number % 5 == 0) {
            tap(dialog(), R.id.atp__dialog_confirm_new_button_positive);
        }
        return view;
    }

    /** Answers questions from..to right, each after the one before has gone. */
    static void answerRight(MatchPlayingScreen play, int from, int to) throws Exception {
        for (int number = from; number <= to; number++) {
            answer(play, true, number);
            // Before the last question it waits for the play layout to hide, so the next
            // question() call sees the next question and not the one just answered; after question
            // 15 the loop ends without waiting.
            if (number < 15) {
                waitFor(() -> !play.findViewById(R.id.atp__activity_player_layout_play).isShown());
            }
        }
    }
}
