/*
 * Runs one quiz match of up to fifteen questions, where the end of each sound decides the next
 * step. The shared completion listener compares the finished sound's id with ids kept in fields
 * and calls the next step: rules and ready prompts, question display, answer check, milestone
 * intros and the end of the game. A Handler runnable counts down each question once a second and
 * ends the game when time runs out. The four lifelines stop that count, play their sound and
 * restart it afterwards. The callbacks share questionNumber (1-based, advanced on a correct
 * answer), gameState, selectedAnswer, the timer counters and the lifeline counts. At the end a
 * background task sends the answered count and a finished flag to the match API, then passes the
 * updated match data to the result screen, or offers a retry when no result comes back.
 */
package com.teldezo.trieuphu.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.WindowManager;

import com.android.custom.control.ProgressWheel;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.model.Match;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.Question;
import com.teldezo.trieuphu.model.Reward;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.gamedata.GameItemManager;
import com.teldezo.trieuphu.match.MatchApi;
import com.teldezo.trieuphu.ui.adapter.TimeCount;
import com.teldezo.trieuphu.ui.dialog.AudienceHelpDialog;
import com.teldezo.trieuphu.ui.dialog.ConfirmDialog;
import com.teldezo.trieuphu.ui.dialog.ExpertHelpDialog;
import com.teldezo.trieuphu.ui.dialog.MilestoneDialog;
import com.teldezo.trieuphu.ui.dialog.NoConnectionDialog;
import com.teldezo.trieuphu.ui.dialog.ProgressDialog;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.ui.widget.QuestionOptionView;
import com.teldezo.trieuphu.util.AppHelper;
import com.teldezo.trieuphu.util.AppUtils;
import com.teldezo.trieuphu.util.GameSounds;
import com.teldezo.trieuphu.util.LevelFormatter;
import com.teldezo.trieuphu.util.SettingsPrefs;
import com.teldezo.trieuphu.util.SoundManager;
import com.teldezo.trieuphu.util.Toaster;
import com.common.log.Logger;
import com.meta.gui.callback.Callbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

/**
 * Core gameplay screen: shows the questions with four answer options, the lifelines
 * (50:50, audience, expert call, change question), the countdown timer and the money
 * milestone dialog, and submits the match result when the game ends.
 *
 * States: PREPARE -> PLAYING -> WAITING_ANSWER -> WON / LOSE
 */
public class MatchPlayingScreen extends Activity implements View.OnClickListener {
    /**
     * Static, so every instance of the screen shares it and each onCreate replaces it; the
     * countdown ticks, the delayed question display and the delayed ladder display all post
     * through it.
     */
    private static Handler handler;
    private static final String TAG = "MatchPlayingScreen";
    /**
     * Seconds allowed per question; readIntentData sets it to 30 and resetTimer copies it into
     * totalSeconds at the start of each question or question change.
     */
    private int timeLimit;
    private View callButton = null;
    private View fiftyFiftyButton = null;
    private View audienceButton = null;
    private View changeQuestionButton = null;
    private View stopButton = null;
    /**
     * Number images over three lifeline buttons that show how many bought extras are left; the
     * update methods below set them from the extras counts.
     */
    private ImageView fiftyFiftyBadge = null;
    private ImageView audienceBadge = null;
    private ImageView expertBadge = null;
    /**
     * Counts 50:50 taps recorded by onClick, and applyFiftyFifty spends one per removal round when
     * the 50:50 sound ends; at zero that method returns without removing any option.
     */
    private int pendingFiftyFiftyUses = 0;
    /**
     * Uses left of each lifeline: one free use plus the bought extras. Each use decrements it, and
     * the matching button is disabled when it reaches zero, so 2 extras give 3 uses before the
     * button turns off.
     */
    private int fiftyFiftyRemaining = 0;
    private int audienceRemaining = 0;
    private int callRemaining = 0;
    /**
     * Bought extras per lifeline, read from the intent. They drive the badges, go down alongside
     * the remaining counts on each use, and SaveUsedItemsTask sends them to GameItemManager.
     */
    private int fiftyFiftyExtras = 0;
    private int audienceExtras = 0;
    private int expertExtras = 0;
    /**
     * Reward per level, keyed by item.count, which is built from the 1-based position of each
     * reward; getMoneyForLevel reads the amount back from the item's timestamp field.
     */
    private SparseArray<TimeCount> moneyLadder = null;
    /**
     * Layer whose clickable flag setTouchEnabled toggles; its own clicks arrive in onClick and are
     * consumed there without effect.
     */
    private View touchLayer = null;
    private View playLayout = null;
    private TextView questionText = null;
    private TextView questionOrderText = null;
    private QuestionOptionView answerView1 = null;
    private QuestionOptionView answerView2 = null;
    private QuestionOptionView answerView3 = null;
    private QuestionOptionView answerView4 = null;
    /**
     * The option picked for the current question; null means no pick yet. While it is set, another
     * tap only shows a toast, and loadQuestion, onChangeQuestionConfirmed and the milestone
     * onNegative clear it.
     */
    private QuestionOptionView selectedAnswer = null;
    /**
     * The four option views in A, B, C, D order; the lifelines, the expert and audience dialogs,
     * the answer check and the game-end code all iterate over this array.
     */
    private QuestionOptionView[] answerViews = null;
    private ProgressWheel timerWheel = null;
    private Runnable timerRunnable = null;
    /**
     * timerActive keeps startTimer from posting a second countdown; timerPaused stops a running
     * countdown from rescheduling itself. stopTimerTask sets both and startTimer clears both.
     */
    private boolean timerActive = false;
    private boolean timerPaused = false;
    /**
     * Seconds counted so far and the limit for the current question; the wheel shows totalSeconds
     * minus elapsedSeconds, so 12 seconds into a 30-second limit it reads 18.
     */
    private int elapsedSeconds = 0;
    private int totalSeconds = 0;
    /**
     * 1-based number of the question being played. checkAnswer increments it on a correct answer,
     * so after the last question it reads 16, and the index of the next question to load is always
     * questionNumber - 1.
     */
    private int questionNumber = 1;
    /**
     * Sent to the server as the finished flag. Stop, timeout and pausing a started match set it,
     * and SubmitMatchResultTask forces it true on a win; a plain wrong answer leaves it as it was.
     */
    private boolean finishRequested = false;
    /**
     * True from the ready confirmation until a result arrives or the player declines; pauseGame
     * checks it before pausing the loop, and onDestroy checks it before dropping the listener.
     */
    private boolean started = false;
    /**
     * stopDialog serves both the stop and the change-question confirmations, told apart by
     * pendingAction; gameOverDialog shows both the time-up message and the final win message.
     */
    private ConfirmDialog stopDialog = null;
    private ConfirmDialog milestoneDialog = null;
    private ConfirmDialog gameOverDialog = null;
    private ConfirmDialog readyDialog = null;
    Question currentQuestion = null;
    private MilestoneDialog moneyMilestoneView = null;
    private AudienceHelpDialog audienceHelpDialog = null;
    private ExpertHelpDialog callHelpDialog = null;
    private MediaPlayer helpPlayer = null;
    private GameState gameState = null;
    private TextView moneyText = null;
    private View user2InfoLayout = null;
    private View moneyLayout = null;
    private Random random = null;
    private GameSounds soundManager = null;
    /**
     * Which confirmation stopDialog is asking; its positive button switches on this value and its
     * negative button checks it.
     */
    private PendingAction pendingAction = null;
    private MatchNotify matchData = null;
    /**
     * Ids of the sounds that move the game on. completionListener compares the id of the finished
     * sound with them, so a branch runs only if its field holds the id of the sound that was just
     * started for it.
     */
    private int trueAnswerSoundId = 0;
    private int loseAnswerSoundId = 0;
    private int suspenseSoundId = 0;
    private int answerSoundId = 0;
    private int fiftyFiftySoundId = 0;
    private int callHelpSoundId = 0;
    private int audienceHelpSoundId = 0;
    private int introSoundId = 0;
    private int bigIntroSoundId = 0;
    private int readySoundId = 0;
    private int winSoundId = 0;
    private int loseSoundId = 0;
    /**
     * Set on pause so onResume brings the sounds back; onGameOver and onGameWon clear it so a
     * finished match does not restart its music.
     */
    private boolean resumeNeeded = false;
    private ProgressDialog loadingDialog = null;
    /**
     * Lifeline used on the current question that later lifelines need to know about. Only
     * REMOVE_50_50 is ever stored, and the audience dialog reads it; loadQuestion and the question
     * change reset it to null.
     */
    private HelpType helpUsedThisTurn = null;
    /**
     * True while the screen is in the foreground; onTimeOut plays the out-of-time sound only then.
     */
    private boolean resumed = false;
    private Runnable showQuestionRunnable = null;
    /**
     * Lets showQuestionNow reveal the question once per load, even when both the delayed runnable
     * and the ladder's skip button reach it.
     */
    private boolean layoutShown = false;
    // Drives the game flow: each finished sound decides the next step
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            try {
                if (mediaPlayer != null) {
                    // The finished player is released before the id dispatch, so no branch keeps
                    // it alive.
                    mediaPlayer.release();
                }
                // The id comes from the shared SoundManager rather than from the MediaPlayer, so
                // each branch matches on the id stored when its sound was started.
                int currentId = SoundManager.getInstance().getCurrentId();
                // The out-of-time sound ends nothing here; the time-up dialog already drives what
                // follows.
                if (currentId == GameSounds.outOfTimeSound) {
                    return;
                }
                if (currentId == MatchPlayingScreen.this.answerSoundId) {
                    // On questions 5, 10 and 15 a random suspense sound plays first and
                    // checkAnswer runs when it ends; on every other question the check follows the
                    // answer sound directly.
                    if (MatchPlayingScreen.this.questionNumber != 5 && MatchPlayingScreen.this.questionNumber != 10
                            && MatchPlayingScreen.this.questionNumber != 15) {
                        MatchPlayingScreen.this.checkAnswer();
                    } else {
                        MatchPlayingScreen.this.suspenseSoundId = GameSounds.ansNowSounds[MatchPlayingScreen.this.random.nextInt(GameSounds.ansNowSounds.length)];
                        MatchPlayingScreen.this.soundManager.playEffect(MatchPlayingScreen.this.suspenseSoundId);
                    }
                    return;
                }
                if (currentId == MatchPlayingScreen.this.suspenseSoundId) {
                    MatchPlayingScreen.this.checkAnswer();
                    return;
                }
                // A wrong answer ends the game only after the sound naming the correct option
                // finishes.
                if (currentId == MatchPlayingScreen.this.loseAnswerSoundId) {
                    MatchPlayingScreen.this.onGameOver();
                    return;
                }
                if (currentId == MatchPlayingScreen.this.trueAnswerSoundId) {
                    // checkAnswer has already advanced questionNumber, so a value of 16 here means
                    // question 15 was answered correctly; otherwise the ladder moves up one level
                    // and the next question loads.
                    if (MatchPlayingScreen.this.questionNumber > 15) {
                        MatchPlayingScreen.this.onGameWon();
                    } else {
                        MatchPlayingScreen.this.moneyMilestoneView.setVisibleCount(MatchPlayingScreen.this.questionNumber);
                        MatchPlayingScreen.this.loadNextQuestion();
                    }
                    return;
                }
                // The two wrong options disappear only when the 50:50 sound ends, not when the
                // button is tapped.
                if (currentId == MatchPlayingScreen.this.fiftyFiftySoundId) {
                    MatchPlayingScreen.this.applyFiftyFifty();
                    return;
                }
                // Lifeline dialogs open when their intro sound ends, and the help music then
                // starts under them; the dialog's OK button stops it again.
                if (currentId == MatchPlayingScreen.this.callHelpSoundId) {
                    if (MatchPlayingScreen.this.callHelpDialog != null) {
                        MatchPlayingScreen.this.callHelpDialog.show();
                    }
                    MatchPlayingScreen.this.playHelpMusic(HelpType.CALL_EXPERTS);
                    return;
                }
                if (currentId == MatchPlayingScreen.this.audienceHelpSoundId) {
                    if (MatchPlayingScreen.this.audienceHelpDialog != null) {
                        MatchPlayingScreen.this.audienceHelpDialog.show();
                    }
                    MatchPlayingScreen.this.playHelpMusic(HelpType.ASK_AUDIENCE);
                    return;
                }
                // After the milestone intros of questions 6 and 11 the regular question sound also
                // starts. After those and the question-15 intro, the question appears with the
                // usual 2-second delay, because the ladder's onShown skips these three numbers.
                if (currentId == MatchPlayingScreen.this.introSoundId || currentId == MatchPlayingScreen.this.bigIntroSoundId) {
                    if (currentId == MatchPlayingScreen.this.introSoundId) {
                        int[] questionSndIds = GameSounds.questionSounds.get(MatchPlayingScreen.this.questionNumber);
                        if (questionSndIds != null) {
                            MatchPlayingScreen.this.soundManager.playEffect(questionSndIds[MatchPlayingScreen.this.random.nextInt(questionSndIds.length)], false);
                        }
                    }
                    MatchPlayingScreen.this.showQuestionDelayed();
                    return;
                }
                // End of the go sound that follows the ready confirmation: play begins and
                // question 1 loads, since questionNumber is still 1.
                for (int i = 0; i < GameSounds.gofindSounds.length; i++) {
                    if (currentId == GameSounds.gofindSounds[i]) {
                        MatchPlayingScreen.this.gameState = GameState.PLAYING;
                        MatchPlayingScreen.this.moneyMilestoneView.setVisibleCount(MatchPlayingScreen.this.questionNumber);
                        MatchPlayingScreen.this.loadNextQuestion();
                        return;
                    }
                }
                // End of the rules sound played by startGame: a random ready sound follows.
                for (int i = 0; i < GameSounds.luatchoiSounds.length; i++) {
                    if (currentId == GameSounds.luatchoiSounds[i]) {
                        MatchPlayingScreen.this.readySoundId = GameSounds.readySounds[MatchPlayingScreen.this.random.nextInt(GameSounds.readySounds.length)];
                        MatchPlayingScreen.this.soundManager.playEffect(MatchPlayingScreen.this.readySoundId);
                        return;
                    }
                }
                // End of the ready sound: the ladder closes and the ready prompt opens; the prompt
                // cannot be cancelled, so the player must answer it.
                if (currentId == MatchPlayingScreen.this.readySoundId) {
                    if (MatchPlayingScreen.this.moneyMilestoneView != null) {
                        MatchPlayingScreen.this.moneyMilestoneView.dismiss();
                    }
                    if (MatchPlayingScreen.this.readyDialog != null) {
                        MatchPlayingScreen.this.readyDialog.show();
                    }
                    return;
                }
                // The end of the win sound submits the result, whether or not the congratulation
                // dialog was closed before it.
                if (currentId == MatchPlayingScreen.this.winSoundId) {
                    MatchPlayingScreen.this.onWinSoundDone();
                    return;
                }
                if (currentId == MatchPlayingScreen.this.loseSoundId) {
                    MatchPlayingScreen.this.onLoseSoundDone();
                    return;
                }
            } catch (Exception e) {
                Logger.error(MatchPlayingScreen.TAG, "OnCompletionListener", e);
            }
        }
    };

    /**
     * Money earned so far. With nextQuestion true the ladder key is questionNumber - 1, so
     * question 6 shows the level-5 reward, and question 1 asks for key 0, which has no entry and
     * gives 0.
     */
    private long getCurrentMoney() {
        try {
            return getMoneyForLevel(this.questionNumber, true);
        } catch (Exception e) {
            Logger.error(TAG, "getMoneyOfUser", e);
            return 0L;
        }
    }

    /**
     * Binds the question panel and wires the four option views, which start hidden until
     * showQuestionLayout. Each view's option letter later selects its answer sound, its correct
     * sound and the sound naming it after a wrong pick.
     */
    private void initPlayLayout() {
        try {
            this.playLayout = findViewById(R.id.atp__activity_player_layout_play);
            this.playLayout.setVisibility(View.INVISIBLE);
            this.questionText = (TextView) findViewById(R.id.atp__activity_player_layout_play_textview_question);
            this.questionOrderText = (TextView) findViewById(R.id.atp__activity_player_layout_play_order_question_textview);
            this.answerView1 = (QuestionOptionView) findViewById(R.id.atp__activity_player_layout_play_answer_1);
            this.answerView2 = (QuestionOptionView) findViewById(R.id.atp__activity_player_layout_play_answer_2);
            this.answerView3 = (QuestionOptionView) findViewById(R.id.atp__activity_player_layout_play_answer_3);
            this.answerView4 = (QuestionOptionView) findViewById(R.id.atp__activity_player_layout_play_answer_4);
            // The array order A, B, C, D matches the option letters assigned below.
            this.answerViews = new QuestionOptionView[4];
            this.answerViews[0] = this.answerView1;
            this.answerViews[1] = this.answerView2;
            this.answerViews[2] = this.answerView3;
            this.answerViews[3] = this.answerView4;
            this.answerView1.option = QuestionOptionView.Option.A;
            this.answerView2.option = QuestionOptionView.Option.B;
            this.answerView3.option = QuestionOptionView.Option.C;
            this.answerView4.option = QuestionOptionView.Option.D;
            this.answerView1.setOnClickListener(this);
            this.answerView2.setOnClickListener(this);
            this.answerView3.setOnClickListener(this);
            this.answerView4.setOnClickListener(this);
        } catch (Exception e) {
            Logger.error(TAG, "initLayoutPlay", e);
        }
    }

    /**
     * Hides the panel while the next question's intro and the ladder play. Clearing layoutShown
     * lets showQuestionNow reveal the panel again, and the touch layer stays on until then.
     */
    private void hideQuestionLayout() {
        try {
            this.playLayout.setVisibility(View.INVISIBLE);
            this.layoutShown = false;
            setTouchEnabled(true);
        } catch (Exception e) {
            Logger.error(TAG, "hideLayoutQuestionAndAnswer", e);
        }
    }

    /**
     * Reveals the panel and starts the countdown and the tier music, and clears a change-question
     * request still pending. On questions 5, 10 and 15 an extra important-question sound plays
     * over the music.
     */
    private void showQuestionLayout() {
        try {
            this.playLayout.setVisibility(View.VISIBLE);
            if (this.pendingAction == PendingAction.CHANGE_QUESTION) {
                this.pendingAction = null;
            }
            startTimer();
            playBackgroundMusic();
            if (this.questionNumber == 5 || this.questionNumber == 10 || this.questionNumber == 15) {
                int id = GameSounds.importantSounds[this.random.nextInt(GameSounds.importantSounds.length)];
                this.soundManager.playEffect(id, false);
            }
            setTouchEnabled(false);
        } catch (Exception e) {
            Logger.error(TAG, "showLayoutQuestionAndAnswer", e);
        }
    }

    private void playBackgroundMusic() {
        try {
            // Music tier by question: questions 1 to 4 use the first loop, 5 to 9 the second, and
            // 10 and above the third, so question 5 already plays the middle loop.
            int id = this.questionNumber < 5 ? GameSounds.backgroundMusicResId : this.questionNumber < 10 ? GameSounds.backgroundMusicBId : GameSounds.backgroundMusicCId;
            this.soundManager.playLoop(id);
        } catch (Exception e) {
            Logger.error(TAG, "playBackgroundMusic", e);
        }
    }

    /**
     * The ladder dialog shows progress and also gates each question: onSkip is the player closing
     * it early, and onShown starts the 2-second delay before the question appears.
     */
    private void initMilestoneDialog() {
        try {
            this.moneyMilestoneView = new MilestoneDialog(this, this.moneyLadder);
            this.moneyMilestoneView.setListener(new MilestoneDialog.MilestoneListener() {
                @Override
                public void onSkip() {
                    try {
                        MatchPlayingScreen.this.onMilestoneClose();
                    } catch (Exception e) {
                        Logger.error(MatchPlayingScreen.TAG, "onClose", e);
                    }
                }

                @Override
                public void onShown() {
                    try {
                        // Questions 6, 11 and 15 appear when their intro sound ends, and in
                        // PREPARE no question is loaded yet, so neither case starts the delay
                        // here.
                        if (MatchPlayingScreen.this.gameState == GameState.PLAYING && MatchPlayingScreen.this.questionNumber != 6 && MatchPlayingScreen.this.questionNumber != 11 && MatchPlayingScreen.this.questionNumber != 15) {
                            MatchPlayingScreen.this.showQuestionDelayed();
                        }
                    } catch (Exception e) {
                        Logger.error(MatchPlayingScreen.TAG, "onShow", e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "initMoneyMilestone", e);
        }
    }

    /**
     * Binds the five lifeline buttons and the three badges; the badges are set from the intent's
     * extras before any click can arrive.
     */
    private void initHelpLayout() {
        try {
            this.fiftyFiftyButton = findViewById(R.id.atp__activity_player_button_layout_help_button_image_help_5050);
            this.audienceButton = findViewById(R.id.atp__activity_player_button_layout_help_button_image_help_audience);
            this.callButton = findViewById(R.id.atp__activity_player_button_layout_help_image_help_call);
            this.changeQuestionButton = findViewById(R.id.atp__activity_player_button_layout_help_button_image_help_change_question);
            this.stopButton = findViewById(R.id.atp__activity_player_button_layout_help_image_help_stop);
            this.fiftyFiftyBadge = (ImageView) findViewById(R.id.app__playing_help_50_50_used_for_match);
            this.audienceBadge = (ImageView) findViewById(R.id.app__playing_help_audience_used_for_match);
            this.expertBadge = (ImageView) findViewById(R.id.app__playing_help_expert_used_for_match);
            updateFiftyFiftyBadge();
            updateAudienceBadge();
            updateExpertBadge();
            this.fiftyFiftyButton.setOnClickListener(this);
            this.audienceButton.setOnClickListener(this);
            this.callButton.setOnClickListener(this);
            this.changeQuestionButton.setOnClickListener(this);
            this.stopButton.setOnClickListener(this);
        } catch (Exception e) {
            Logger.error(TAG, "initLayoutHelper", e);
        }
    }

    /**
     * Shown while at least one bought extra remains. An extras count of 1 shows the second number
     * image and 2 shows the third. View.INVISIBLE keeps the layout space.
     */
    private void updateFiftyFiftyBadge() {
        try {
            if (this.fiftyFiftyExtras >= 1) {
                this.fiftyFiftyBadge.setVisibility(View.VISIBLE);
                if (this.fiftyFiftyExtras == 0) {
                    this.fiftyFiftyBadge.setImageResource(R.drawable.app__ic_num_1);
                } else if (this.fiftyFiftyExtras == 1) {
                    this.fiftyFiftyBadge.setImageResource(R.drawable.app__ic_num_2);
                } else if (this.fiftyFiftyExtras == 2) {
                    this.fiftyFiftyBadge.setImageResource(R.drawable.app__ic_num_3);
                }
            } else {
                this.fiftyFiftyBadge.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateHelp5050ExtrasLayout", e);
        }
    }

    /**
     * Same display rule as updateFiftyFiftyBadge, applied to the audience extras.
     */
    private void updateAudienceBadge() {
        try {
            if (this.audienceExtras >= 1) {
                this.audienceBadge.setVisibility(View.VISIBLE);
                if (this.audienceExtras == 0) {
                    this.audienceBadge.setImageResource(R.drawable.app__ic_num_1);
                } else if (this.audienceExtras == 1) {
                    this.audienceBadge.setImageResource(R.drawable.app__ic_num_2);
                } else if (this.audienceExtras == 2) {
                    this.audienceBadge.setImageResource(R.drawable.app__ic_num_3);
                }
            } else {
                this.audienceBadge.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateHelpAudienceExtrasLayout", e);
        }
    }

    /**
     * Same display rule as updateFiftyFiftyBadge, applied to the expert extras.
     */
    private void updateExpertBadge() {
        try {
            if (this.expertExtras >= 1) {
                this.expertBadge.setVisibility(View.VISIBLE);
                if (this.expertExtras == 0) {
                    this.expertBadge.setImageResource(R.drawable.app__ic_num_1);
                } else if (this.expertExtras == 1) {
                    this.expertBadge.setImageResource(R.drawable.app__ic_num_2);
                } else if (this.expertExtras == 2) {
                    this.expertBadge.setImageResource(R.drawable.app__ic_num_3);
                }
            } else {
                this.expertBadge.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateHelpExpertExtrasLayout", e);
        }
    }

    /**
     * Closing the ladder early cuts the sound effects. Before the match starts it counts as the
     * ready confirmation and skips the ready prompt; during play it shows the question at once
     * instead of after the delay.
     */
    private void onMilestoneClose() {
        try {
            this.soundManager.stopEffectPool();
        } catch (Exception e) {
            Logger.error(TAG, "buttonSkipMilestoneCallback", e);
        }
        // A separate try block, so that a failure while stopping the sounds still lets the game
        // move on.
        try {
            if (this.gameState == GameState.PREPARE) {
                onReadyYes();
            } else {
                showQuestionNow();
            }
        } catch (Exception e) {
            Logger.error(TAG, "buttonSkipMilestoneCallback", e);
        }
    }

    /**
     * The back key and the stop button share this path. It acts only in PLAYING, so it does
     * nothing while an answer is pending or the match is starting or over, and it does not reopen
     * the dialog while it is showing.
     */
    private void onBackHelpStop() {
        try {
            if (this.gameState == GameState.PLAYING) {
                // The touch layer turns on now, and stopDialog's onNegative turns it off again if
                // the player cancels.
                setTouchEnabled(true);
                if (this.stopDialog == null || !this.stopDialog.isShowing()) {
                    this.pendingAction = PendingAction.STOP_GAME;
                    this.stopDialog.setMessage(getString(R.string.app__playing_stop_game));
                    this.stopDialog.show();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "buttonHelpStopGameCallback", e);
        }
    }

    /**
     * Uses a call lifeline. The counts and the badge go down, the timer stops with its elapsed
     * seconds kept, and the dialog opens when the call sound ends. The dialog's OK button restarts
     * the music and the timer from the same elapsed count.
     */
    private void onCallExpertHelp() {
        try {
            if (this.gameState == GameState.PLAYING) {
                this.soundManager.pauseLoop();
                setTouchEnabled(true);
                this.callRemaining--;
                this.expertExtras--;
                updateExpertBadge();
                if (this.callButton != null && this.callRemaining == 0) {
                    this.callButton.setEnabled(false);
                }
                // A new dialog is built for each call and given the current option views.
                this.callHelpDialog = new ExpertHelpDialog(this);
                this.callHelpDialog.setListener(new ExpertHelpDialog.ExpertHelpListener() {
                    @Override
                    public void onOk() {
                        try {
                            MatchPlayingScreen.this.setTouchEnabled(false);
                            MatchPlayingScreen.this.stopHelpMusic();
                            MatchPlayingScreen.this.playBackgroundMusic();
                            MatchPlayingScreen.this.startTimer();
                        } catch (Exception e) {
                            Logger.error(MatchPlayingScreen.TAG, "onClose", e);
                        }
                    }
                });
                this.callHelpDialog.setOptions(this.answerViews);
                this.callHelpSoundId = GameSounds.helpCallSounds[this.random.nextInt(GameSounds.helpCallSounds.length)];
                this.soundManager.playEffect(this.callHelpSoundId);
                // Adding zero seconds only redraws the wheel at its current value before the timer
                // stops.
                addTime(0);
                stopTimerTask();
            }
        } catch (Exception e) {
            Logger.error(TAG, "buttonHelpCallCallback", e);
        }
    }

    /**
     * Asks for confirmation through stopDialog; the swap itself happens in
     * onChangeQuestionConfirmed, reached from that dialog's positive button.
     */
    private void onChangeQuestionHelp() {
        try {
            if (this.gameState == GameState.PLAYING && this.stopDialog != null) {
                setTouchEnabled(true);
                if (!this.stopDialog.isShowing()) {
                    this.pendingAction = PendingAction.CHANGE_QUESTION;
                    this.stopDialog.setMessage(getString(R.string.app__playing_change_question));
                    this.stopDialog.show();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "buttonHelpChangeQuestionCallback", e);
        }
    }

    /**
     * Works like the call lifeline, except that the dialog is created once and reused, with a new
     * listener set on each use.
     */
    private void onAudienceHelp() {
        try {
            if (this.gameState == GameState.PLAYING) {
                this.soundManager.pauseLoop();
                boolean has50 = true;
                setTouchEnabled(true);
                this.audienceRemaining--;
                this.audienceExtras--;
                updateAudienceBadge();
                if (this.audienceButton != null && this.audienceRemaining == 0) {
                    this.audienceButton.setEnabled(false);
                }
                if (this.audienceHelpDialog == null) {
                    this.audienceHelpDialog = new AudienceHelpDialog(this);
                }
                this.audienceHelpDialog.setListener(new AudienceHelpDialog.AudienceHelpListener() {
                    @Override
                    public void onOk() {
                        try {
                            MatchPlayingScreen.this.setTouchEnabled(false);
                            MatchPlayingScreen.this.stopHelpMusic();
                            MatchPlayingScreen.this.playBackgroundMusic();
                            MatchPlayingScreen.this.startTimer();
                        } catch (Exception e) {
                            Logger.error(MatchPlayingScreen.TAG, "onClose", e);
                        }
                    }
                });
                // has50 tells the bars whether two options were removed on this question;
                // loadQuestion and the question change reset helpUsedThisTurn.
                if (this.helpUsedThisTurn != HelpType.REMOVE_50_50) {
                    has50 = false;
                }
                this.audienceHelpDialog.setupBars(has50, this.answerViews);
                this.audienceHelpSoundId = GameSounds.khanGiaSounds[this.random.nextInt(GameSounds.khanGiaSounds.length)];
                this.soundManager.playEffect(this.audienceHelpSoundId);
                addTime(0);
                stopTimerTask();
            }
        } catch (Exception e) {
            Logger.error(TAG, "buttonHelpAudienceCallback", e);
        }
    }

    /**
     * Spends a 50:50. The counts and the badge go down, REMOVE_50_50 is stored for the audience
     * dialog, the timer stops and the 50:50 sound plays; applyFiftyFifty removes the options when
     * that sound ends.
     */
    private void onFiftyFiftyHelp() {
        try {
            this.soundManager.pauseLoop();
            if (this.gameState == GameState.PLAYING) {
                this.fiftyFiftyRemaining--;
                this.fiftyFiftyExtras--;
                updateFiftyFiftyBadge();
                if (this.fiftyFiftyButton != null && this.fiftyFiftyRemaining == 0) {
                    this.fiftyFiftyButton.setEnabled(false);
                }
                if (this.answerViews != null) {
                    this.helpUsedThisTurn = HelpType.REMOVE_50_50;
                    setTouchEnabled(true);
                    addTime(0);
                    this.fiftyFiftySoundId = GameSounds.sound5050Sounds[this.random.nextInt(GameSounds.sound5050Sounds.length)];
                    this.soundManager.playEffect(this.fiftyFiftySoundId);
                    stopTimerTask();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "buttonHelp5050Callback", e);
        }
    }

    /**
     * Disables up to two random wrong options that are still enabled. With three wrong options
     * both removals happen; if an earlier 50:50 on the same question left one, only that one goes
     * and the size check skips the second.
     */
    private void applyFiftyFifty() {
        try {
            // Nothing is removed unless onClick recorded a 50:50 tap that has not been spent yet.
            if (this.pendingFiftyFiftyUses == 0) {
                return;
            }
            playBackgroundMusic();
            startTimer();
            int len = this.answerViews.length;
            ArrayList<QuestionOptionView> wrongAnswers = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                QuestionOptionView answerView = this.answerViews[i];
                if (answerView != null && !answerView.isCorrect() && !answerView.getState().equals(QuestionOptionView.State.DISABLE)) {
                    wrongAnswers.add(answerView);
                }
            }
            // Example: with wrong options C, A and D in list order, nextInt(3) = 1 disables A,
            // then nextInt(2) picks C or D. With no wrong option left, nextInt(0) throws and the
            // catch only logs it.
            Random random = new Random();
            int removeIndexA = random.nextInt(wrongAnswers.size());
            wrongAnswers.get(removeIndexA).setState(QuestionOptionView.State.DISABLE);
            wrongAnswers.remove(removeIndexA);
            if (wrongAnswers.size() != 0) {
                int removeIndexB = random.nextInt(wrongAnswers.size());
                wrongAnswers.get(removeIndexB).setState(QuestionOptionView.State.DISABLE);
                wrongAnswers.remove(removeIndexB);
            }
            wrongAnswers.clear();
            // One recorded tap is spent per removal round, and the touch layer turns off so the
            // player can answer.
            this.pendingFiftyFiftyUses--;
            setTouchEnabled(false);
        } catch (Exception e) {
            Logger.error(TAG, "doButtonHelp5050CallBack", e);
        }
    }

    /**
     * Plays a random sound that announces the picked letter; when it ends, completionListener runs
     * checkAnswer, directly or after a suspense sound.
     */
    private void readyToCheckAnswer() {
        try {
            this.answerSoundId = 0;
            switch (this.selectedAnswer.option) {
                case A:
                    this.answerSoundId = GameSounds.ansASounds[this.random.nextInt(GameSounds.ansASounds.length)];
                    break;
                case B:
                    this.answerSoundId = GameSounds.ansBSounds[this.random.nextInt(GameSounds.ansBSounds.length)];
                    break;
                case C:
                    this.answerSoundId = GameSounds.ansCSounds[this.random.nextInt(GameSounds.ansCSounds.length)];
                    break;
                case D:
                    this.answerSoundId = GameSounds.ansDSounds[this.random.nextInt(GameSounds.ansDSounds.length)];
                    break;
                default:
                    break;
            }
            this.soundManager.playEffect(this.answerSoundId);
        } catch (Exception e) {
            Logger.error(TAG, "readyToCheckResultOfAnswer", e);
        }
    }

    /**
     * Reveals the result and picks the next sound. A wrong pick is marked WRONG and a sound names
     * the correct letter, and the game ends when it finishes. A right pick plays a sound for that
     * letter and advances questionNumber, and the next question or the win follows when it
     * finishes.
     */
    private void checkAnswer() {
        try {
            if (this.selectedAnswer == null) {
                Toaster.showOnce(getApplicationContext(), R.string.app__main_error);
                return;
            }
            if (!this.selectedAnswer.isCorrect()) {
                // The correct view is marked TRUE so the player sees it before the loss; the line
                // after the loop marks the pick WRONG without a sound only when no option is
                // correct.
                for (QuestionOptionView ov : this.answerViews) {
                    if (ov != null && ov.isCorrect()) {
                        ov.setState(QuestionOptionView.State.TRUE);
                        this.loseAnswerSoundId = 0;
                        switch (ov.option) {
                            case A:
                                this.loseAnswerSoundId = GameSounds.loseASounds[this.random.nextInt(GameSounds.loseASounds.length)];
                                break;
                            case B:
                                this.loseAnswerSoundId = GameSounds.loseBSounds[this.random.nextInt(GameSounds.loseBSounds.length)];
                                break;
                            case C:
                                this.loseAnswerSoundId = GameSounds.loseCSounds[this.random.nextInt(GameSounds.loseCSounds.length)];
                                break;
                            case D:
                                this.loseAnswerSoundId = GameSounds.loseDSounds[this.random.nextInt(GameSounds.loseDSounds.length)];
                                break;
                            default:
                                break;
                        }
                        this.soundManager.playEffect(this.loseAnswerSoundId);
                        this.selectedAnswer.setState(QuestionOptionView.State.WRONG);
                        return;
                    }
                }
                this.selectedAnswer.setState(QuestionOptionView.State.WRONG);
                return;
            }
            this.trueAnswerSoundId = 0;
            switch (this.selectedAnswer.option) {
                case A:
                    this.trueAnswerSoundId = GameSounds.trueASounds[this.random.nextInt(GameSounds.trueASounds.length)];
                    break;
                case B:
                    this.trueAnswerSoundId = GameSounds.trueBSounds[this.random.nextInt(GameSounds.trueBSounds.length)];
                    break;
                case C:
                    this.trueAnswerSoundId = GameSounds.trueCSounds[this.random.nextInt(GameSounds.trueCSounds.length)];
                    break;
                case D:
                    this.trueAnswerSoundId = GameSounds.trueDSounds[this.random.nextInt(GameSounds.trueDSounds.length)];
                    break;
                default:
                    break;
            }
            this.soundManager.playEffect(this.trueAnswerSoundId);
            this.selectedAnswer.setState(QuestionOptionView.State.TRUE);
            // The increment runs right after the sound starts, so the completion branch for that
            // sound already sees the next question number.
            this.questionNumber++;
        } catch (Exception e) {
            Logger.error(TAG, "checkResultOfAnswer", e);
        }
    }

    /**
     * The question list is 0-based and questionNumber is 1-based: after question 3 is answered,
     * questionNumber is 4 and index 3 loads.
     */
    private void loadNextQuestion() {
        try {
            loadQuestion(this.questionNumber - 1);
        } catch (Exception e) {
            Logger.error(TAG, "loadNextQuestion", e);
        }
    }

    /**
     * Starts a fresh countdown for a new or changed question: 0 seconds elapsed, timeLimit as the
     * limit, and the wheel drawn at its starting value.
     */
    private void resetTimer() {
        try {
            this.elapsedSeconds = 0;
            this.totalSeconds = this.timeLimit;
            this.timerWheel.setText(String.valueOf(this.totalSeconds - this.elapsedSeconds));
            this.timerWheel.setProgress(calculateWheelProgress(this.elapsedSeconds));
            this.timerWheel.invalidate();
            this.timerWheel.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.error(TAG, "resetTimer", e);
        }
    }

    /**
     * Fills the question text and number and deals the options to the four views in random order.
     * The deal assumes exactly four options, since each draw uses one fewer.
     */
    private void updateQuestionView() {
        try {
            if (this.currentQuestion != null && this.answerView1 != null && this.answerView2 != null && this.answerView3 != null && this.answerView4 != null && this.questionText != null) {
                // Money is shown only for matchType 1, the only layout that shows the money row.
                if (this.matchData.matchType == 1 && this.moneyText != null) {
                    long money = getCurrentMoney();
                    this.moneyText.setText(String.format("%,d", money));
                }
                this.questionText.setText(this.currentQuestion.content);
                this.questionOrderText.setText(String.valueOf(this.questionNumber));
                int optionCount = this.currentQuestion.options.size();
                List<Question.Option> options = new ArrayList<>(optionCount);
                for (int index = 0; index < optionCount; index++) {
                    options.add(this.currentQuestion.options.get(index));
                }
                // Shuffle the options over the four answer views
                Random random = new Random();
                // Example with four options: draws of nextInt(4), nextInt(3), nextInt(2) and
                // nextInt(1), the last always 0. Draws 2, 0, 1, 0 give view A the third option, B
                // the first, C the fourth and D the second.
                int answerViewIndex = random.nextInt(optionCount);
                Question.Option option1 = options.get(answerViewIndex);
                this.answerView1.setAnswer(option1);
                options.remove(answerViewIndex);
                int optionCount2 = optionCount - 1;
                int answerViewIndex2 = random.nextInt(optionCount2);
                Question.Option option2 = options.get(answerViewIndex2);
                this.answerView2.setAnswer(option2);
                options.remove(answerViewIndex2);
                int optionCount3 = optionCount2 - 1;
                int answerViewIndex3 = random.nextInt(optionCount3);
                Question.Option option3 = options.get(answerViewIndex3);
                this.answerView3.setAnswer(option3);
                options.remove(answerViewIndex3);
                int answerViewIndex4 = random.nextInt(optionCount3 - 1);
                Question.Option option4 = options.get(answerViewIndex4);
                this.answerView4.setAnswer(option4);
                options.remove(answerViewIndex4);
                options.clear();
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateNewQuestion", e);
        }
    }

    /**
     * Shows the question 2 seconds later through the shared handler; the layoutShown guard in
     * showQuestionNow absorbs a second trigger.
     */
    private void showQuestionDelayed() {
        try {
            handler.postDelayed(this.showQuestionRunnable, 2000L);
        } catch (Exception e) {
            Logger.error(TAG, "showLayoutQuestionDelayed", e);
        }
    }

    /**
     * Closes the ladder, resets the timer and reveals the panel; repeated calls do nothing until
     * hideQuestionLayout clears layoutShown.
     */
    private void showQuestionNow() {
        try {
            if (!this.layoutShown) {
                this.layoutShown = true;
                if (this.moneyMilestoneView != null) {
                    this.moneyMilestoneView.dismiss();
                }
                resetTimer();
                showQuestionLayout();
            }
        } catch (Exception e) {
            Logger.error(TAG, "showLayoutQuestion", e);
        }
    }

    /**
     * Releases the help music player started by playHelpMusic; that player is created only with
     * sound enabled, which matches the check here.
     */
    private void stopHelpMusic() {
        try {
            if (SettingsPrefs.getInstance(this).isSoundEnabled() && this.helpPlayer != null) {
                this.helpPlayer.release();
                this.helpPlayer = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "stopBackgroundHelpCall", e);
        }
    }

    /**
     * Called from onPause. Effects are released; for a started match the music loop pauses and the
     * match will count as finished when its result is sent.
     */
    private void pauseGame() {
        try {
            this.resumeNeeded = true;
            this.soundManager.releaseEffects();
            if (this.started) {
                this.resumeNeeded = true;
                this.soundManager.pauseLoop();
                this.finishRequested = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateDataOnPause", e);
        }
    }

    /**
     * Maps elapsed seconds to wheel degrees in whole steps: with a 30-second limit each second is
     * 360 / 30 = 12 degrees, so 10 seconds gives 120 and 30 gives 360. With 0 elapsed it returns
     * 360; a zero limit throws in the division, is logged, and also gives 360.
     */
    private synchronized int calculateWheelProgress(int elapsedSeconds) {
        int progress = 360;
        try {
            if (elapsedSeconds > 0) {
                int degreesPerSecond = 360 / this.totalSeconds;
                progress = elapsedSeconds * degreesPerSecond;
            }
        } catch (Exception e) {
            Logger.error(TAG, "calculatePercentOfWheelProgress", e);
        }
        return progress;
    }

    /**
     * Picks the ladder key: 15 once the game is won; number - 1 when nextQuestion is set;
     * otherwise 10 above question 10, 0 up to question 5, and 5 in between. A key with no entry,
     * such as 0, gives 0.
     */
    private long getMoneyForLevel(int number, boolean nextQuestion) {
        long money = 0;
        try {
            if (this.moneyLadder != null) {
                int ladderKey = 5;
                if (this.gameState == GameState.WON) {
                    ladderKey = 15;
                } else if (nextQuestion) {
                    ladderKey = number - 1;
                } else if (number > 10) {
                    ladderKey = 10;
                } else if (number <= 5) {
                    ladderKey = 0;
                }
                TimeCount item = this.moneyLadder.get(ladderKey);
                if (item != null) {
                    money = item.timestamp;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getMoneyOfUser", e);
        }
        return money;
    }

    /**
     * Plays the help music in its own MediaPlayer, and only with sound enabled. The call lifeline
     * picks from helpCallBSounds and the audience lifeline from the other array; this player's own
     * listener only releases it, so its end never moves the game on.
     */
    private void playHelpMusic(HelpType type) {
        try {
            if (SettingsPrefs.getInstance(this).isSoundEnabled()) {
                this.helpPlayer = MediaPlayer.create(this, type == HelpType.CALL_EXPERTS ? GameSounds.helpCallBSounds[this.random.nextInt(GameSounds.helpCallBSounds.length)] : GameSounds.hoiYKienChuyenGiaSounds[this.random.nextInt(GameSounds.hoiYKienChuyenGiaSounds.length)]);
                this.helpPlayer.setVolume(1.0f, 1.0f);
                this.helpPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        try {
                            if (MatchPlayingScreen.this.helpPlayer != null) {
                                MatchPlayingScreen.this.helpPlayer.release();
                                MatchPlayingScreen.this.helpPlayer = null;
                            }
                        } catch (Exception e) {
                            Logger.error(MatchPlayingScreen.TAG, "playBackgroundHelpBackground", e);
                        }
                    }
                });
                this.helpPlayer.start();
            }
        } catch (Exception e) {
            Logger.error(TAG, "playBackgroundHelpBackground", e);
        }
    }

    /**
     * Handles an option tap. Taps after a win or loss are ignored; otherwise the touch layer turns
     * on and play enters WAITING_ANSWER before the pick is checked for a repeat or a milestone.
     */
    private void onAnswerSelected(QuestionOptionView selectedAnswer) {
        try {
            if (this.gameState != GameState.LOSE && this.gameState != GameState.WON) {
                setTouchEnabled(true);
                // WAITING_ANSWER shuts out the lifelines, which act only in PLAYING, and
                // onTimeOut unless the milestone confirmation is still open.
                this.gameState = GameState.WAITING_ANSWER;
                if (selectedAnswer != null) {
                    if (this.selectedAnswer != null) {
                        Toaster.showOnce(getApplicationContext(), R.string.app__answer_has_been_chosen);
                    } else {
                        this.selectedAnswer = selectedAnswer;
                        // On milestone questions with time left, ask for confirmation first
                        if (this.totalSeconds - this.elapsedSeconds > 5 && (this.questionNumber == 5 || this.questionNumber == 10 || this.questionNumber == 15)) {
                            // The message names the picked letter through the option enum's
                            // toString.
                            String message = getString(R.string.app__playing_milestone_title, selectedAnswer.option.toString());
                            if (this.milestoneDialog == null) {
                                // onPositive is the confirming path, as in the other dialogs of this
                                // screen: it locks the pick and starts the answer sound. onNegative
                                // drops the pick and returns to PLAYING with the timer still
                                // running.
                                Callbacks callbacks = new Callbacks() {
                                    @Override
                                    public void onPositive() {
                                        try {
                                            try {
                                                if (MatchPlayingScreen.this.milestoneDialog != null) {
                                                    MatchPlayingScreen.this.milestoneDialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Logger.error(MatchPlayingScreen.TAG, "onAnswerViewClick", e);
                                            }
                                            MatchPlayingScreen.this.stopTimerTask();
                                            MatchPlayingScreen.this.selectedAnswer.setState(QuestionOptionView.State.SELECTED);
                                            MatchPlayingScreen.this.soundManager.pauseLoop();
                                            MatchPlayingScreen.this.readyToCheckAnswer();
                                        } catch (Exception e) {
                                            Logger.error(MatchPlayingScreen.TAG, "onAnswerViewClick", e);
                                        }
                                    }

                                    @Override
                                    public void onNegative() {
                                        try {
                                            try {
                                                if (MatchPlayingScreen.this.milestoneDialog != null) {
                                                    MatchPlayingScreen.this.milestoneDialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                Logger.error(MatchPlayingScreen.TAG, "onAnswerViewClick", e);
                                            }
                                            MatchPlayingScreen.this.selectedAnswer = null;
                                            MatchPlayingScreen.this.setTouchEnabled(false);
                                            MatchPlayingScreen.this.gameState = GameState.PLAYING;
                                        } catch (Exception e) {
                                            Logger.error(MatchPlayingScreen.TAG, "onAnswerViewClick", e);
                                        }
                                    }

                                    @Override
                                    public void onDefault() {
                                    }
                                };
                                // The dialog and its callbacks are built on the first milestone
                                // and reused with a new message later; the callbacks read
                                // selectedAnswer from the field, so they act on the current pick.
                                this.milestoneDialog = new ConfirmDialog(this, message, 2);
                                this.milestoneDialog.setListener(callbacks);
                            } else {
                                this.milestoneDialog.setMessage(message);
                            }
                            this.milestoneDialog.show();
                        } else {
                            // The path without confirmation does the same as onPositive: stop the
                            // timer, pause the music, mark the pick SELECTED and start the answer
                            // sound.
                            stopTimerTask();
                            this.soundManager.pauseLoop();
                            selectedAnswer.setState(QuestionOptionView.State.SELECTED);
                            readyToCheckAnswer();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "onAnswerViewClick", e);
        }
    }

    /**
     * True makes the touch layer clickable, so it takes taps and onClick consumes them. The screen
     * sets it while a sound, dialog or check must finish and clears it when play resumes.
     */
    private void setTouchEnabled(boolean clickable) {
        try {
            if (this.touchLayer != null) {
                this.touchLayer.setClickable(clickable);
            }
        } catch (Exception e) {
            Logger.error(TAG, "setEnableTouchForMainScreen", e);
        }
    }

    /**
     * Order matters: the completion listener is installed before startGame plays the first sound,
     * and every view and dialog is bound before the sound callbacks can reach them. initUserLayout
     * relies on matchData, which onCreate reads first.
     */
    private void prepareMatch() {
        try {
            this.soundManager.releasePlayers();
            SoundManager.getInstance().setCompletionListener(this.completionListener);
            this.soundManager.initSounds(this);
            initHelpLayout();
            initMilestoneDialog();
            initPlayLayout();
            initTimerWheel();
            initTouchLayer();
            initUserLayout();
            initDialogs();
            startGame();
        } catch (Exception e) {
            Logger.error(TAG, "prepareMatch", e);
        }
    }

    /**
     * Starts the question at questionIndex: plays its intro, hides the panel, binds the question
     * and shows the ladder. The ladder's onShown or the end of the intro later reveals the panel.
     * Questions 6 and 11 use milestone congratulation sounds, question 15 a tracked intro, and the
     * rest a plain question sound.
     */
    private void loadQuestion(int questionIndex) {
        try {
            this.gameState = GameState.PLAYING;
            this.helpUsedThisTurn = null;
            if (this.questionNumber == 6) {
                this.introSoundId = GameSounds.chucMungVuotMoc01Sounds[this.random.nextInt(GameSounds.chucMungVuotMoc01Sounds.length)];
                this.soundManager.playEffect(this.introSoundId);
            } else if (this.questionNumber == 11) {
                this.introSoundId = GameSounds.chucMungVuotMoc02Sounds[this.random.nextInt(GameSounds.chucMungVuotMoc02Sounds.length)];
                this.soundManager.playEffect(this.introSoundId);
            } else if (this.questionNumber != 15) {
                int[] questionSndIds = GameSounds.questionSounds.get(this.questionNumber);
                if (questionSndIds != null) {
                    int rand = this.random.nextInt(questionSndIds.length);
                    // Its id is not stored, so when it ends it matches no branch in
                    // completionListener.
                    this.soundManager.playEffect(questionSndIds[rand], false);
                }
            } else {
                int[] questionSndIds = GameSounds.questionSounds.get(this.questionNumber);
                if (questionSndIds != null) {
                    this.bigIntroSoundId = questionSndIds[this.random.nextInt(questionSndIds.length)];
                    this.soundManager.playEffect(this.bigIntroSoundId);
                }
            }
            this.selectedAnswer = null;
            hideQuestionLayout();
            // Indexes 0 to 14 hold the fifteen main questions; the spares follow them.
            this.currentQuestion = this.matchData.matchData.questions.questions.get(questionIndex);
            updateQuestionView();
            if (this.moneyMilestoneView != null) {
                this.moneyMilestoneView.setVisibleCount(this.questionNumber);
                this.moneyMilestoneView.show();
            }
        } catch (Exception e) {
            Logger.error(TAG, "loadNextQuestion", e);
        }
    }

    /**
     * Extends the limit by secondsToAdd and redraws the wheel; every caller passes 0, which only
     * refreshes the display.
     */
    private void addTime(int secondsToAdd) {
        try {
            this.totalSeconds += secondsToAdd;
            this.timerWheel.setText(String.valueOf(this.totalSeconds - this.elapsedSeconds));
            this.timerWheel.setProgress(calculateWheelProgress(this.elapsedSeconds));
            this.timerWheel.invalidate();
        } catch (Exception e) {
            Logger.error(TAG, "xxx", e);
        }
    }

    /**
     * Built after prepareMatch, which is early enough because showQuestionDelayed is reached only
     * from later sound and dialog callbacks.
     */
    private void createTimerTasks() {
        this.showQuestionRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    MatchPlayingScreen.this.showQuestionNow();
                } catch (Exception e) {
                    Logger.error(MatchPlayingScreen.TAG, "initLayoutQuestion", e);
                }
            }
        };
    }

    /**
     * Plays a random rules sound, whose end leads to the ready sound, and shows the ladder at
     * level 1 half a second later.
     */
    private void startGame() {
        try {
            this.soundManager.playEffect(GameSounds.luatchoiSounds[this.random.nextInt(GameSounds.luatchoiSounds.length)]);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MatchPlayingScreen.this.moneyMilestoneView != null) {
                        MatchPlayingScreen.this.moneyMilestoneView.setVisibleCount(MatchPlayingScreen.this.questionNumber);
                        MatchPlayingScreen.this.moneyMilestoneView.show();
                    }
                }
            }, 500L);
        } catch (Exception e) {
            Logger.error(TAG, "startGame", e);
        }
    }

    /**
     * Builds the three reusable confirmations. gameOverDialog ends the game, or after a win only
     * shows the loader, since the end of the win sound submits the result. stopDialog acts on
     * pendingAction, and readyDialog starts or cancels the match.
     */
    private void initDialogs() {
        try {
            Callbacks callback = new Callbacks() {
                @Override
                public void onDefault() {
                    try {
                        if (MatchPlayingScreen.this.gameOverDialog != null) {
                            MatchPlayingScreen.this.gameOverDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (MatchPlayingScreen.this.gameState == GameState.WON) {
                            MatchPlayingScreen.this.showLoading();
                        } else {
                            MatchPlayingScreen.this.onGameOver();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onPositive() {
                }

                @Override
                public void onNegative() {
                }
            };
            this.gameOverDialog = new ConfirmDialog(this, "", 1);
            this.gameOverDialog.setListener(callback);
            Callbacks callbackStop = new Callbacks() {
                @Override
                public void onPositive() {
                    try {
                        if (MatchPlayingScreen.this.stopDialog != null) {
                            MatchPlayingScreen.this.stopDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Both openers set pendingAction just before showing the dialog, so it
                        // names the request that was confirmed.
                        switch (MatchPlayingScreen.this.pendingAction) {
                            case CHANGE_QUESTION:
                                MatchPlayingScreen.this.onChangeQuestionConfirmed();
                                break;
                            case STOP_GAME:
                                // Stopping counts as finished in the submitted result, and the
                                // timer stops before the game-over steps run.
                                MatchPlayingScreen.this.finishRequested = true;
                                MatchPlayingScreen.this.stopTimerTask();
                                MatchPlayingScreen.this.onGameOver();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNegative() {
                    try {
                        if (MatchPlayingScreen.this.stopDialog != null) {
                            MatchPlayingScreen.this.stopDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Cancelling turns off the touch layer that the opener turned on, and play
                        // returns with the timer still running.
                        if (MatchPlayingScreen.this.pendingAction == PendingAction.CHANGE_QUESTION || MatchPlayingScreen.this.pendingAction == PendingAction.STOP_GAME) {
                            MatchPlayingScreen.this.setTouchEnabled(false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onDefault() {
                }
            };
            this.stopDialog = new ConfirmDialog(this, "", callbackStop);
            Callbacks callbackReady = new Callbacks() {
                @Override
                public void onDefault() {
                }

                @Override
                public void onPositive() {
                    try {
                        MatchPlayingScreen.this.onReadyYes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNegative() {
                    try {
                        // Declining drops this screen's listener and clears started before the
                        // cancel task deletes the match and closes the screen.
                        SoundManager.getInstance().setCompletionListener(null);
                        MatchPlayingScreen.this.started = false;
                        try {
                            if (MatchPlayingScreen.this.readyDialog != null) {
                                MatchPlayingScreen.this.readyDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MatchPlayingScreen.this.onReadyNo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            this.readyDialog = new ConfirmDialog(this, getString(R.string.app__playing_ready_title), callbackReady);
            // Not cancellable, so the match waits for an explicit yes or no.
            this.readyDialog.setCancelable(false);
            this.readyDialog.setPositiveButtonText(R.string.app__playing_ready_yes);
            this.readyDialog.setNegativeButtonText(R.string.app__playing_ready_no);
        } catch (Exception e) {
            Logger.error(TAG, "initDialog", e);
        }
    }

    /**
     * Starts the match: marks it started, closes the prompts, plays the go sound whose end loads
     * question 1, records the bought extras and logs which kind of match began.
     */
    private void onReadyYes() {
        String eventName;
        try {
            this.started = true;
            try {
                if (this.readyDialog != null) {
                    this.readyDialog.dismiss();
                }
            } catch (Exception ex) {
                Logger.error(TAG, "buttonReadyCallback", ex);
            }
            if (this.moneyMilestoneView != null && this.moneyMilestoneView.isShowing()) {
                this.moneyMilestoneView.dismiss();
            }
            this.soundManager.playEffect(GameSounds.gofindSounds[this.random.nextInt(GameSounds.gofindSounds.length)]);
            saveUsedItems();
            // matchType 1 is logged as a single or a trial match; every other type is logged as a
            // challenge.
            if (this.matchData.matchType == 1) {
                // A user id equal to PlayerInfoRepository.guessInfoKey marks a trial match, logged separately
                // from single matches.
                if (this.matchData.roundMe.info.id.equals(PlayerInfoRepository.guessInfoKey)) {
                    eventName = "action_play_trial_ready";
                } else {
                    eventName = "action_play_single_ready";
                }
            } else {
                eventName = "action_play_challenge_ready";
            }
            Analytics.getInstance().logEvent(eventName);
        } catch (Exception e) {
            Logger.error(TAG, "buttonReadyCallback", e);
        }
    }

    /**
     * Sends the bought extras in the background, only when at least one was bought. When
     * AppHelper.isHoneycomb() is true, the task runs on the thread pool executor, in parallel with
     * other tasks instead of on the default serial executor.
     */
    private void saveUsedItems() {
        try {
            if (this.fiftyFiftyExtras != 0 || this.audienceExtras != 0 || this.expertExtras != 0) {
                SaveUsedItemsTask task = new SaveUsedItemsTask();
                if (AppHelper.isHoneycomb()) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    task.execute(new Void[0]);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateUsedItemOnMatch", e);
        }
    }

    /**
     * Deletes the match in the background, and the task then closes the screen; if the task cannot
     * be started, the screen closes at once.
     */
    private void onReadyNo() {
        try {
            CancelMatchTask task = new CancelMatchTask();
            if (AppHelper.isHoneycomb()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                task.execute(new Void[0]);
            }
        } catch (Exception e) {
            finish();
            Logger.error(TAG, "buttonNotReadyCallback", e);
        }
    }

    /**
     * All game ends reach this: a loss, a stop, the time-up dialog through onGameOver, and the end
     * of the win sound. The task shows the loader before its request runs.
     */
    private void submitMatchResult() {
        try {
            SubmitMatchResultTask task = new SubmitMatchResultTask();
            if (AppHelper.isHoneycomb()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                task.execute(new Void[0]);
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateMatchResult", e);
        }
    }

    /**
     * Built once and reused; not cancellable, so the loader stays until the result task closes it
     * or the screen finishes.
     */
    private void showLoading() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new ProgressDialog(this, R.string.app__main_loading);
            this.loadingDialog.setCancelable(false);
        }
        this.loadingDialog.show();
    }

    /**
     * Swaps in the spare question for the current tier and starts a fresh timer; the button is
     * disabled after one use. Example: on question 7 the spare at index 16 loads and
     * questionNumber stays 7.
     */
    private void onChangeQuestionConfirmed() {
        if (this.changeQuestionButton != null) {
            this.changeQuestionButton.setEnabled(false);
        }
        this.soundManager.releaseEffects();
        // Spare questions are stored at indexes 15, 16 and 17, one per difficulty tier
        int index = this.questionNumber <= 10 ? this.questionNumber <= 5 ? 15 : 16 : 17;
        stopTimerTask();
        resetTimer();
        this.selectedAnswer = null;
        // The replacement question starts with all four options, so no 50:50 applies to it.
        this.helpUsedThisTurn = null;
        this.currentQuestion = this.matchData.matchData.questions.questions.get(index);
        updateQuestionView();
        this.gameState = GameState.PLAYING;
        this.pendingAction = null;
        startTimer();
        playBackgroundMusic();
        setTouchEnabled(false);
    }

    /**
     * Posts the countdown at once, so the current value shows immediately, and does nothing while
     * a countdown is running. Elapsed seconds are not reset here, so a restart after a lifeline
     * continues where it stopped.
     */
    private synchronized void startTimer() {
        if (!this.timerActive) {
            this.timerActive = true;
            this.timerPaused = false;
            handler.postDelayed(this.timerRunnable, 0L);
        }
    }

    /**
     * Reads the match JSON, the bought extras and the reward ladder from the intent, and replaces
     * roundMe.info with the session player. Each lifeline gets one free use plus its extras.
     */
    private void readIntentData() {
        try {
            Intent intent = getIntent();
            this.matchData = MatchNotify.fromJsonString(intent.getStringExtra("GAME_TRANSPORT"));
            this.matchData.roundMe.info = SessionHolder.player;
            this.timeLimit = 30;
            this.fiftyFiftyExtras = intent.getIntExtra("ITEM_5050_EXTRAS", 0);
            this.audienceExtras = intent.getIntExtra("ITEM_AUDIENCE_EXTRAS", 0);
            this.expertExtras = intent.getIntExtra("ITEM_EXPERT_EXTRAS", 0);
            this.fiftyFiftyRemaining = this.fiftyFiftyExtras + 1;
            this.audienceRemaining = this.audienceExtras + 1;
            this.callRemaining = this.expertExtras + 1;
            // The order of the rewards list sets the level: the first reward becomes level 1 and
            // the fifteenth level 15.
            List<Reward> rewards = Reward.listFromJson(new JSONArray(intent.getStringExtra("GAME_MONEY")));
            this.moneyLadder = new SparseArray<>();
            int i = 0;
            while (i < rewards.size()) {
                TimeCount item = new TimeCount(i + 1, rewards.get(i).money);
                this.moneyLadder.put(item.count, item);
                i++;
            }
        } catch (Exception e) {
            Logger.error(TAG, "initData", e);
        }
    }

    /**
     * Fills the player's own panel, then shows either the money row or the opponent panel; the
     * hidden one uses GONE so it takes no space.
     */
    private void initUserLayout() {
        try {
            this.user2InfoLayout = findViewById(R.id.atp__activity_player_layout_user_2_info_base);
            this.moneyLayout = findViewById(R.id.atp__activity_player_layout_user_info_money);
            initUser1Info();
            // Type 1 shows the player's money; other types show the opponent instead.
            if (this.matchData.matchType == 1) {
                this.moneyLayout.setVisibility(View.VISIBLE);
                this.user2InfoLayout.setVisibility(View.GONE);
                return;
            }
            initUser2Info();
            this.moneyLayout.setVisibility(View.GONE);
            this.user2InfoLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.error(TAG, "initLayoutUser", e);
        }
    }

    /**
     * Player panel; it also keeps the money TextView that updateQuestionView fills for matchType
     * 1.
     */
    private void initUser1Info() {
        try {
            ImageView user1AvatarView = (ImageView) findViewById(R.id.atp__activity_player_layout_user_info_iv_user_avatar);
            ImageLoader.getInstance(getApplicationContext()).displayImage(this.matchData.roundMe.info.avatar, user1AvatarView, true);
            ((TextView) findViewById(R.id.atp__activity_player_layout_user_info_tv_user_name)).setText(this.matchData.roundMe.info.name);
            ((TextView) findViewById(R.id.atp__activity_player_layout_user_info_tv_level)).setText(LevelFormatter.formatLevel(this.matchData.roundMe.info.level));
            this.moneyText = (TextView) findViewById(R.id.atp__activity_player_layout_user_info_tv_money);
        } catch (Exception e) {
            Logger.error(TAG, "initLayoutUser1", e);
        }
    }

    /**
     * Opponent panel: a positive level is shown as a level; otherwise a rank text is shown for
     * typeOfTop 1, 2 or 3 (week, month, year), and any other type sets the level text to null.
     */
    private void initUser2Info() {
        try {
            ImageView user2AvatarView = (ImageView) findViewById(R.id.atp__activity_player_layout_user_2_info_iv_user_avatar);
            ImageLoader.getInstance(getApplicationContext()).displayImage(this.matchData.roundChallenge.info.avatar, user2AvatarView, true);
            ((TextView) findViewById(R.id.atp__activity_player_layout_user_2_info_tv_user_name)).setText(this.matchData.roundChallenge.info.name);
            if (this.matchData.roundChallenge.info.level > 0) {
                ((TextView) findViewById(R.id.atp__activity_player_layout_user_2_info_tv_level)).setText(LevelFormatter.formatLevel(this.matchData.roundChallenge.info.level));
            } else {
                String text = null;
                if (this.matchData.roundChallenge.typeOfTop == 1) {
                    text = String.format(getString(R.string.app__rank_in_week), String.valueOf(this.matchData.roundChallenge.rankInTop));
                } else if (this.matchData.roundChallenge.typeOfTop == 2) {
                    text = String.format(getString(R.string.app__rank_in_month), String.valueOf(this.matchData.roundChallenge.rankInTop));
                } else if (this.matchData.roundChallenge.typeOfTop == 3) {
                    text = String.format(getString(R.string.app__rank_in_year), String.valueOf(this.matchData.roundChallenge.rankInTop));
                }
                ((TextView) findViewById(R.id.atp__activity_player_layout_user_2_info_tv_level)).setText(text);
            }
        } catch (Exception e) {
            Logger.error(TAG, "initLayoutUser2", e);
        }
    }

    /**
     * Registers the layer with onClick, where its taps are consumed.
     */
    private void initTouchLayer() {
        try {
            this.touchLayer = findViewById(R.id.atp__activity_player_layout_touch_event);
            this.touchLayer.setOnClickListener(this);
        } catch (Exception e) {
            Logger.error(TAG, "initLayoutUtils", e);
        }
    }

    /**
     * Defines the one-second tick: each run draws the remaining time, then either ends the
     * question or counts one more second and posts itself again. With a 30-second limit the first
     * run shows 30, and about 30 seconds later the run showing 0 calls onTimeOut. The wheel text
     * starts at totalSeconds, which stays 0 until resetTimer.
     */
    private void initTimerWheel() {
        try {
            this.timerRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        MatchPlayingScreen.this.timerWheel.setText(String.valueOf(MatchPlayingScreen.this.totalSeconds - MatchPlayingScreen.this.elapsedSeconds));
                        MatchPlayingScreen.this.timerWheel.setProgress(MatchPlayingScreen.this.calculateWheelProgress(MatchPlayingScreen.this.elapsedSeconds));
                        MatchPlayingScreen.this.timerWheel.invalidate();
                        if (MatchPlayingScreen.this.elapsedSeconds >= MatchPlayingScreen.this.totalSeconds) {
                            MatchPlayingScreen.this.stopTimerTask();
                            MatchPlayingScreen.this.onTimeOut();
                        } else if (!MatchPlayingScreen.this.timerPaused) {
                            MatchPlayingScreen.this.elapsedSeconds++;
                            MatchPlayingScreen.handler.postDelayed(MatchPlayingScreen.this.timerRunnable, 1000L);
                        }
                    } catch (Exception e) {
                        Logger.error(MatchPlayingScreen.TAG, "mRunStartTimer", e);
                    }
                }
            };
            this.timerWheel = (ProgressWheel) findViewById(R.id.atp__activity_player_layout_user_info_timer);
            this.timerWheel.setText(String.valueOf(this.totalSeconds));
        } catch (Exception e) {
            Logger.error(TAG, "initProgressWheel", e);
        }
    }

    /**
     * Ends the game when time runs out in PLAYING or while the milestone confirmation is open. The
     * loss is submitted when the player closes the time-up dialog, through its onDefault.
     */
    private void onTimeOut() {
        try {
            // A pick left unconfirmed in the milestone dialog still times out.
            if (this.gameState == GameState.PLAYING || (this.milestoneDialog != null && this.milestoneDialog.isShowing())) {
                this.gameState = GameState.LOSE;
                this.finishRequested = true;
                if (this.resumed) {
                    this.soundManager.playEffect(GameSounds.outOfTimeSound, false);
                }
                showTimeUpDialog();
            }
        } catch (Exception e) {
            Logger.error(TAG, "timeOut", e);
        }
    }

    /**
     * The dialog's button runs onGameOver through the shared gameOverDialog callback, since
     * gameState is LOSE by then.
     */
    private void showTimeUpDialog() {
        try {
            this.gameOverDialog.setMessage(getString(R.string.app__playing_time_up));
            this.gameOverDialog.show();
        } catch (Exception e) {
            Logger.error(TAG, "showDialogGameOver", e);
        }
    }

    /**
     * Marks the loss, releases the music, clears option animations, closes open confirmations and
     * submits the result; clearing resumeNeeded keeps a later onResume from restarting music.
     */
    private void onGameOver() {
        try {
            this.gameState = GameState.LOSE;
            this.resumeNeeded = false;
            this.soundManager.releaseLoop();
            for (QuestionOptionView ov : this.answerViews) {
                ov.clearAnimation();
            }
            dismissDialogs();
            submitMatchResult();
        } catch (Exception e) {
            Logger.error(TAG, "gameOver", e);
        }
    }

    /**
     * Plays the win sound and shows the final congratulation; the result is submitted when the
     * sound ends, not here.
     */
    private void onGameWon() {
        try {
            this.gameState = GameState.WON;
            this.resumeNeeded = false;
            this.winSoundId = GameSounds.bestPlayerSounds[this.random.nextInt(GameSounds.bestPlayerSounds.length)];
            this.soundManager.playEffect(this.winSoundId);
            for (QuestionOptionView ov : this.answerViews) {
                ov.clearAnimation();
            }
            dismissDialogs();
            this.gameOverDialog.setMessage(getString(R.string.app__playing_congrats_final));
            this.gameOverDialog.show();
        } catch (Exception e) {
            Logger.error(TAG, "gameWin", e);
        }
    }

    private void onWinSoundDone() {
        try {
            submitMatchResult();
        } catch (Exception ex) {
            Logger.error(TAG, "doGameWinAfterSoundDone", ex);
        }
    }

    private void onLoseSoundDone() {
        try {
            submitMatchResult();
        } catch (Exception ex) {
            Logger.error(TAG, "doGameOverAfterSoundDone", ex);
        }
    }

    /**
     * Closes the milestone and stop confirmations, each in its own try block so a failure on one
     * does not keep the other open.
     */
    private void dismissDialogs() {
        try {
            if (this.milestoneDialog != null && this.milestoneDialog.isShowing()) {
                this.milestoneDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.error(TAG, "dismissAndCloseAllLayer", e);
        }
        try {
            if (this.stopDialog != null && this.stopDialog.isShowing()) {
                this.stopDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.error(TAG, "dismissAndCloseAllLayer", e);
        }
    }

    /**
     * Clears the active flag, sets the paused flag and removes any queued tick, so the countdown
     * halts at its current elapsed value.
     */
    public synchronized void stopTimerTask() {
        try {
            this.timerActive = false;
            this.timerPaused = true;
            if (handler != null) {
                handler.removeCallbacks(this.timerRunnable);
            }
        } catch (Exception e) {
            Logger.error(TAG, "stopTimerCountDownTask", e);
        }
    }

    /**
     * Wraps the base context through LocaleHelper before any resource is resolved, so the screen's
     * strings come from the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    /**
     * Back acts like the stop button instead of closing the screen, and only during PLAYING.
     */
    @Override
    public void onBackPressed() {
        try {
            onBackHelpStop();
        } catch (Exception e) {
            Logger.error(TAG, "onBackPressed", e);
        }
    }

    /**
     * Routes every click by view id, and the touch sound plays first, even for taps that are then
     * ignored. A 50:50 tap is counted before onFiftyFiftyHelp runs.
     */
    @Override
    public void onClick(View view) {
        try {
            this.soundManager.playTouchSound();
            if (view.getId() == R.id.atp__activity_player_button_layout_help_button_image_help_5050) {
                this.pendingFiftyFiftyUses++;
                onFiftyFiftyHelp();
            } else if (view.getId() == R.id.atp__activity_player_button_layout_help_button_image_help_audience) {
                onAudienceHelp();
            } else if (view.getId() == R.id.atp__activity_player_button_layout_help_image_help_call) {
                onCallExpertHelp();
            } else if (view.getId() == R.id.atp__activity_player_button_layout_help_button_image_help_change_question) {
                onChangeQuestionHelp();
            } else if (view.getId() == R.id.atp__activity_player_button_layout_help_image_help_stop) {
                onBackHelpStop();
            } else {
                QuestionOptionView answerSelected;
                if (view.getId() == R.id.atp__activity_player_layout_play_answer_1) {
                    answerSelected = this.answerView1;
                } else if (view.getId() == R.id.atp__activity_player_layout_play_answer_2) {
                    answerSelected = this.answerView2;
                } else if (view.getId() == R.id.atp__activity_player_layout_play_answer_3) {
                    answerSelected = this.answerView3;
                } else if (view.getId() == R.id.atp__activity_player_layout_play_answer_4) {
                    answerSelected = this.answerView4;
                } else {
                    // Clicks on the touch layer are only consumed
                    return;
                }
                onAnswerSelected(answerSelected);
            }
        } catch (Exception e) {
            Logger.error(TAG, "onClick", e);
        }
    }

    /**
     * Order: the sound manager, the random source and the handler exist before readIntentData and
     * prepareMatch use them. gameState becomes PREPARE right after prepareMatch, before the ladder
     * dialog that startGame posts can show.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The screen stays on during a match.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.app__playing_screen);
            LocaleHelper.setBaseLayoutDirectionLTR(this);
            this.soundManager = GameSounds.getInstance(getApplicationContext());
            this.random = new Random();
            handler = new Handler();
            readIntentData();
            prepareMatch();
            createTimerTasks();
            this.gameState = GameState.PREPARE;
            Analytics.getInstance().logEvent("screen_session_match_playing");
        } catch (Exception e) {
            Logger.error(TAG, "onCreate", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Between the ready answer and the result, the shared sound manager still holds this
            // screen's listener (the result screen sets its own, declining drops it), so it is
            // dropped here, with the help music.
            if (this.started) {
                SoundManager.getInstance().setCompletionListener(null);
            }
            stopHelpMusic();
            // Unbinding the drawables under the root view drops the screen's references to them
            // once it closes.
            AppUtils.unbindDrawables(findViewById(R.id.atp__root_view_player));
            System.gc();
        } catch (Exception e) {
            Logger.error(TAG, "onDestroy", e);
        }
    }

    /**
     * resumed is cleared before pausing, so a timeout while the screen is hidden plays no sound;
     * the countdown itself keeps running.
     */
    @Override
    protected void onPause() {
        try {
            this.resumed = false;
            pauseGame();
        } catch (Exception e) {
            Logger.error(TAG, "onPause", e);
        }
        super.onPause();
    }

    /**
     * resumed is set on every resume, even when no sounds need restoring.
     */
    @Override
    protected void onResume() {
        try {
            if (this.resumeNeeded) {
                // The effect that onPause stopped and the looping music both come back.
                this.soundManager.pauseEffects();
                this.soundManager.resumeLoop();
            }
            this.resumed = true;
        } catch (Exception e) {
            Logger.error(TAG, "onResume", e);
        }
        super.onResume();
    }

    /**
     * Phase of the match: the lifelines and the stop button act only in PLAYING, and option taps
     * are ignored in WON and LOSE.
     */
    public enum GameState {
        PREPARE,
        PLAYING,
        WAITING_ANSWER,
        WON,
        LOSE
    }

    /**
     * What stopDialog's positive button will do.
     */
    private enum PendingAction {
        STOP_GAME,
        CHANGE_QUESTION
    }

    /**
     * Lifeline kinds; playHelpMusic tells the call from the audience by this value, and
     * helpUsedThisTurn stores REMOVE_50_50.
     */
    private enum HelpType {
        CHANGE_QUESTION,
        REMOVE_50_50,
        CALL_EXPERTS,
        ASK_AUDIENCE
    }

    /**
     * Raw AsyncTask; doInBackground and onPostExecute cast their arguments and pass them to the
     * typed helpers below.
     */
    private class CancelMatchTask extends AsyncTask {
        /**
         * Picks the delete call: trial players first, then matchType 1 single and matchType 2
         * challenge; any other type sends nothing and reports false.
         */
        protected Boolean deleteMatch(Void... params) {
            boolean result = false;
            try {
                MatchApi api = MatchApi.getInstance();
                if (MatchPlayingScreen.this.matchData.roundMe.info.id.equals(PlayerInfoRepository.guessInfoKey)) {
                    result = api.deleteTrialMatch(MatchPlayingScreen.this.matchData.matchData.round1.player, MatchPlayingScreen.this.matchData.matchId);
                } else if (MatchPlayingScreen.this.matchData.matchType == 1) {
                    result = api.deleteSingleMatch(MatchPlayingScreen.this.matchData.matchData.round1.player, MatchPlayingScreen.this.matchData.matchId);
                } else if (MatchPlayingScreen.this.matchData.matchType == 2) {
                    result = api.deleteChallengeMatch(MatchPlayingScreen.this.matchData.matchData.round1.player, MatchPlayingScreen.this.matchData.matchData.round2.player, MatchPlayingScreen.this.matchData.matchData.id);
                }
                Logger.debug(MatchPlayingScreen.TAG, "DELETE MATCH: " + result);
            } catch (Exception e) {
                Logger.error(MatchPlayingScreen.TAG, "doInBackground", e);
            }
            return result;
        }

        /**
         * Logs a cancel event for the kind of match and closes the screen, whatever the delete
         * returned.
         */
        protected void onMatchDeleted(Boolean result) {
            super.onPostExecute(result);
            try {
                if (MatchPlayingScreen.this.matchData.matchType == 1) {
                    if (MatchPlayingScreen.this.matchData.roundMe.info.id.equals(PlayerInfoRepository.guessInfoKey)) {
                        Analytics.getInstance().logEvent("action_play_trial_cancel");
                    } else {
                        Analytics.getInstance().logEvent("action_play_single_cancel");
                    }
                } else {
                    Analytics.getInstance().logEvent("action_play_challenge_cancel");
                }
                MatchPlayingScreen.this.finish();
            } catch (Exception e) {
                Logger.error(MatchPlayingScreen.TAG, "onPostExecute", e);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return deleteMatch((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onMatchDeleted((Boolean) result);
        }
    }

    /**
     * Reports the bought extras for the session player; the counts are read from the fields when
     * the task runs, not when it is created.
     */
    private class SaveUsedItemsTask extends AsyncTask {
        protected Void saveUsedItemsInBackground(Void... params) {
            try {
                GameItemManager.getInstance().buyHelpItems(SessionHolder.player.id, MatchPlayingScreen.this.fiftyFiftyExtras, MatchPlayingScreen.this.audienceExtras, MatchPlayingScreen.this.expertExtras);
            } catch (Exception e) {
                Logger.error(MatchPlayingScreen.TAG, "doInBackground", e);
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveUsedItemsInBackground((Void[]) params);
        }
    }

    /**
     * Sends the end of the match and, when a result comes back, opens the result screen with the
     * updated match data; onPreExecute shows the loader on the UI thread first.
     */
    private class SubmitMatchResultTask extends AsyncTask {
        protected Match loadMatchResult(Void... params) {
            Match result = null;
            try {
                boolean finished = MatchPlayingScreen.this.finishRequested;
                // Answered questions: questionNumber counts the question being played, so failing
                // question 4 sends 3 and a win sends 15.
                int completedQ = MatchPlayingScreen.this.questionNumber - 1;
                if (MatchPlayingScreen.this.gameState == GameState.WON) {
                    finished = true;
                }
                MatchApi api = MatchApi.getInstance();
                // The trial check comes first, so a trial user ends a trial match whatever
                // matchType says.
                if (MatchPlayingScreen.this.matchData.roundMe.info.id.equals(PlayerInfoRepository.guessInfoKey)) {
                    result = api.endTrialMatch(MatchPlayingScreen.this.matchData.roundMe.info.id, MatchPlayingScreen.this.matchData.matchData.id, completedQ, finished);
                } else if (MatchPlayingScreen.this.matchData.matchType == 1) {
                    result = api.endSingleMatch(MatchPlayingScreen.this.matchData.roundMe.info.id, MatchPlayingScreen.this.matchData.matchData.id, completedQ, finished);
                } else if (MatchPlayingScreen.this.matchData.matchType == 2) {
                    result = api.endChallengeMatch1(MatchPlayingScreen.this.matchData.roundMe.info.id, MatchPlayingScreen.this.matchData.matchData.id, completedQ, finished);
                } else if (MatchPlayingScreen.this.matchData.matchType == 3) {
                    result = api.endChallengeMatch2(MatchPlayingScreen.this.matchData.roundMe.info.id, MatchPlayingScreen.this.matchData.matchData.id, completedQ, finished);
                }
            } catch (Exception e) {
                Logger.error(MatchPlayingScreen.TAG, "doInBackground", e);
            }
            return result;
        }

        protected void handleMatchResult(Match result) {
            super.onPostExecute(result);
            try {
                // A null result, from a failed call or an unmatched matchType, offers a retry or
                // an exit without a result. Retry builds a new task because an AsyncTask instance
                // executes only once.
                if (result == null) {
                    NoConnectionDialog dialog = new NoConnectionDialog(MatchPlayingScreen.this);
                    dialog.setListener(new NoConnectionDialog.NoConnectionListener() {
                        @Override
                        public void onRetry() {
                            try {
                                SubmitMatchResultTask task = new SubmitMatchResultTask();
                                if (AppHelper.isHoneycomb()) {
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                } else {
                                    task.execute(new Void[0]);
                                }
                            } catch (Exception e) {
                                Logger.error(MatchPlayingScreen.TAG, "onRetry", e);
                            }
                        }

                        @Override
                        public void onExit() {
                            try {
                                MatchPlayingScreen.this.finish();
                            } catch (Exception e) {
                                Logger.error(MatchPlayingScreen.TAG, "onClose", e);
                            }
                        }
                    });
                    dialog.show();
                    return;
                }
                MatchPlayingScreen.this.started = false;
                // Rounds are assigned by matchType: types 1 and 2 take round1 as the player's
                // round, type 3 takes round2, and in types 2 and 3 the other round goes to the
                // opponent.
                if (MatchPlayingScreen.this.matchData.matchType == 1) {
                    MatchPlayingScreen.this.matchData.roundMe.round = result.round1;
                } else if (MatchPlayingScreen.this.matchData.matchType == 2) {
                    MatchPlayingScreen.this.matchData.roundMe.round = result.round1;
                    MatchPlayingScreen.this.matchData.roundChallenge.round = result.round2;
                } else if (MatchPlayingScreen.this.matchData.matchType == 3) {
                    MatchPlayingScreen.this.matchData.roundMe.round = result.round2;
                    MatchPlayingScreen.this.matchData.roundChallenge.round = result.round1;
                }
                Intent intent = new Intent(MatchPlayingScreen.this, MatchResultScreen.class);
                intent.putExtra("GAME_TRANSPORT", MatchPlayingScreen.this.matchData.toJson().toString());
                if (MatchPlayingScreen.this.loadingDialog != null) {
                    MatchPlayingScreen.this.loadingDialog.dismiss();
                }
                if (MatchPlayingScreen.this.gameOverDialog != null) {
                    MatchPlayingScreen.this.gameOverDialog.dismiss();
                }
                MatchPlayingScreen.this.soundManager.destroy();
                MatchPlayingScreen.this.startActivity(intent);
                MatchPlayingScreen.this.finish();
            } catch (Exception e) {
                Logger.error(MatchPlayingScreen.TAG, "onPostExecute", e);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadMatchResult((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleMatchResult((Match) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                MatchPlayingScreen.this.showLoading();
            } catch (Exception e) {
                Logger.error(MatchPlayingScreen.TAG, "onPreExecute", e);
            }
        }
    }
}
