/*
 * Shows the end of a round and lets the player start another round or move to a related screen.
 * onCreate inflates the layout and calls loadResult, which parses the passed MatchNotify. It then
 * runs a task that plays a random lose sound, refreshes the player's info off the main thread and
 * binds every panel in a fixed order on completion. Clicks go through onClick, where the new-round
 * methods build a fresh MatchNotify for ItemScreen and close this screen. playbackActive is shared
 * between those methods, onPause and the sound completion listener, and decides whether background
 * music comes back after the effect.
 */
package com.teldezo.trieuphu.ui.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.manager.Results.Outcomes;
import com.teldezo.trieuphu.ads.AdsListener;
import com.teldezo.trieuphu.ads.AdsManager;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.cache.PlayerNotifyRepository;
import com.teldezo.trieuphu.gamedata.GameLevelManager;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.model.Challenge;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.PlayerRecord;
import com.teldezo.trieuphu.model.ScoreTier;
import com.teldezo.trieuphu.model.TopRank;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.util.AppUtils;
import com.teldezo.trieuphu.util.LevelFormatter;
import com.teldezo.trieuphu.util.MoneyFormatter;
import com.teldezo.trieuphu.util.SoundManager;
import com.teldezo.trieuphu.util.GameSounds;

import java.util.ArrayList;
import java.util.Random;

/**
 * Shows the outcome of a finished round from the MatchNotify JSON passed as the "GAME_TRANSPORT"
 * extra. matchType 1 is single play, 2 is a challenge still waiting for the opponent, and 3 is a
 * finished challenge. Every other method reads gameTransport, so none of them may run before
 * loadResult() has parsed it.
 */
public class MatchResultScreen extends BaseScreen {

    /**
     * Tag passed to every Logger.error call in this class.
     */
    private static final String TAG = "MatchResultScreen";
    /**
     * True until the first onResume, which pauses background music once and then clears it.
     */
    private boolean firstResume = true;
    /**
     * Read by the completion listener registered in loadResult's onPreExecute. onPause and each
     * method that leaves the screen clear it, so music is not restarted once the effect ends.
     */
    private boolean playbackActive = true;
    /**
     * Only updateResultText sets this, and only for matchType 3. Otherwise it stays null, which
     * updateResultText handles like LOSE and bindScorePanel never reaches.
     */
    private Outcomes.Outcome matchOutcome = null;
    /**
     * Null until loadResult parses the intent extra. It also stays null if that parse throws.
     */
    private MatchNotify gameTransport = null;
    /**
     * Set by bindPlayers and read by updateResultText to show the win marker or the loss marker.
     */
    private View victoryViewA = null;
    private View victoryViewB = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before loadResult, because its task later looks up views by
        // id.
        super.onCreate(savedInstanceState);

        try {
            inflateContent(R.layout.app__result_sceen);

            LocaleHelper.setBaseLayoutDirectionLTR(this);

            setTitle(getString(R.string.atp__match_result));
            setHomeBackVisible(true);
            // loadResult returns at once. The ad listener and interstitial below run without
            // waiting for the result to bind.
            loadResult();
            // Each time an interstitial closes, the next one is preloaded. A failure there is
            // logged and does not reach the screen.
            AdsManager.getInstance().addInterstitialListener(new AdsListener() {
                @Override
                public void onClosed() {
                    super.onClosed();
                    try {
                        AdsManager.getInstance()
                                .preloadAdsInterstitial(MainApplication.appContext);
                    }
                    catch (Exception e) {
                        Logger.error(TAG, "onResume", e);
                    }
                }
            });

            // The interstitial is shown only if one is already loaded. Otherwise nothing is shown
            // and nothing waits for it.
            if (AdsManager.getInstance().isInterstitialReady()) {
                AdsManager.getInstance().showInterstitial();
            }

            Analytics.getInstance().logEvent("screen_session_match_result");
        }
        catch (Exception e) {
            // Any exception during setup is printed and the screen stays open, possibly only
            // partly set up.
            e.printStackTrace();
        }
    }

    /**
     * The opponent avatar's click listener is attached only after bindPlayers finds roundChallenge
     * non-null, so roundChallenge can be read here. The profile opens only when the opponent's
     * info is present, sent as JSON under "INFO".
     */
    private void gotoProfileScreen() {
        Player otherInfo = gameTransport.roundChallenge.info;
        if (otherInfo == null) {
            return;
        }
        Intent intent = new Intent(this, ProfileScreen.class);
        intent.putExtra("INFO", otherInfo.toJson().toString());
        startActivity(intent);
    }

    /**
     * Only the rechallenge button calls this. bindScorePanel attaches its listener only when
     * matchType is neither 1 nor 2. Both players get empty PlayerRecords, so the new round starts
     * with no carried-over score.
     */
    private void startRechallenge() {
        // This is cleared before leaving, so the effect's completion listener does not restart
        // background music under the next screen.
        playbackActive = false;
        TopRank myRank = new TopRank();
        myRank.info = SessionHolder.player;
        myRank.round = new PlayerRecord();

        TopRank otherRank = new TopRank();
        otherRank.info = gameTransport.roundChallenge.info;
        otherRank.round = new PlayerRecord();

        MatchNotify transport = new MatchNotify();
        transport.roundMe = myRank;
        transport.roundChallenge = otherRank;
        // challenge sent, opponent has not played yet
        transport.matchType = 2;
        Intent intent = new Intent(this, ItemScreen.class);
        intent.putExtra("GAME_TRANSPORT", transport.toJson().toString());
        startActivity(intent);

        // Finishing keeps this stale result out of the back stack behind the new round.
        finish();
    }

    private void startSinglePlay() {
        // This is cleared for the same reason as in startRechallenge, before the new round's
        // screen starts.
        playbackActive = false;
        TopRank myRank = new TopRank();
        myRank.info = SessionHolder.player;
        myRank.round = new PlayerRecord();

        // No roundChallenge is set, which is what bindPlayers and updateResultText check to
        // hide the opponent.
        MatchNotify transport = new MatchNotify();
        transport.roundMe = myRank;
        // single play
        transport.matchType = 1;
        Intent intent = new Intent(this, ItemScreen.class);
        intent.putExtra("GAME_TRANSPORT", transport.toJson().toString());
        startActivity(intent);

        finish();
    }

    /**
     * Single play fills the simple panel, showing right answers and score with the currency
     * symbol. Both challenge states fill the challenge panel and hide the simple one. This must
     * run after updateResultText, because the finished-challenge branch reads matchOutcome.
     */
    @SuppressLint("DefaultLocale")
    private void bindScorePanel() {
        TextView rightView = findViewById(
                R.id.atp__activity_match_result_layout_bonus_score_layout_has_score_textview_score);
        TextView bonusView = findViewById(
                R.id.atp__activity_match_result_layout_bonus_score_textview_score);
        TextView currencyView = findViewById(R.id.app__result_currency);
        View bonusScoreLayout = findViewById(R.id.atp__activity_match_result_layout_bonus_score);
        View bonusScoreChallengeLayout = findViewById(
                R.id.atp__activity_match_result_layout_layout_bonus_score_challenge);
        // single play
        if (gameTransport.matchType == 1) {
            rightView.setText(String.format("%d", gameTransport.roundMe.round.right));
            // "%,d" groups digits using the default locale, for example 1500000 becomes
            // "1,500,000" in an English locale. The lint warning for this is suppressed on the
            // method.
            bonusView.setText(String.format("%,d", gameTransport.roundMe.round.score));

            // currency
            currencyView.setText(MoneyFormatter.getCurrencySymbol(this));

            bonusScoreLayout.setVisibility(View.VISIBLE);
            bonusScoreChallengeLayout.setVisibility(View.GONE);

            return;
        }
        Button rechallenge = findViewById(
                R.id.atp__activity_match_result_layout_layout_bonus_score_challenge_rechallenge);
        TextView title = findViewById(
                R.id.atp__activity_match_result_layout_layout_bonus_score_challenge_textview_title);

        // challenge still waiting for the opponent
        if (gameTransport.matchType == 2) {
            // A challenge that is still waiting has no result yet. The score row and the
            // rechallenge button are hidden, and the title shows the waiting text.
            findViewById(R.id.atp__activity_match_result_layout_layout_bonus_score_challenge_layout_score)
                    .setVisibility(View.GONE);
            rechallenge.setVisibility(View.GONE);
            title.setText(R.string.app__result_wait);
        } else {
            title.setVisibility(View.GONE);

            String scoreString;
            // A win or tie pays score plus bonus. For example, score 1000 and bonus 200 gives
            // "1,200". A loss shows "0".
            if (matchOutcome == Outcomes.Outcome.WIN || matchOutcome == Outcomes.Outcome.TIE) {
                scoreString = String.format("%,d", gameTransport.roundMe.round.score + gameTransport.roundMe.round.bonus);
            } else {
                scoreString = "0";
            }
            TextView scoreView = findViewById(
                    R.id.atp__activity_match_result_layout_layout_bonus_score_challenge_textview_score);
            String balanceStr = scoreString + " " + MoneyFormatter.getCurrencySymbol(this);
            scoreView.setText(balanceStr);

            rechallenge.setOnClickListener(this);
        }

        // Both challenge branches fall through to here, so the challenge panel is shown even while
        // the match is waiting.
        bonusScoreLayout.setVisibility(View.GONE);
        bonusScoreChallengeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Decides matchOutcome from right answers and fills the versus line. For example, 7 right
     * against 5 gives WIN, 5 against 7 gives LOSE, and 5 against 5 gives TIE. For matchType 1 and
     * 2 the outcome is left as it was.
     */
    private void updateResultText() {
        // finished challenge: compare the right answers of both players
        if (gameTransport.matchType == 3) {
            if (gameTransport.roundMe.round.right > gameTransport.roundChallenge.round.right) {
                matchOutcome = Outcomes.Outcome.WIN;
            } else {
                if (gameTransport.roundMe.round.right < gameTransport.roundChallenge.round.right) {
                    matchOutcome = Outcomes.Outcome.LOSE;
                } else {
                    matchOutcome = Outcomes.Outcome.TIE;
                }
            }
        }
        // For single play, roundChallenge is null, so this stays null and the result view is given
        // null text.
        String versusStr = null;
        TextView result = findViewById(R.id.atp__activity_match_result_textview_result_all);
        // The opponent has not played yet, so their score is shown as "?" while this player's
        // right count is shown.
        if (gameTransport.matchType == 2) {
            versusStr = getString(R.string.app__result_versus,
                    String.valueOf(gameTransport.roundMe.round.right),
                    "?"
            );
        } else {
            if (gameTransport.roundChallenge != null) {
                versusStr = getString(R.string.app__result_versus,
                        String.valueOf(gameTransport.roundMe.round.right),
                        String.valueOf(gameTransport.roundChallenge.round.right)
                );
            }
        }
        result.setText(versusStr);

        // WIN shows view A only, TIE hides both, and LOSE or a null outcome shows view B only.
        // victoryViewA and victoryViewB must already be set by bindPlayers.
        if (gameTransport.matchType != 2) {
            if (matchOutcome == Outcomes.Outcome.WIN) {
                this.victoryViewA.setVisibility(View.VISIBLE);
            } else if (matchOutcome == Outcomes.Outcome.TIE) {
                this.victoryViewA.setVisibility(View.INVISIBLE);
            } else {
                this.victoryViewA.setVisibility(View.INVISIBLE);
                this.victoryViewB.setVisibility(View.VISIBLE);
                return;
            }
            this.victoryViewB.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // The base class handles the click first. The branches below then dispatch by view id. Ids
        // that match none of them do nothing here.
        super.onClick(v);

        try {
            if (v.getId() == R.id.atp__activity_match_result_layout_experience_button_play_single) {
                startSinglePlay();
            } else {
                if (v.getId() == R.id.atp__activity_match_result_layout_experience_button_challenge) {
                    startChallenge();
                } else {
                    if (v.getId()
                            == R.id.atp__activity_match_result_layout_layout_bonus_score_challenge_rechallenge) {
                        startRechallenge();
                    } else if (v.getId() == R.id.atp__activity_match_result_imageview_user_2_avatar) {
                        gotoProfileScreen();
                    } else if (v.getId() == R.id.atp__activity_match_result_layout_login_button_login) {
                        markLoginRequested();
                    } else if (v.getId() == R.id.app__result_report) {
                        gotoReportScreen();
                    }
                }
            }
        }
        catch (Exception e) {
            // An exception from any action is printed, and the screen stays where it was.
            e.printStackTrace();
        }
    }

    /**
     * Sends the round's question suite as JSON and the number of right answers as "STOPPED_INDEX".
     * A missing matchData or any failure is logged, and no screen opens.
     */
    private void gotoReportScreen() {
        try {
            Intent intent = new Intent(this, ReportScreen.class);
            intent.putExtra("QUESTION_SUITE", gameTransport.matchData.questions.toJson().toString());
            intent.putExtra("STOPPED_INDEX", gameTransport.roundMe.round.right);
            startActivity(intent);
        }
        catch (Exception e) {
            Logger.error(TAG, "gotoReportScreen", e);
        }
    }

    /**
     * The login request is stored as a boolean in the default shared preferences before the screen
     * closes. commit() writes synchronously, so the value is saved before finish() runs.
     */
    private void markLoginRequested() {
        playbackActive = false;
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("MATCH_RESULT_ACTIVITY_ACTION_LOGIN", true);
        editor.commit();
        finish();
    }

    /**
     * Opens ChallengeScreen with no extras and closes this screen. playbackActive is cleared
     * first, like the other exits.
     */
    private void startChallenge() {
        playbackActive = false;
        startActivity(new Intent(this, ChallengeScreen.class));
        finish();
    }

    /**
     * Only the guest branch of updateBottomPanel calls this, so the login button gets a listener
     * only when its layout is shown.
     */
    private void bindLoginButton() {
        View login = findViewById(R.id.atp__activity_match_result_layout_login_button_login);
        login.setOnClickListener(this);
    }

    /**
     * Sizes two bar segments against the score needed for the next level. The first is the stored
     * total minus this round's gain. The second is the gain itself. Then it places the gain label
     * at the end of the bar and fills in both level labels.
     */
    private void bindExperienceBar() {
        LinearLayout currentView = findViewById(R.id.wc__match_result_activity_layout_experience_current);
        LinearLayout newView = findViewById(R.id.wc__match_result_activity_layout_experience_new);
        TextView gainView = findViewById(
                R.id.atp__activity_match_result_layout_experience_textview_experience_receive);

        TextView levelCurrentView = findViewById(
                R.id.atp__activity_match_result_layout_experience_textview_experience_current_total);

        TextView startLevel = findViewById(
                R.id.atp__activity_match_result_layout_experience_textview_level_current);
        TextView endLevel = findViewById(
                R.id.atp__activity_match_result_layout_experience_textview_level_next);

        // The next tier is looked up by the current level plus one. Its scoreMin is the bar's full
        // scale, and its id labels the bar's end.
        ScoreTier nextLevelScore =
                GameLevelManager.getInstance().getLevel(gameTransport.roundMe.info.level + 1);
        long nextXP = nextLevelScore.scoreMin;
        long currentXP = (gameTransport.roundMe.info.singleScore + gameTransport.roundMe.info.challengeScore);

        // experience
        long roundXP = gameTransport.roundMe.round.score + gameTransport.roundMe.round.bonus;

        // These are long divisions, truncated before the value becomes a float. For example, with
        // total 5000, round 1200 and next 10000, the current segment is 3800*100/10000 = 38 and
        // the new one is 12. If score_min is 0, an ArithmeticException is thrown. The catch in
        // onPostExecute receives it, and consumeNotify and the analytics are skipped.
        float currentXPPercent = (currentXP - roundXP) * 100 / nextXP;
        float newXPPercent = roundXP * 100 / nextXP;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Resources resources = this.getResources();
        // The horizontal padding plus the left margin, removed from both sides of the screen width
        // to get the bar's drawable length.
        int offset = (int) (resources
                .getDimension(R.dimen.atp__activity_match_result_layout_experience_detail_padding_left_right) +
                resources.getDimension(R.dimen.atp__match_result_activity_layout_experience_current_magrin_left));
        // width available to the experience bar
        float barWidth = (metrics.widthPixels - (offset * 2));
        ViewGroup.LayoutParams currentViewLayoutParams = currentView.getLayoutParams();
        // Continuing the example above with a 1080 px screen and a 40 px offset, barWidth is 1000.
        // The current segment is 38 * 1000 / 100 = 380 px and the new segment is 120 px.
        currentViewLayoutParams.width = (int) ((currentXPPercent * barWidth) / 100);
        currentView.setLayoutParams(currentViewLayoutParams);

        ViewGroup.LayoutParams newViewLayoutParams = newView.getLayoutParams();
        newViewLayoutParams.width = (int) ((newXPPercent * barWidth) / 100);
        newView.setLayoutParams(newViewLayoutParams);

        // gain, centered over the end of the bar
        gainView.measure(0, 0);
        LinearLayout.LayoutParams gainViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // With the numbers above and a label 100 px wide, this is 40 + 380 + 120 - 50 = 490, which
        // centers the label over the bar's end. A negative result is clamped to 0.
        int marginLeft = offset + currentViewLayoutParams.width + newViewLayoutParams.width - gainView.getMeasuredWidth() / 2;
        gainViewLayoutParams.setMargins(marginLeft >= 0 ? marginLeft : 0, 0, 0, 0);
        gainView.setLayoutParams(gainViewLayoutParams);

        // A negative gain is displayed as "+0", although the bar widths above still use the raw
        // value.
        roundXP = gameTransport.roundMe.round.score + gameTransport.roundMe.round.bonus;
        String gainText = AppUtils.formatMoney(this, (roundXP <= 0 ? 0 : roundXP));
        gainView.setText(String.format("+%s", gainText));

        levelCurrentView.setText(AppUtils.formatMoney(this, currentXP) + " / " + AppUtils.formatMoney(this, nextXP));

        startLevel.setText(LevelFormatter.formatLevel(gameTransport.roundMe.info.level));
        endLevel.setText(LevelFormatter.formatLevel(nextLevelScore.id));

        TextView title =
                findViewById(R.id.atp__activity_match_result_layout_experience_textview_title);
        // A waiting challenge hides the gain label and keeps the layout's default title. The other
        // types show the gain and the experience title.
        if (gameTransport.matchType == 2) {
            gainView.setVisibility(View.INVISIBLE);
        } else {
            gainView.setVisibility(View.VISIBLE);
            title.setText(R.string.app__result_experience);
        }

        View detail = findViewById(R.id.atp__activity_match_result_layout_experience_detail);
        // Once the data is bound, the detail view is shown and the placeholder below is hidden.
        detail.setVisibility(View.VISIBLE);

        View noDataView = findViewById(R.id.atp__activity_match_result_layout_experience_textview_nodata);
        noDataView.setVisibility(View.GONE);
    }

    /**
     * These three listeners are attached for every matchType, so report, single play and challenge
     * are always clickable.
     */
    private void bindActionButtons() {
        this.findViewById(R.id.app__result_report).setOnClickListener(this);
        this.findViewById(
                R.id.atp__activity_match_result_layout_experience_button_play_single).
                setOnClickListener(this);
        this.findViewById(
                R.id.atp__activity_match_result_layout_experience_button_challenge).
                setOnClickListener(this);
    }

    /**
     * Must run first in the binding chain, because it assigns the victory views that
     * updateResultText uses. This player's avatar, name and level are filled whenever roundMe is
     * present. The opponent side is filled only for challenges that have a roundChallenge.
     */
    private void bindPlayers() {
        View info = this.findViewById(R.id.app__result_info_bar);
        info.setVisibility(View.VISIBLE);

        // result
        this.victoryViewA = this.findViewById(R.id.app__result_victory_a);
        this.victoryViewB = this.findViewById(R.id.app__result_victory_b);

        View result = findViewById(R.id.atp__activity_match_result_layout_textview_result);
        View opponentLayout = findViewById(R.id.atp__activity_match_result_layout_user_right);
        if (gameTransport.roundMe != null) {
            ImageView userAvatar = findViewById(R.id.atp__activity_match_result_imageview_user_avatar);
            ImageLoader.getInstance(MainApplication.appContext).displayImage(gameTransport.roundMe.info.avatar, userAvatar, true);

            TextView userName = findViewById(R.id.atp__activity_match_result_textview_user_name);
            userName.setText(gameTransport.roundMe.info.name);

            TextView userLevel = findViewById(R.id.atp__activity_match_result_textview_user_level);
            userLevel.setText(LevelFormatter.formatLevel(gameTransport.roundMe.info.level));
        }

        // Single play hides both the versus result and the opponent column, and returns before any
        // opponent binding.
        if (gameTransport.matchType == 1) {
            result.setVisibility(View.GONE);
            opponentLayout.setVisibility(View.GONE);
            return;
        } else {
            result.setVisibility(View.VISIBLE);
            opponentLayout.setVisibility(View.VISIBLE);
        }
        // A challenge with no opponent data keeps the opponent column visible but unfilled, and
        // its avatar gets no click listener.
        if (gameTransport.roundChallenge == null) {
            return;
        }
        ImageView otherAvatar = this.findViewById(R.id.atp__activity_match_result_imageview_user_2_avatar);
        ImageLoader.getInstance(MainApplication.appContext).displayImage(gameTransport.roundChallenge.info.avatar, otherAvatar, true);
        TextView otherName = this.findViewById(R.id.atp__activity_match_result_textview_user_2_name);
        otherName.setText(gameTransport.roundChallenge.info.name);
        TextView otherLevel = this.findViewById(R.id.atp__activity_match_result_textview_user_2_level);
        // An opponent with no positive level is labeled by top rank instead. For example,
        // typeOfTop 2 with rankInTop 15 formats the monthly string with "15". A typeOfTop other
        // than 1, 2 or 3 leaves the label null.
        if (gameTransport.roundChallenge.info.level > 0) {
            otherLevel.setText(LevelFormatter.formatLevel(gameTransport.roundChallenge.info.level));
        } else {
            // no level: show the opponent's rank in the weekly, monthly or yearly top
            String levelStr = null;
            if (gameTransport.roundChallenge.typeOfTop == 1) {
                levelStr = String.format(getString(R.string.app__rank_in_week),
                        String.valueOf(gameTransport.roundChallenge.rankInTop));
            } else {
                if (gameTransport.roundChallenge.typeOfTop == 2) {
                    levelStr = String.format(getString(R.string.app__rank_in_month),
                            String.valueOf(gameTransport.roundChallenge.rankInTop));
                } else {
                    if (gameTransport.roundChallenge.typeOfTop == 3) {
                        levelStr = String.format(getString(R.string.app__rank_in_year),
                                String.valueOf(gameTransport.roundChallenge.rankInTop));
                    }
                }
            }
            otherLevel.setText(levelStr);
        }
        // The listener is attached only here, after roundChallenge was checked, so
        // gotoProfileScreen can read roundChallenge.info.
        otherAvatar.setOnClickListener(this);
    }

    /**
     * Parses the extra, then starts a task whose three callbacks run in order. onPreExecute starts
     * the lose effect, doInBackground refreshes the player, and onPostExecute binds the screen. If
     * the parse throws, the exception is printed and the task is never started.
     */
    private void loadResult() {
        try {
            gameTransport = MatchNotify.fromJsonString(
                    getIntent().getStringExtra("GAME_TRANSPORT"));
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // A guest id sets menuDisabled, which updateBottomPanel uses to show the login
                    // prompt. A signed-in player is reloaded, and roundMe.info is replaced so the
                    // level and score bindings use fresh values.
                    if (gameTransport.roundMe.info.id
                            .equals(PlayerInfoRepository.guessInfoKey)) {
                        menuDisabled = true;
                    } else {
                        SessionHolder.player = PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true);
                        gameTransport.roundMe.info = SessionHolder.player;
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    try {
                        // The loading indicator is hidden before binding, so it goes away even if
                        // a later binding step throws.
                        hideLoading();
                        // The order matters. bindPlayers sets the victory views for
                        // updateResultText, updateResultText sets matchOutcome for
                        // bindScorePanel, and updateBottomPanel needs menuDisabled from
                        // doInBackground. One exception here skips every later step.
                        bindPlayers();
                        updateResultText();
                        bindScorePanel();
                        bindActionButtons();
                        updateBottomPanel();
                        consumeNotify();
                        // When there is no social account, the notify count and second action life
                        // are both set to -1.
                        if (AccountManager.getInstance().getSocial() == null) {
                            setQuickNotifyCount(-1, false);
                            setSecondActionLife(-1);
                        }
                        // A single play by the guest id logs the trial event, and any other single
                        // play logs the single event. Challenge types 2 and 3 log the challenge
                        // event.
                        if (gameTransport.matchType == 1) {
                            if (gameTransport.roundMe.info.id
                                    .equals(PlayerInfoRepository.guessInfoKey)) {
                                Analytics.getInstance().logEvent("action_play_trial_done");
                            } else {
                                Analytics.getInstance().logEvent("action_play_single_done");
                            }
                        } else {
                            Analytics.getInstance().logEvent("action_play_challenge_done");
                        }
                    }
                    catch (Exception e) {
                        Logger.error(TAG, "initBaseData", e);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    try {
                        showMainLoading(false);
                        // Picks a random index from 0 up to, but not including, the length of
                        // loseSounds, so each lose effect can be chosen.
                        final Random randomizer = new Random();
                        final int effect =
                                GameSounds.loseSounds[randomizer.nextInt(GameSounds.loseSounds.length)];
                        // Registered before the effect starts, so the listener is in place when it
                        // ends. The listener releases the finished MediaPlayer and brings
                        // background music back only if playbackActive is still true.
                        SoundManager.getInstance().setCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                try {
                                    if (mp != null) {
                                        mp.release();
                                    }
                                    if (playbackActive) {
                                        soundManager.playBackgroundMusic();
                                    }
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        soundManager.playEffect(effect);
                    }
                    catch (Exception e) {
                        Logger.error(TAG, "", e);
                    }

                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the screen was opened with a notify id. That notification is deleted off the
     * main thread, the remaining ones are recounted with getPlayerNotify(0), and the badge is then
     * updated on the main thread.
     */
    private void consumeNotify() {
        if ((gameTransport == null) || (gameTransport.notifyId == null)) {
            return;
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int count = 0;

                try {
                    PlayerNotifyRepository repository = PlayerNotifyRepository.getInstance();
                    repository.deletePlayerNotify(gameTransport.notifyId);
                    ArrayList<Challenge> notifies = repository
                            .getPlayerNotify(0);
                    // A null list, a failed delete or a failed read all report a count of 0. Any
                    // failure also skips the remaining steps in the try block.
                    count = notifies != null ? notifies.size() : 0;
                } catch (Exception e) {
                    Logger.error(TAG, "doInBackground", e);
                }

                return count;
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);

                try {
                    updateNotifyCount(count);
                } catch (Exception exception) {
                    Logger.error(TAG, "onPostExecute", exception);
                }

            }
        }.execute();
    }

    /**
     * Must run after loadResult's doInBackground, because menuDisabled is only set there. Guests
     * get the login panel, and everyone else gets the experience bar.
     */
    private void updateBottomPanel() {
        View experience = findViewById(R.id.atp__activity_match_result_layout_experience);
        View login = findViewById(R.id.atp__activity_match_result_layout_login);

        // guest players are asked to log in instead of seeing experience
        if (menuDisabled) {
            login.setVisibility(View.VISIBLE);
            experience.setVisibility(View.GONE);
            bindLoginButton();
        } else {
            login.setVisibility(View.GONE);
            experience.setVisibility(View.VISIBLE);
            bindExperienceBar();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with LocaleHelper before the activity uses it, so resources
        // resolve through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Drawables under the root view are unbound, and a garbage collection is then
            // requested. Any failure is printed, and destruction still completes.
            AppUtils.unbindDrawables(findViewById(R.id.app__result_root));

            System.gc();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // This is cleared before the base pause, so an effect that finishes while the screen is
        // paused does not restart background music.
        playbackActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Only the first resume pauses background music, so the lose effect plays without it.
            // Later resumes leave the music as it is.
            if (firstResume) {
                soundManager.pauseBackgroundMusic();
                firstResume = false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
