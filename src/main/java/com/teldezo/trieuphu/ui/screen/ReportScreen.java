/*
 * Lets a player step through the questions of a question set and report which option they think is
 * right for each one. The set arrives as a JSON string extra with a stopped index; the screen
 * opens on that question, and the two navigation buttons move between it and index 0. showQuestion
 * draws one question and restores the row highlight, either from the report stored in
 * ReportManager or from the question's own correct flags. Option taps move the highlight and set
 * hasChanged, which enables the send button and makes navigation ask first. Sending runs
 * SubmitReportTask, which reads the highlighted row back into a report and, on success, clears
 * hasChanged and redraws, or on failure offers a retry.
 */
package com.teldezo.trieuphu.ui.screen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.gamedata.ReportManager;
import com.teldezo.trieuphu.model.Question;
import com.teldezo.trieuphu.model.QuestionSet;
import com.teldezo.trieuphu.ui.dialog.NoConnectionDialog;
import com.teldezo.trieuphu.ui.dialog.ReportAlreadyDialog;
import com.teldezo.trieuphu.ui.dialog.ReportChangeDialog;
import com.teldezo.trieuphu.ui.dialog.ReportDoneDialog;

import org.json.JSONObject;

public class ReportScreen extends BaseScreen {
    private static final String TAG = "ReportScreen";

    /**
     * Set in onPostExecute each time a send fails; the retry and exit callbacks dismiss the dialog
     * through this field, so it always refers to the latest one.
     */
    private NoConnectionDialog retryDialog = null;
    private ReportDoneDialog resultDialog = null;

    /**
     * Parsed from the QUESTION_SUITE extra in loadIntentData; stays null if parsing fails, and
     * showQuestion then throws on every call.
     */
    private QuestionSet questionSuite = null;

    /**
     * Highest reachable index, read from the STOPPED_INDEX extra with default 0; navigation keeps
     * currentIndex between 0 and this value.
     */
    private int stoppedIndex = 0;
    private int currentIndex = 0;
    /**
     * Question on screen. It holds the JSON-rebuilt suite entry until a report exists, and
     * ReportManager's stored question after that; option taps compare against its correct flags,
     * and SubmitReportTask builds the report from it.
     */
    private Question currentQuestion = null;
    /**
     * True when ReportManager already has a report for the shown question; every option tap then
     * only shows ReportAlreadyDialog.
     */
    private boolean currentAnswered = false;

    private TextView indexText = null;
    private ImageView checkedIcon = null;
    private TextView titleText = null;
    private TextView optionATextView = null;
    private TextView optionBTextView = null;
    private TextView optionCTextView = null;
    private TextView optionDTextView = null;
    private View prevButton = null;
    private View nextButton = null;
    private View sendButton = null;
    /**
     * True while the chosen row differs from the shown question's correct option, or the none row
     * is chosen; it enables send and makes both navigation buttons confirm before moving.
     */
    private boolean hasChanged = false;

    /**
     * Clickable rows whose ids onClick matches; their selected state is what SubmitReportTask
     * reads to decide the reported answer.
     */
    private RelativeLayout optionARow = null;
    private RelativeLayout optionBRow = null;
    private RelativeLayout optionCRow = null;
    private RelativeLayout optionDRow = null;
    private RelativeLayout optionNoneRow = null;

    /**
     * Draws questionSuite.questions at index and resets the row highlight, but leaves hasChanged
     * alone, so callers that discard a choice must clear it themselves. It needs bindViews to have
     * run and at least four options; otherwise get(3) throws, and the caller's catch logs it.
     * Example: with stoppedIndex 3, index 3 hides prev, index 0 hides next, and indexes 1 and 2
     * show both.
     */
    private void showQuestion(int index) {
        if (index == 0) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        if (index == stoppedIndex) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }

        currentQuestion = questionSuite.questions.get(index);
        // The suite entry goes through toJson and fromJsonUnshuffled, and the result, not the list
        // entry, becomes currentQuestion.
        currentQuestion = Question.fromJsonUnshuffled(currentQuestion.toJson());
        // Checked with the suite question's id, before the stored question may replace
        // currentQuestion below.
        currentAnswered = ReportManager.getInstance().isReported(currentQuestion.id);

        // Displayed number is one-based: index 0 shows "1".
        indexText.setText(String.valueOf(index + 1));
        titleText.setText(String.valueOf(currentQuestion.content));
        optionATextView.setText("A: " + currentQuestion.options.get(0).text);
        optionBTextView.setText("B: " + currentQuestion.options.get(1).text);
        optionCTextView.setText("C: " + currentQuestion.options.get(2).text);
        optionDTextView.setText("D: " + currentQuestion.options.get(3).text);

        if (currentAnswered) {
            checkedIcon.setVisibility(View.VISIBLE);

            // For a reported question, the stored question replaces currentQuestion, and the
            // answer lookup uses that object's id. SubmitReportTask sends "A" to "D" or "None"; an
            // answer matching no letter leaves all four rows unselected.
            currentQuestion = ReportManager.getInstance().getReportedSentence(currentQuestion.id);
            String reportedAnswer = ReportManager.getInstance().getReportedAnswer(currentQuestion.id);

            if (reportedAnswer.equals("A")) {
                optionARow.setSelected(true);
                optionARow.setBackgroundResource(R.drawable.app__bg_report_selected);
            } else {
                optionARow.setSelected(false);
                optionARow.setBackgroundResource(R.drawable.app__bg_report_default);
            }

            if (reportedAnswer.equals("B")) {
                optionBRow.setSelected(true);
                optionBRow.setBackgroundResource(R.drawable.app__bg_report_selected);
            } else {
                optionBRow.setSelected(false);
                optionBRow.setBackgroundResource(R.drawable.app__bg_report_default);
            }

            if (reportedAnswer.equals("C")) {
                optionCRow.setSelected(true);
                optionCRow.setBackgroundResource(R.drawable.app__bg_report_selected);
            } else {
                optionCRow.setSelected(false);
                optionCRow.setBackgroundResource(R.drawable.app__bg_report_default);
            }

            if (reportedAnswer.equals("D")) {
                optionDRow.setSelected(true);
                optionDRow.setBackgroundResource(R.drawable.app__bg_report_selected);
            } else {
                optionDRow.setSelected(false);
                optionDRow.setBackgroundResource(R.drawable.app__bg_report_default);
            }
        } else {
            checkedIcon.setVisibility(View.INVISIBLE);

            // With no report yet, every option whose correct flag is set is highlighted, so the
            // screen starts from the question's own answer; more than one row ends selected if
            // more than one flag is set.
            if (currentQuestion.options.get(0).correct) {
                optionARow.setSelected(true);
                optionARow.setBackgroundResource(R.drawable.app__bg_report_selected);
            } else {
                optionARow.setSelected(false);
                optionARow.setBackgroundResource(R.drawable.app__bg_report_default);
            }

            if (currentQuestion.options.get(1).correct) {
                optionBRow.setSelected(true);
                optionBRow.setBackgroundResource(R.drawable.app__bg_report_selected);
            } else {
                optionBRow.setSelected(false);
                optionBRow.setBackgroundResource(R.drawable.app__bg_report_default);
            }

            if (currentQuestion.options.get(2).correct) {
                optionCRow.setSelected(true);
                optionCRow.setBackgroundResource(R.drawable.app__bg_report_selected);
            } else {
                optionCRow.setSelected(false);
                optionCRow.setBackgroundResource(R.drawable.app__bg_report_default);
            }

            if (currentQuestion.options.get(3).correct) {
                optionDRow.setSelected(true);
                optionDRow.setBackgroundResource(R.drawable.app__bg_report_selected);
            } else {
                optionDRow.setSelected(false);
                optionDRow.setBackgroundResource(R.drawable.app__bg_report_default);
            }
        }

        // The option texts take over the selected state of their rows
        if (optionATextView.isSelected() || optionBTextView.isSelected() || optionCTextView.isSelected() || optionDTextView.isSelected()) {
            optionNoneRow.setSelected(false);
            optionNoneRow.setBackgroundResource(R.drawable.app__bg_report_default);
        } else {
            // Reached when none of the four option text views reports selected; the none row is
            // then shown as the current choice.
            optionNoneRow.setSelected(true);
            optionNoneRow.setBackgroundResource(R.drawable.app__bg_report_selected);
        }
    }

    /**
     * Moves one question toward index 0 and redraws. At 0 the decrement gives -1, which is clamped
     * back, so question 0 is simply drawn again. An exception from showQuestion is logged, and
     * currentIndex keeps its new value.
     */
    private void goNextQuestion() {
        try {
            currentIndex--;

            if (currentIndex < 0) {
                currentIndex = 0;
            }

            showQuestion(currentIndex);
        } catch (Exception e) {
            Logger.error(TAG, "goNextQuestion", e);
        }
    }

    /**
     * Moves one question toward stoppedIndex, the opposite way to goNextQuestion. Example: with
     * stoppedIndex 5 and currentIndex 5, the increment gives 6, which is clamped back to 5.
     */
    private void goPrevQuestion() {
        try {
            currentIndex++;

            if (currentIndex > stoppedIndex) {
                currentIndex = stoppedIndex;
            }

            showQuestion(currentIndex);
        } catch (Exception e) {
            Logger.error(TAG, "goNextQuestion", e);
        }
    }

    /**
     * Opens on the question at STOPPED_INDEX. A missing STOPPED_INDEX gives 0, so only question 0
     * is reachable and both navigation buttons are hidden. If the JSON fails to parse, the error
     * is logged, questionSuite stays null and nothing is drawn.
     */
    private void loadIntentData() {
        try {
            String questionSuiteJson = getIntent().getStringExtra("QUESTION_SUITE");
            questionSuite = QuestionSet.fromJson(new JSONObject(questionSuiteJson));
            stoppedIndex = getIntent().getIntExtra("STOPPED_INDEX", 0);
            currentIndex = stoppedIndex;
            showQuestion(currentIndex);
        } catch (Exception e) {
            Logger.error(TAG, "initData", e);
        }
    }

    /**
     * The send button is enabled exactly while hasChanged is true; call this after every change to
     * that flag.
     */
    private void updateSendButton() {
        try {
            if (hasChanged) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        } catch (Exception e) {
            Logger.error(TAG, "checkIfHaveChange", e);
        }
    }

    /**
     * Each call creates a new task because an AsyncTask instance can be executed only once; that
     * is what lets the retry dialog send again. THREAD_POOL_EXECUTOR runs it in parallel instead
     * of queued behind other AsyncTasks.
     */
    private void sendReport() {
        try {
            final SubmitReportTask submitReportTask = new SubmitReportTask();
            submitReportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Logger.error(TAG, "sendReport", e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the context from LocaleHelper.wrapContext is
        // the base for every resource and layout this screen loads.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        try {
            int id = view.getId();

            if (id == R.id.app__report_send) {
                sendReport();
            } else if (id == R.id.app__report_prev) {
                // With an unsaved choice, moving away goes through ReportChangeDialog, and the
                // move happens only in onSkip; until then the user stays on the current question
                // with the choice kept.
                if (!hasChanged) {
                    goPrevQuestion();
                } else {
                    final ReportChangeDialog changeDialog = new ReportChangeDialog(this);
                    changeDialog.setListener(new ReportChangeDialog.ChoiceListener() {
                        @Override
                        public void onSkip() {
                            // Skipping discards the choice: hasChanged is cleared and send
                            // disabled before moving, so the next question starts unchanged.
                            hasChanged = false;
                            updateSendButton();
                            showQuestion(currentIndex);
                            goPrevQuestion();
                        }
                    });
                    changeDialog.show();
                }
            } else if (id == R.id.app__report_next) {
                // Same confirmation flow as prev, but the move goes toward index 0.
                if (!hasChanged) {
                    goNextQuestion();
                } else {
                    final ReportChangeDialog changeDialog = new ReportChangeDialog(this);
                    changeDialog.setListener(new ReportChangeDialog.ChoiceListener() {
                        @Override
                        public void onSkip() {
                            hasChanged = false;
                            updateSendButton();
                            showQuestion(currentIndex);
                            goNextQuestion();
                        }
                    });
                    changeDialog.show();
                }
            } else if (id == R.id.app__report_option_a) {
                // A question that already has a report can't be changed here; the tap only shows
                // ReportAlreadyDialog and leaves hasChanged as it was.
                if (currentAnswered) {
                    new ReportAlreadyDialog(this).show();
                } else {
                    // Choosing the option already flagged correct counts as no change. Example: if
                    // B is correct, tapping A sets hasChanged true and enables send, and tapping B
                    // afterwards sets it false again.
                    if (currentQuestion.options.get(0).correct) {
                        hasChanged = false;
                    } else {
                        hasChanged = true;
                    }
                    updateSendButton();

                    // The tapped row becomes the only selected row, the none row included, so
                    // SubmitReportTask sees a single choice.
                    optionARow.setSelected(true);
                    optionARow.setBackgroundResource(R.drawable.app__bg_report_selected);

                    optionBRow.setSelected(false);
                    optionBRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionCRow.setSelected(false);
                    optionCRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionDRow.setSelected(false);
                    optionDRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionNoneRow.setSelected(false);
                    optionNoneRow.setBackgroundResource(R.drawable.app__bg_report_default);
                }
            } else if (id == R.id.app__report_option_b) {
                if (currentAnswered) {
                    new ReportAlreadyDialog(this).show();
                } else {
                    if (currentQuestion.options.get(1).correct) {
                        hasChanged = false;
                    } else {
                        hasChanged = true;
                    }
                    updateSendButton();

                    optionBRow.setSelected(true);
                    optionBRow.setBackgroundResource(R.drawable.app__bg_report_selected);

                    optionARow.setSelected(false);
                    optionARow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionCRow.setSelected(false);
                    optionCRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionDRow.setSelected(false);
                    optionDRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionNoneRow.setSelected(false);
                    optionNoneRow.setBackgroundResource(R.drawable.app__bg_report_default);
                }
            } else if (id == R.id.app__report_option_c) {
                if (currentAnswered) {
                    new ReportAlreadyDialog(this).show();
                } else {
                    if (currentQuestion.options.get(2).correct) {
                        hasChanged = false;
                    } else {
                        hasChanged = true;
                    }
                    updateSendButton();

                    optionCRow.setSelected(true);
                    optionCRow.setBackgroundResource(R.drawable.app__bg_report_selected);

                    optionBRow.setSelected(false);
                    optionBRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionARow.setSelected(false);
                    optionARow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionDRow.setSelected(false);
                    optionDRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionNoneRow.setSelected(false);
                    optionNoneRow.setBackgroundResource(R.drawable.app__bg_report_default);
                }
            } else if (id == R.id.app__report_option_d) {
                if (currentAnswered) {
                    new ReportAlreadyDialog(this).show();
                } else {
                    if (currentQuestion.options.get(3).correct) {
                        hasChanged = false;
                    } else {
                        hasChanged = true;
                    }
                    updateSendButton();

                    optionDRow.setSelected(true);
                    optionDRow.setBackgroundResource(R.drawable.app__bg_report_selected);

                    optionBRow.setSelected(false);
                    optionBRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionCRow.setSelected(false);
                    optionCRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionARow.setSelected(false);
                    optionARow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionNoneRow.setSelected(false);
                    optionNoneRow.setBackgroundResource(R.drawable.app__bg_report_default);
                }
            } else if (id == R.id.app__report_option_none) {
                if (currentAnswered) {
                    new ReportAlreadyDialog(this).show();
                } else {
                    // Choosing none always counts as a change, because no option's correct flag
                    // can match it.
                    hasChanged = true;
                    updateSendButton();

                    optionNoneRow.setSelected(true);
                    optionNoneRow.setBackgroundResource(R.drawable.app__bg_report_selected);

                    optionBRow.setSelected(false);
                    optionBRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionCRow.setSelected(false);
                    optionCRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionDRow.setSelected(false);
                    optionDRow.setBackgroundResource(R.drawable.app__bg_report_default);

                    optionARow.setSelected(false);
                    optionARow.setBackgroundResource(R.drawable.app__bg_report_default);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "onClickListener", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout has to be inflated before bindViews looks views up. Any exception here is
            // logged and leaves the screen only partly set up.
            inflateContent(R.layout.app__report_screen);
            LocaleHelper.setBaseLayoutDirectionLTR(this);

            setTitle(getString(R.string.app__report_title));
            setHomeBackVisible(true);
            // Views must be found before loadIntentData() calls showQuestion, which uses them.
            bindViews();
            loadIntentData();
        } catch (Exception e) {
            Logger.error(TAG, "onCreate", e);
        }
    }

    /**
     * Looks up every view that showQuestion and onClick use, and registers this screen as click
     * listener for the three buttons and five option rows. The send button's enabled state is not
     * set here; it changes only through updateSendButton. A failed lookup is logged and leaves the
     * later fields null.
     */
    private void bindViews() {
        try {
            prevButton = findViewById(R.id.app__report_prev);
            prevButton.setOnClickListener(this);

            nextButton = findViewById(R.id.app__report_next);
            nextButton.setOnClickListener(this);

            sendButton = findViewById(R.id.app__report_send);
            sendButton.setOnClickListener(this);

            indexText = (TextView) findViewById(R.id.app__report_index);
            titleText = (TextView) findViewById(R.id.app__report_title);

            checkedIcon = (ImageView) findViewById(R.id.app__report_checked);

            optionATextView = (TextView) findViewById(R.id.app__report_option_a_text);
            optionBTextView = (TextView) findViewById(R.id.app__report_option_b_text);
            optionCTextView = (TextView) findViewById(R.id.app__report_option_c_text);
            optionDTextView = (TextView) findViewById(R.id.app__report_option_d_text);

            optionARow = (RelativeLayout) findViewById(R.id.app__report_option_a);
            optionBRow = (RelativeLayout) findViewById(R.id.app__report_option_b);
            optionCRow = (RelativeLayout) findViewById(R.id.app__report_option_c);
            optionDRow = (RelativeLayout) findViewById(R.id.app__report_option_d);
            optionNoneRow = (RelativeLayout) findViewById(R.id.app__report_option_none);

            optionARow.setOnClickListener(this);
            optionBRow.setOnClickListener(this);
            optionCRow.setOnClickListener(this);
            optionDRow.setOnClickListener(this);
            optionNoneRow.setOnClickListener(this);
        } catch (Exception e) {
            Logger.error(TAG, "initScreen", e);
        }
    }

    /**
     * Inner class, so it reads currentQuestion and the option rows of the enclosing screen and
     * writes hasChanged back after a send.
     */
    private class SubmitReportTask extends AsyncTask<Void, Void, Boolean> {
        private Question question = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            return submitReport(params);
        }

        /**
         * Builds the report from the rows' selected states. Each option's correct flag is
         * overwritten to match its row, the answer letter and sentence come from a selected row,
         * and a later row in A-to-D order overrides an earlier one. Example: with row C selected,
         * the flags become false, false, true, false, with answer "C" and option C's text. With
         * the none row chosen, all flags are false and the defaults "None" and "N/A" are sent.
         */
        protected Boolean submitReport(Void... params) {
            boolean success = false;

            try {
                String reportedAnswer = "None";
                String reportedSentence = "N/A";
                question = Question.fromJsonUnshuffled(currentQuestion.toJson());

                if (optionARow.isSelected()) {
                    reportedAnswer = "A";
                    reportedSentence = question.options.get(0).text;
                    question.options.get(0).correct = true;
                } else {
                    question.options.get(0).correct = false;
                }

                if (optionBRow.isSelected()) {
                    reportedAnswer = "B";
                    reportedSentence = question.options.get(1).text;
                    question.options.get(1).correct = true;
                } else {
                    question.options.get(1).correct = false;
                }

                if (optionCRow.isSelected()) {
                    reportedAnswer = "C";
                    reportedSentence = question.options.get(2).text;
                    question.options.get(2).correct = true;
                } else {
                    question.options.get(2).correct = false;
                }

                if (optionDRow.isSelected()) {
                    reportedAnswer = "D";
                    reportedSentence = question.options.get(3).text;
                    question.options.get(3).correct = true;
                } else {
                    question.options.get(3).correct = false;
                }

                success = ReportManager.getInstance().sendReport(SessionHolder.player.id, question, reportedSentence, reportedAnswer);
            } catch (Exception e) {
                // Any exception, including one from ReportManager.sendReport, leaves success
                // false, so onPostExecute shows the retry dialog.
                Logger.error(TAG, "doInBackground", e);
            }

            return success;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                showMainLoading(false);
            } catch (Exception e) {
                Logger.error(TAG, "onPreExecute", e);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            try {
                hideLoading();

                if (success) {
                    // The flag is cleared before redrawing, so send is disabled and showQuestion
                    // reads ReportManager again for the current question.
                    hasChanged = false;
                    updateSendButton();
                    showQuestion(currentIndex);
                    resultDialog = new ReportDoneDialog(ReportScreen.this);
                    resultDialog.show();
                } else {
                    // On failure a new NoConnectionDialog replaces the field. Retry starts a fresh
                    // task through sendReport and then dismisses; Exit only dismisses. hasChanged
                    // stays set either way, so the choice can still be sent.
                    retryDialog = new NoConnectionDialog(ReportScreen.this);
                    retryDialog.setListener(new NoConnectionDialog.NoConnectionListener() {
                        @Override
                        public void onRetry() {
                            try {
                                sendReport();
                                retryDialog.dismiss();
                            } catch (Exception e) {
                                Logger.error(TAG, "onRetry", e);
                            }
                        }

                        @Override
                        public void onExit() {
                            try {
                                retryDialog.dismiss();
                            } catch (Exception e) {
                                Logger.error(TAG, "onClose", e);
                            }
                        }
                    });
                    retryDialog.show();
                }
            } catch (Exception e) {
                Logger.error(TAG, "onPostExecute", e);
            }
        }
    }
}
