/*
 * Shows the players of a match that is about to start, fetches the match and the money list in the
 * background, then hands both to MatchPlayingScreen. onCreate reads the intent into gameTransport
 * and the three item-extra counts, fills the single or challenge layout, and starts LoadMatchTask.
 * The task stores matchResult and moneyList on a worker thread, and onPostExecute reads them on
 * the main thread. An incomplete result opens a retry dialog whose retry starts a new task. A
 * complete one opens the playing screen after a short delay and closes this one.
 */
package com.teldezo.trieuphu.ui.screen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.gamedata.GameMoneyManager;
import com.teldezo.trieuphu.match.MatchApi;
import com.teldezo.trieuphu.model.Match;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.Reward;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ui.dialog.NoConnectionDialog;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.util.AppHelper;
import com.teldezo.trieuphu.util.AppUtils;
import com.teldezo.trieuphu.util.LevelFormatter;
import com.common.log.Logger;

import java.util.ArrayList;

/**
 * Each step called from onCreate catches and logs its own exceptions, so a failure in one does not
 * stop onCreate from calling the next.
 */
public class MatchLoadingScreen extends Activity {
    private static final String TAG = "MatchLoadingScreen";

    /**
     * Parsed from the "GAME_TRANSPORT" extra, updated with the loaded match in openMatchPlaying,
     * and serialized again for the playing screen.
     */
    private MatchNotify gameTransport = null;
    /**
     * Created lazily on the first failed load and reused for later failures.
     */
    private NoConnectionDialog noConnectionDialog = null;

    /**
     * Both are written by LoadMatchTask.doInBackground and read only after onPostExecute has
     * confirmed they are non-null and non-empty.
     */
    private Match matchResult = null;
    private ArrayList<Reward> moneyList = null;

    /**
     * Item extra counts are taken from the intent and forwarded unchanged to MatchPlayingScreen
     * under the same keys. Each is 0 when its key is absent.
     */
    private int fiftyFiftyExtras = 0;
    private int audienceExtras = 0;
    private int expertExtras = 0;

    //////////////////////////////////////////////////////////////////////////////////////////////

    private void loadIntentData(){
        try {
            gameTransport = MatchNotify.fromJsonString(getIntent().getStringExtra("GAME_TRANSPORT"));
            // The player from the intent JSON is replaced by the session player, so every later
            // id, name and score of "me" comes from SessionHolder.
            gameTransport.roundMe.info = SessionHolder.player;

            fiftyFiftyExtras = getIntent().getIntExtra("ITEM_5050_EXTRAS", 0);
            audienceExtras = getIntent().getIntExtra("ITEM_AUDIENCE_EXTRAS", 0);
            expertExtras = getIntent().getIntExtra("ITEM_EXPERT_EXTRAS", 0);
        } catch (Exception ex) {
            Logger.error(TAG, "initData", ex);
        }
    }

    private void bindPlayers(){
        try {
            // match type 1 is a single-player match, anything else a challenge
            if (gameTransport.matchType == 1) {
                findViewById(R.id.app__match_loading_single_group).setVisibility(View.VISIBLE);
                findViewById(R.id.app__match_loading_challenge_group).setVisibility(View.GONE);

                ImageView avatar = (ImageView)findViewById(R.id.app__match_loading_single_avatar);
                TextView name = (TextView)findViewById(R.id.app__match_loading_single_name);
                TextView level = (TextView)findViewById(R.id.app__match_loading_single_level);
                TextView money = (TextView)findViewById(R.id.app__match_loading_single_money);

                // The name, level and balance come from the session player set in loadIntentData,
                // not from the intent.
                ImageLoader.getInstance(this).displayImage(gameTransport.roundMe.info.avatar, avatar, true);
                name.setText(gameTransport.roundMe.info.name);
                level.setText(LevelFormatter.formatLevel(gameTransport.roundMe.info.level));
                // The displayed balance is single plus challenge score.
                money.setText(AppUtils.formatMoney(this, gameTransport.roundMe.info.singleScore + gameTransport.roundMe.info.challengeScore));

                // An id equal to PlayerInfoRepository.guessInfoKey marks a trial player, and
                // LoadMatchTask uses the same test to call startTrialMatch.
                if (gameTransport.roundMe.info.id.equals(PlayerInfoRepository.guessInfoKey)) {
                    Analytics.getInstance().logEvent("action_play_trial_loading");
                } else {
                    Analytics.getInstance().logEvent("action_play_single_loading");
                }
            } else {
                // Every matchType other than 1 shows the two-player layout, with "me" on side 1
                // and the challenger on side 2.
                findViewById(R.id.app__match_loading_single_group).setVisibility(View.GONE);
                findViewById(R.id.app__match_loading_challenge_group).setVisibility(View.VISIBLE);

                ImageView avatar1 = (ImageView)findViewById(R.id.app__match_loading_challenge_avatar_1);
                TextView name1 = (TextView)findViewById(R.id.app__match_loading_challenge_name_1);
                TextView level1 = (TextView)findViewById(R.id.app__match_loading_challenge_level_1);
                TextView money1 = (TextView)findViewById(R.id.app__match_loading_challenge_money_1);

                ImageView avatar2 = (ImageView)findViewById(R.id.app__match_loading_challenge_avatar_2);
                TextView name2 = (TextView)findViewById(R.id.app__match_loading_challenge_name_2);
                TextView level2 = (TextView)findViewById(R.id.app__match_loading_challenge_level_2);
                TextView money2 = (TextView)findViewById(R.id.app__match_loading_challenge_money_2);

                // Side 1 is filled exactly as in the single layout, so the two branches must be
                // changed together.
                ImageLoader.getInstance(this).displayImage(gameTransport.roundMe.info.avatar, avatar1, true);
                name1.setText(gameTransport.roundMe.info.name);
                level1.setText(LevelFormatter.formatLevel(gameTransport.roundMe.info.level));
                money1.setText(AppUtils.formatMoney(this, gameTransport.roundMe.info.singleScore + gameTransport.roundMe.info.challengeScore));

                ImageLoader.getInstance(this).displayImage(gameTransport.roundChallenge.info.avatar, avatar2, true);
                name2.setText(gameTransport.roundChallenge.info.name);
                String levelStr = null;
                // A challenger with a positive level shows that level; otherwise the rank is
                // shown, and an unknown typeOfTop leaves the label empty.
                if (gameTransport.roundChallenge.info.level > 0) {
                    levelStr = LevelFormatter.formatLevel(gameTransport.roundChallenge.info.level);
                } else {
                    // rank type: 1 = week, 2 = month, 3 = year
                    if (gameTransport.roundChallenge.typeOfTop == 1) {
                        levelStr = String.format(getString(R.string.app__rank_in_week), String.valueOf(gameTransport.roundChallenge.rankInTop));
                    } else if (gameTransport.roundChallenge.typeOfTop == 2) {
                        levelStr = String.format(getString(R.string.app__rank_in_month), String.valueOf(gameTransport.roundChallenge.rankInTop));
                    } else if (gameTransport.roundChallenge.typeOfTop == 3) {
                        levelStr = String.format(getString(R.string.app__rank_in_year), String.valueOf(gameTransport.roundChallenge.rankInTop));
                    }
                }
                level2.setText(levelStr);
                // The challenger's balance uses the same single plus challenge sum as the
                // player's.
                money2.setText(AppUtils.formatMoney(this, gameTransport.roundChallenge.info.singleScore + gameTransport.roundChallenge.info.challengeScore));

                Analytics.getInstance().logEvent("action_play_challenge_loading");
            }
        } catch (Exception ex) {
            Logger.error(TAG, "", ex);
        }
    }

    /**
     * executeOnExecutor exists only from Honeycomb on, and TargetApi keeps lint quiet about the
     * guarded call.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fetchMatch(){
        try {
            LoadMatchTask task = new LoadMatchTask();
            if (AppHelper.isHoneycomb()) {
                // On the thread pool this load can run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getMatch", ex);
        }
    }

    /**
     * Can run several times, once for each failed load. The listener is attached only when the
     * dialog is first created, and later calls just show it again.
     */
    private void showNoConnectionDialog(){
        try {
            if (noConnectionDialog == null) {
                noConnectionDialog = new NoConnectionDialog(this);
                noConnectionDialog.setListener(new NoConnectionDialog.NoConnectionListener() {
                    @Override
                    public void onRetry() {
                        try {
                            // The new task starts before the dialog closes. If it fails too,
                            // onPostExecute calls show on the same dialog again.
                            fetchMatch();

                            if (noConnectionDialog != null) {
                                noConnectionDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            Logger.error(TAG, "onRetry", ex);
                        }
                    }

                    @Override
                    public void onExit() {
                        try {
                            if (noConnectionDialog != null) {
                                noConnectionDialog.dismiss();
                            }

                            // Exit closes the loading screen without a match.
                            finish();
                        } catch (Exception ex) {
                            Logger.error(TAG, "onClose", ex);
                        }
                    }
                });
            }

            noConnectionDialog.show();
        } catch (Exception ex) {
            Logger.error(TAG, "showNoConnectionDialog", ex);
        }
    }

    /**
     * Runs only after onPostExecute has checked that matchResult and moneyList are non-empty.
     */
    private void openMatchPlaying(){
        try {
            // The transport now carries the match and its id. For a joined challenge (type 3), the
            // matchId sent to the server is replaced by the id of the match it returned.
            gameTransport.matchData = matchResult;
            gameTransport.matchId = matchResult.id;

            Intent intent = new Intent(this, MatchPlayingScreen.class);
            intent.putExtra("GAME_TRANSPORT", gameTransport.toJson().toString());
            // The money list travels as its own JSON extra, "GAME_MONEY", separate from the
            // transport.
            intent.putExtra("GAME_MONEY", Reward.listToJson(moneyList).toString());
            intent.putExtra("ITEM_5050_EXTRAS", fiftyFiftyExtras);
            intent.putExtra("ITEM_AUDIENCE_EXTRAS", audienceExtras);
            intent.putExtra("ITEM_EXPERT_EXTRAS", expertExtras);
            startActivity(intent);
            // Finishing here takes the loading screen off the back stack, so Back from the playing
            // screen does not return to it.
            finish();
        } catch (Exception ex) {
            Logger.error(TAG, "moveToMatchPlayingScreen", ex);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before the activity resolves any resources, so strings and
        // layouts follow the locale LocaleHelper selects.
        super.attachBaseContext((LocaleHelper.wrapContext(newBase)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Keeps the screen on while the load and the 800 ms delay run.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.app__match_loading_screen);

            LocaleHelper.setBaseLayoutDirectionLTR(this);

            // The order matters: bindPlayers and the task both read gameTransport, which
            // loadIntentData fills.
            loadIntentData();
            bindPlayers();
            fetchMatch();

            Analytics.getInstance().logEvent("screen_session_match_loading");
        } catch (Exception ex) {
            Logger.error(TAG, "onCreate", ex);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    private class LoadMatchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                MatchApi matchApi = MatchApi.getInstance();

                if (gameTransport.roundMe.info.id.equals(PlayerInfoRepository.guessInfoKey)) {
                    matchResult = matchApi.startTrialMatch(gameTransport.roundMe.info.id);
                } else if (gameTransport.matchType == 1) {
                    matchResult = matchApi.startSingleMatch(gameTransport.roundMe.info.id);
                } else if (gameTransport.matchType == 2) {
                    matchResult = matchApi.startChallengeMatch(gameTransport.roundMe.info.id, gameTransport.roundChallenge.info.id);
                } else if (gameTransport.matchType == 3) {
                    matchResult = matchApi.joinChallengeMatch(gameTransport.roundChallenge.info.id, gameTransport.roundMe.info.id, gameTransport.matchId);
                }

                // The money list is fetched after the match call. If that call throws, this run
                // leaves moneyList as it was.
                moneyList = GameMoneyManager.getInstance().getMoney();
            } catch (Exception ex) {
                Logger.error(TAG, "doInBackground", ex);
            }

            // The result travels through the outer fields rather than the return value, so
            // onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // The match only counts as loaded when it has at least one question and the
                // money list is non-empty; anything else goes to the retry dialog.
                if (matchResult == null || matchResult.questions == null
                        || matchResult.questions.questions == null || matchResult.questions.questions.size() == 0

                        || moneyList == null || moneyList.size() == 0) {
                    showNoConnectionDialog();

                    // These error events split on matchType first. A trial player in a challenge
                    // type is logged as a challenge error, although the task started a trial
                    // match.
                    if (gameTransport.matchType == 1) {
                        if (gameTransport.roundMe.info.id.equals(PlayerInfoRepository.guessInfoKey)) {
                            Analytics.getInstance().logEvent("action_play_trial_error");
                        } else {
                            Analytics.getInstance().logEvent("action_play_single_error");
                        }
                    } else {
                        Analytics.getInstance().logEvent("action_play_challenge_error");
                    }
                } else {
                    // onPostExecute runs on the main thread, so this Handler posts to the main
                    // looper; the playing screen opens 800 ms after a successful load, unless the
                    // player has left this screen with Back by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                openMatchPlaying();
                            }
                        }
                    }, 800L);
                }
            } catch (Exception ex) {
                Logger.error(TAG, "onPostExecute", ex);
            }
        }
    }
}
