/*
 * Shows one player's profile: name, avatar, level, scores, a level progress bar, win/tie/lose bars
 * and bar graphs of weekly and monthly scores, plus buttons to challenge or bookmark other
 * players. The player comes from the launching intent, either as a JSON "INFO" extra or as an "ID"
 * extra that is fetched in the background. loadArguments stores that input and calls loadProfile,
 * whose background task fills the player, score and level fields; its UI-thread completion then
 * calls renderProfile to draw every section. The two graphs are built once and reused when
 * onNewIntent loads another player into the same screen.
 */
package com.teldezo.trieuphu.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.display.DisplayMetricsHelper;
import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.gamedata.GameLevelManager;
import com.teldezo.trieuphu.cache.PlayerChallengeManager;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.cache.ScoreRepository;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.MonthlyScore;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.PlayerRecord;
import com.teldezo.trieuphu.model.ScoreTier;
import com.teldezo.trieuphu.model.TopRank;
import com.teldezo.trieuphu.model.WeeklyScore;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.util.AppUtils;
import com.teldezo.trieuphu.util.LevelFormatter;
import com.teldezo.trieuphu.util.MoneyFormatter;
import com.teldezo.trieuphu.util.Toaster;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.helper.StaticLabelsFormatter;
import com.jjoe64.graphview.series.BarGraphSeries;
import com.jjoe64.graphview.series.DataPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ProfileScreen extends BaseScreen {
    private static final String TAG = "ProfileScreen";


    /**
     * Player id from the "ID" extra; loadProfile fetches the player by it only while profileInfo
     * is null, and it also decides whether showProfileInfo runs after loading.
     */
    private String profileId = null;
    /**
     * Player being shown; set from the "INFO" JSON or by the background fetch, and read by every
     * render method, most of which do not check it for null.
     */
    private Player profileInfo = null;
    private ScoreTier levelInfo = null;
    /**
     * Ten rows from fillWeekScores, oldest week first, with missing weeks filled in as zero,
     * written on the background thread and drawn on the UI thread.
     */
    private ArrayList<WeeklyScore> weekScores = null;
    /**
     * Twelve rows from fillMonthScores for months 1 to 12, with missing months filled in as zero.
     */
    private ArrayList<MonthlyScore> monthScores = null;
    /**
     * Score tiers by level, loaded even when no player is found; showLevelProgress indexes into it
     * to label the two ends of the level bar.
     */
    private ArrayList<ScoreTier> levelList = null;
    /**
     * Graphs stay null until the first render creates and attaches them; later renders only swap
     * their series and vertical labels.
     */
    private GraphView weekGraph = null;
    private GraphView monthGraph = null;
    /**
     * Label formatters for the graphs, kept so that each render can replace the vertical labels to
     * match the new maximum score.
     */
    private StaticLabelsFormatter weekLabels = null;
    private StaticLabelsFormatter monthLabels = null;
    /**
     * Width in pixels given to the vertical label column of both graphs, set in onCreate.
     */
    private int graphPadding = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before the activity uses it, so that strings
        // and resources follow the app's language setting.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }


    @Override
    public void onClick(View view) {
        // The base class handles its own views first; only the two action buttons that
        // updateActionButtons wires up are dispatched here.
        super.onClick(view);
        if (view.getId() == R.id.app__profile_action_challenge) {
            startChallenge();
        } else if (view.getId() == R.id.app__profile_action_bookmark) {
            toggleBookmark();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            inflateContent(R.layout.app__profile_screen);
            // Keeps left-to-right direction, which the left margin used to place the level label
            // in showLevelProgress assumes.
            LocaleHelper.setBaseLayoutDirectionLTR(this);
            setTitle(getString(R.string.atp__profile_page));
            setHomeBackVisible(true);
            // Converts 40 dp to pixels, for example 80 px at a density of 2.0, and must run before
            // loadArguments, because that call starts the render that reads it.
            graphPadding = (int) (40 * getResources().getDisplayMetrics().density);
            // The intent extras decide which player is shown; loading starts here and the screen
            // fills in when the background task finishes.
            loadArguments(getIntent().getExtras());
            Analytics.getInstance().logEvent("screen_session_profile");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases drawables under the root view when the screen is destroyed and then asks
            // the runtime for a garbage collection; any failure is only printed.
            AppUtils.unbindDrawables(findViewById(R.id.app__profile_root));
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // A reused screen gets the new extras and reloads fully; the graphs already attached
            // are reused and not created again.
            loadArguments(intent.getExtras());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * "INFO" takes priority; "ID" is read only when "INFO" is missing or empty, and then the
     * player is fetched in loadProfile. A null bundle throws here, the exception is printed
     * and no load starts.
     */
    private void loadArguments(Bundle bundle) {
        try {
            // A JSON player in the extras means no fetch is needed: profileInfo is set at once and
            // profileId keeps its earlier value.
            String profileJson = bundle.getString("INFO");
            if (profileJson == null || profileJson.length() == 0) {
                profileId = bundle.getString("ID");
                // A reused screen drops the previous player, so the new one is fetched.
                profileInfo = null;
            } else {
                profileInfo = Player.fromJsonString(profileJson);
            }
            loadProfile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread after loading. It warns once when the device is offline, scrolls to
     * the top and draws each section in turn; an exception in any step stops the steps after it,
     * and the caller catches it.
     */
    private void renderProfile() {
        // Neu khong co mang
        if (!AppUtils.isNetworkOnline(this)) {
            // Thong bao da roi khoi mang
            Toaster.showOnce(this, R.string.app__main_no_connection);
        }
        // Show du lieu
        ((ScrollView) findViewById(R.id.app__profile_root)).fullScroll(ScrollView.FOCUS_UP);
        // Sections read the fields that doInBackground filled, so this order only matters in that
        // a failing section leaves the later ones undrawn.
        showScores();
        updateActionButtons();
        showLevelProgress();
        showChallengeBars();
        showWeekScores(weekScores);
        showMonthScores(monthScores);
    }

    /**
     * Sizes the win, tie and lose bars in proportion to the player's results and labels each with
     * its count and percentage. Both containers are hidden while they are measured and set, and
     * shown again at the end.
     */
    private void showChallengeBars() {
        // Set state
        View view_container = findViewById(R.id.app__profile_challenge_bar);
        View view_history_challenge = findViewById(R.id.app__profile_challenge_bar_detail);
        view_container.setVisibility(View.INVISIBLE);
        view_history_challenge.setVisibility(View.INVISIBLE);
        Resources resources = getResources();
        LinearLayout mChallengeProgressbarWin;
        LinearLayout mChallenge_progressbar_tie;
        LinearLayout mChallenge_progressbar_lose;

        mChallengeProgressbarWin = (LinearLayout) findViewById(R.id.app__profile_challenge_bar_win);
        mChallenge_progressbar_tie = (LinearLayout) findViewById(R.id.app__profile_challmge_bar_tie);
        mChallenge_progressbar_lose = (LinearLayout) findViewById(R.id.app__profile_challmge_bar_lose);

        // Counts are summed as a float, so each rate is a true fraction and not integer division.
        // With zero games every rate and width is zero.
        float total = profileInfo.loseNum + profileInfo.winNum + profileInfo.tieNum;
        float loseRate = (total > 0) ? ((float) profileInfo.loseNum / total) : 0;
        float winRate = (total > 0) ? ((float) profileInfo.winNum / total) : 0;
        // Tie is the remainder after win and lose, clamped at zero in case float rounding makes it
        // slightly negative. For example, 6 wins, 3 losses and 1 tie give rates of 0.6, 0.3 and
        // 0.1.
        float tieRate = (total > 0) ? (1 - loseRate - winRate) : 0;
        tieRate = (tieRate > 0) ? tieRate : 0;

        // Get screen width
        DisplayMetricsHelper displayMetricsHelper = new DisplayMetricsHelper(this);

        // Get Challenge Progressbar padding value
        int mChallenge_progressbar_padding =
                (int) (resources.getDimension(R.dimen.atp__activity_profile_layout_history_challenge_progressbar_padding_left_right)
                        + resources.getDimension(R.dimen.atp__activity_profile_layout_history_challenge_progressbar_padding));

        // Get Challenge Progressbar maximum size
        float progress_bar_max_size = displayMetricsHelper.screenWidth - (2 * mChallenge_progressbar_padding);

        // Set Win Challenge progress bar percent
        ViewGroup.LayoutParams layoutParams_win = mChallengeProgressbarWin.getLayoutParams();
        // Bar width is rate times the space left after padding on both sides; with a 1080 px
        // screen, 60 px total padding and a 0.6 win rate, the win bar is 576 px.
        layoutParams_win.width = (int) (winRate * progress_bar_max_size);
        mChallengeProgressbarWin.setLayoutParams(layoutParams_win);

        // Set Tie Challenge progress bar percent
        ViewGroup.LayoutParams layoutParams_tie = mChallenge_progressbar_tie.getLayoutParams();
        layoutParams_tie.width = (int) (tieRate * progress_bar_max_size);
        mChallenge_progressbar_tie.setLayoutParams(layoutParams_tie);

        // Set Lose Challenge progress bar percent
        ViewGroup.LayoutParams layoutParams_lose = mChallenge_progressbar_lose.getLayoutParams();
        layoutParams_lose.width = (int) (loseRate * progress_bar_max_size);
        mChallenge_progressbar_lose.setLayoutParams(layoutParams_lose);

        // Set Win Challenge progress bar text
        TextView mChallengeWin =
                (TextView) findViewById(R.id.app__profile_challenge_win_title);
        // The format string gets the raw count and the rate scaled to a percentage, for example 6
        // and 60.0.
        mChallengeWin.setText(getString(R.string.app__profile_challenge_win_format, profileInfo.winNum, winRate * 100));

        // Set Tie Challenge progress bar text
        TextView mChallengeTie =
                (TextView) findViewById(R.id.app__profile_challenge_tie_title);
        mChallengeTie.setText(getString(R.string.app__profile_challenge_tie_format, profileInfo.tieNum, tieRate * 100));

        // Set Lose Challenge progress bar text
        TextView mChallengeLose = (TextView) findViewById(R.id.app__profile_challenge_lose_title);
        mChallengeLose.setText(getString(R.string.app__profile_challenge_lose_format, profileInfo.loseNum, loseRate * 100));

        // set state
        view_container.setVisibility(View.VISIBLE);
        view_history_challenge.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the level bar for the ten-level band that holds the player's level, labels its two
     * ends with tier scores from levelList, and places the level label over the end of the filled
     * part. Needs profileInfo and a non-empty levelList.
     */
    private void showLevelProgress() {
        TextView mLevelText = (TextView) findViewById(R.id.atp__activity_profile_layout_level_textview_level);
        TextView mLevelRangeLeft = (TextView) findViewById(R.id.atp__activity_profile_layout_level_textview_level_left);
        TextView mLevelRangeRight = (TextView) findViewById(R.id.atp__activity_profile_layout_level_textview_level_right);
        LinearLayout mLevelDetailLevelCurrent = (LinearLayout) findViewById(R.id.wc__match_result_activity_layout_level_current);
        Resources resources = getResources();


        mLevelText.setText(getString(R.string.app__profile_info_level_format, profileInfo.level));
        // Integer division rounds the level down to a multiple of ten; level 23 gives a band from
        // 20 to 30.
        int levelRangeMin = (profileInfo.level / 10) * 10;
        int levelRangeMax = levelRangeMin + 10;
        // Band ends past the last tier are clamped to the last index, so a short levelList does
        // not go out of range.
        if (levelRangeMin >= levelList.size()) {
            levelRangeMin = levelList.size() - 1;
        }
        if (levelRangeMax >= levelList.size()) {
            levelRangeMax = levelList.size() - 1;
        }
        // Ends are converted to zero-based tier indexes, with 0 kept as 0; for level 23 the left
        // label uses tier 19's scoreMin and the right label uses tier 29's scoreMax.
        int min_index = (levelRangeMin == 0) ? 0 : (levelRangeMin - 1);
        int max_index = (levelRangeMax == 0) ? 0 : (levelRangeMax - 1);
        ScoreTier fromLevelTopicScore = levelList.get(min_index);
        ScoreTier toLevelTopicScore = levelList.get(max_index);

        mLevelRangeLeft.setText(getString(R.string.app__profile_info_level_left_right_format, fromLevelTopicScore.scoreMin));
        mLevelRangeRight.setText(getString(R.string.app__profile_info_level_left_right_format, toLevelTopicScore.scoreMax));
        // Layout current level
        DisplayMetricsHelper displayMetricsHelper = new DisplayMetricsHelper(this);
        int layout_margin =
                (int) (resources.getDimension(R.dimen.atp__activity_profile_layout_level_detail_padding_left_right)
                        + resources.getDimension(R.dimen.atp__activity_profile_layout_level_level_current_magrin_left));
        float layout_current_max_width = displayMetricsHelper.screenWidth - (2 * layout_margin);
        // Fraction of the band that is filled, taken from the band start after clamping; level 23
        // with a start of 20 fills (23 - 20) / 10 = 0.3 of the width.
        float player_level_rate = (float) (profileInfo.level - levelRangeMin) / 10;
        ViewGroup.LayoutParams layoutParamsLevel = mLevelDetailLevelCurrent.getLayoutParams();
        layoutParamsLevel.width = (int) (player_level_rate * layout_current_max_width);
        mLevelDetailLevelCurrent.setLayoutParams(layoutParamsLevel);
        // Set current level label position
        mLevelText.measure(0, 0);
        // Left margin that centers the label on the end of the filled bar: the outer margin plus
        // the bar width minus half the label width.
        int mLevelCurrentMargin = layout_margin + layoutParamsLevel.width - mLevelText.getMeasuredWidth() / 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(mLevelCurrentMargin, 0, 0, 0);
        mLevelText.setLayoutParams(layoutParams);
    }


    /**
     * Cap nhat hien thi cac nut an
     */
    private void updateActionButtons() {
        // Thanh button
        View viewNut = findViewById(R.id.app__profile_action);
        // The challenge and bookmark buttons are hidden when no player is loaded and when the
        // profile belongs to the signed-in player from SessionHolder.
        if (profileInfo == null || profileInfo.id.equals(SessionHolder.player.id)) {
            viewNut.setVisibility(View.GONE);
        } else {
            // Show du lieu
            viewNut.setVisibility(View.VISIBLE);
            // Bind su kien
            findViewById(R.id.app__profile_action_challenge).setOnClickListener(this);
            // The bookmark button text follows the stored bookmark state, so toggleBookmark calls
            // this method again after every change.
            findViewById(R.id.app__profile_action_bookmark).setOnClickListener(this);
            // Doi text
            if (PlayerChallengeManager.getInstance().existsBookmark(profileInfo)) {
                ((Button) findViewById(R.id.app__profile_action_bookmark)).setText(R.string.app__profile_action_bookmark_remove);
            } else {
                ((Button) findViewById(R.id.app__profile_action_bookmark)).setText(R.string.app__profile_action_bookmark);
            }
        }
    }

    /**
     * Hien thong tin nguoi choi
     */
    private void showProfileInfo() {
        // Lay du lieu
        if (profileInfo == null) {
            // Called from onPreExecute when the player came in the intent, and again after loading
            // when an id was given; it returns without changes until a player exists.
            return;
        }
        // Avatar
        ImageView mProfileAvatar = (ImageView) findViewById(R.id.app__profile_info_avatar);
        // Avatar loading is handed to the shared ImageLoader built on the application context, so
        // it does not hold a reference to this activity.
        ImageLoader.getInstance(getApplicationContext()).displayImage(profileInfo.avatar, mProfileAvatar, true);

        // Name
        ((TextView) findViewById(R.id.app__profile_info_name)).setText(profileInfo.name);
        // Level
        ((TextView) findViewById(R.id.app__profile_info_level)).setText(LevelFormatter.formatLevel(profileInfo.level));
    }

    /**
     * Cap nhat diem so
     */
    private void showScores() {
        // Level and both scores are written only when a player is loaded; the scores are formatted
        // as money by AppUtils.
        if (profileInfo != null) {
            // Level
            ((TextView) findViewById(R.id.app__profile_level)).setText(LevelFormatter.formatLevel(profileInfo.level));
            // Diem don
            ((TextView) findViewById(R.id.app__profile_score_single)).setText(AppUtils.formatMoney(this, profileInfo.singleScore));
            // Diem challenge
            ((TextView) findViewById(R.id.app__profile_score_challenge)).setText(AppUtils.formatMoney(this, profileInfo.challengeScore));
        }
    }

    /**
     * Hien do thi diem theo tuan
     */
    private void showWeekScores(ArrayList<WeeklyScore> scores) {
        // Dong bo giao dien
        findViewById(R.id.app__profile_score_week_no_data).setVisibility(View.VISIBLE);
        // The section starts in its no-data state and switches to the graph only at the end, so an
        // exception part way through leaves the no-data view showing.
        findViewById(R.id.app__profile_score_week_data).setVisibility(View.GONE);
        // Xac dinh so diem
        int mLimit = (scores == null || scores.size() == 0) ? 5 : scores.size();
        if (mLimit > 10) {
            mLimit = 10;
        }
        DataPoint[] seri_data = new DataPoint[mLimit];
        if (scores == null || scores.size() == 0) {
            // Truong hop khong co du lieu
            for (int idx = 0; idx < 5; idx++) {
                seri_data[idx] = new DataPoint(idx, 0);
            }
        } else {
            for (int idx = 0; idx < scores.size(); idx++) {
                seri_data[idx] = new DataPoint(idx, scores.get(idx).score);
            }
        }
        BarGraphSeries<DataPoint> m_seri = new BarGraphSeries<DataPoint>(seri_data);
        m_seri.setColor(Color.parseColor("#4690fe"));
        // The first call builds, styles and attaches the graph to its container; later calls clear
        // its series and keep the rest of the setup.
        if (weekGraph == null) {
            weekGraph = new GraphView(this);
            weekLabels = new StaticLabelsFormatter(weekGraph);
            weekGraph.getGridLabelRenderer().setLabelFormatter(weekLabels);
            weekGraph.getGridLabelRenderer().setPadding((int) (5 * this.getResources().getDisplayMetrics().density));
            weekGraph.getViewport().setScrollable(false);
            // No setScalable(true): in GraphView 4.2.2 it fixes the X bounds at 0, hiding the bars;
            // no human rounding, so the static labels span the bars' own range.
            weekGraph.getGridLabelRenderer().setHumanRounding(false);
            weekGraph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.VERTICAL);
            weekGraph.getGridLabelRenderer().setTextSize(this.getResources().getDimension(R.dimen.atp__activity_profile_layout_level_textview_normal_textsize));
            weekGraph.getGridLabelRenderer().setLabelVerticalWidth(graphPadding);
            weekGraph.getGridLabelRenderer().setHorizontalLabelsColor(Color.WHITE);
            weekGraph.getGridLabelRenderer().setVerticalLabelsColor(Color.WHITE);
            // Horizontal labels are the ten week numbers from getWeeksAroundInString, set only
            // when the graph is created.
            weekLabels.setHorizontalLabels(getWeeksAroundInString(10));
            ((LinearLayout) this.findViewById(R.id.app__profile_graph_score_week)).addView(weekGraph);
        } else {
            weekGraph.removeAllSeries();
        }
        // Vertical labels are rebuilt on every call from the current maximum score, which also
        // updates the axis unit title.
        weekLabels.setVerticalLabels(buildWeekLabels(scores));
        weekGraph.addSeries(m_seri);
        // Dong bo giao dien
        findViewById(R.id.app__profile_score_week_no_data).setVisibility(View.GONE);
        findViewById(R.id.app__profile_score_week_data).setVisibility(View.VISIBLE);

    }

    /**
     * Hien do thi diem theo thang
     */
    private void showMonthScores(ArrayList<MonthlyScore> scores) {
        // Dong bo giao dien
        findViewById(R.id.app__profile_score_month_no_data).setVisibility(View.VISIBLE);
        findViewById(R.id.app__profile_score_month_data).setVisibility(View.GONE);
        // Xac dinh so diem
        int mLimit = (scores == null || scores.size() == 0) ? 5 : scores.size();
        DataPoint[] seri_data = new DataPoint[mLimit];
        if (scores == null || scores.size() == 0) {
            // Truong hop khong co du lieu
            for (int idx = 0; idx < 5; idx++) {
                seri_data[idx] = new DataPoint(idx, 0);
            }
        } else {
            for (int idx = 0; idx < scores.size(); idx++) {
                seri_data[idx] = new DataPoint(idx, scores.get(idx).score);
            }
        }
        BarGraphSeries<DataPoint> m_seri = new BarGraphSeries<DataPoint>(seri_data);
        m_seri.setColor(Color.parseColor("#4690fe"));
        if (monthGraph == null) {
            monthGraph = new GraphView(this);
            monthLabels = new StaticLabelsFormatter(monthGraph);
            monthGraph.getGridLabelRenderer().setLabelFormatter(monthLabels);
            monthGraph.getGridLabelRenderer().setPadding((int) (5 * this.getResources().getDisplayMetrics().density));
            monthGraph.getViewport().setScrollable(false);
            monthGraph.getGridLabelRenderer().setHumanRounding(false);
            monthGraph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.VERTICAL);
            monthGraph.getGridLabelRenderer().setTextSize(this.getResources().getDimension(R.dimen.atp__activity_profile_layout_level_textview_normal_textsize));
            monthGraph.getGridLabelRenderer().setLabelVerticalWidth(graphPadding);
            monthGraph.getGridLabelRenderer().setHorizontalLabelsColor(Color.WHITE);
            monthGraph.getGridLabelRenderer().setVerticalLabelsColor(Color.WHITE);
            // Month labels are the fixed numbers 1 to 12 from getMonthAroundInString.
            monthLabels.setHorizontalLabels(getMonthAroundInString(12));
            LinearLayout mContainer = (LinearLayout) this.findViewById(R.id.app__profile_graph_score_month);
            mContainer.addView(monthGraph);
        } else {
            monthGraph.removeAllSeries();
        }
        monthLabels.setVerticalLabels(buildMonthLabels(scores));
        monthGraph.addSeries(m_seri);
        // Dong bo giao dien
        findViewById(R.id.app__profile_score_month_no_data).setVisibility(View.GONE);
        findViewById(R.id.app__profile_score_month_data).setVisibility(View.VISIBLE);
    }

    /**
     * Bo sung cac tuan con thieu trong danh sach
     */
    private ArrayList<WeeklyScore> fillWeekScores(ArrayList<WeeklyScore> curs) {
        // Builds one row per week from getWeeksAround(10), in the same order, taking each score
        // from the fetched list by week number and using zero where the week is missing. A null or
        // empty input gives ten zero rows; if an exception is thrown before the list is made, null
        // is returned.
        ArrayList<WeeklyScore> news = null;
        try {
            int[] history = getWeeksAround(10);
            HashMap<Integer, WeeklyScore> odata = new HashMap<Integer, WeeklyScore>();
            if (curs != null && curs.size() != 0) {
                for (WeeklyScore week : curs) {
                    // Keyed by week number; if two fetched rows share a week, the later one wins.
                    odata.put(week.week, week);
                }
            }
            news = new ArrayList<WeeklyScore>();
            // Output rows are new objects, so the fetched list is not changed and the output order
            // does not depend on the input order.
            for (int idx = 0; idx < history.length; idx++) {
                WeeklyScore row = new WeeklyScore();
                row.week = history[idx];
                row.score = 0;
                WeeklyScore history_score = odata.get(history[idx]);
                if (history_score != null) {
                    row.score = history_score.score;
                }
                news.add(row);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "recheckScoreWeek", ex);
        }
        return news;
    }

    /**
     * Bo sung cac thang con thieu trong danh sach
     */
    private ArrayList<MonthlyScore> fillMonthScores(ArrayList<MonthlyScore> curs) {
        // Same approach as fillWeekScores with months 1 to 12 as keys: twelve rows, zero for any
        // missing month, and the later row winning on duplicates.
        ArrayList<MonthlyScore> news = null;
        try {
            int[] history = getMonthAround(12);
            HashMap<Integer, MonthlyScore> odata = new HashMap<Integer, MonthlyScore>();
            if (curs != null && curs.size() != 0) {
                for (MonthlyScore month : curs) {
                    odata.put(month.month, month);
                }
            }

            news = new ArrayList<MonthlyScore>();
            for (int idx = 0; idx < history.length; idx++) {
                MonthlyScore row = new MonthlyScore();
                row.month = history[idx];
                row.score = 0;
                MonthlyScore history_score = odata.get(history[idx]);
                if (history_score != null) {
                    row.score = history_score.score;
                }
                news.add(row);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "recheckScoreMonth", ex);
        }
        return news;
    }

    /**
     * Tao nhan xep danh sach
     */
    private String[] buildWeekLabels(ArrayList<WeeklyScore> data) {
        // Tim gia tri lon nhat
        int mCount = data.size();
        // Expects a non-empty list, which is what fillWeekScores gives; it scans for the largest
        // score to size the vertical axis.
        long mValue = data.get(0).score;
        for (int idx = 1; idx < mCount; idx++) {
            if (data.get(idx).score > mValue) {
                mValue = data.get(idx).score;
            }
        }
        // GraphView 4.2.2 needs at least two vertical labels, so the axis goes up to at least 1;
        // its static labels run bottom to top, so index idx holds the label for idx steps.
        mValue = Math.max(mValue, 1);
        // Bat dau xac dinh
        String mUnit;
        String[] mLabels;
        // For small maxima there is one label per unit. A maximum of 3 gives labels for 0, 1, 2, 3.
        if (mValue <= 10) {
            mUnit = MoneyFormatter.getCurrencySymbol(this);
            mLabels = new String[(int) mValue + 1];
            for (int idx = 0; idx < mValue + 1; idx++) {
                mLabels[idx] = AppUtils.formatMoney(this, idx);
            }
        } else {
            // Above ten, the axis always has eleven labels, from 0 to ten steps, written in the
            // chosen unit.
            float mUnitDivider = 1;
            String mUnitFormat = "%d";
            // The unit is chosen by the maximum. For example, 5,000,000 uses millions, with step
            // 500,000 and labels 0.0, 0.5 … 5.0.
            if ((float) mValue > 1000000000) {
                mUnit = MoneyFormatter.getBillionSymbol(this);
                mUnitDivider = 1000000000;
                mUnitFormat = "%.1f";
            } else if ((float) mValue > 1000000) {
                mUnit = MoneyFormatter.getMillionSymbol(this);
                mUnitDivider = 1000000;
                mUnitFormat = "%.1f";
            } else if ((float) mValue > 1000) {
                mUnit = MoneyFormatter.getThousandSymbol(this);
                mUnitDivider = 1000;
                mUnitFormat = "%,d";
            } else {
                mUnit = MoneyFormatter.getCurrencySymbol(this);
            }
            // Integer division sets the step; a maximum of 50,000 uses thousands, a step of 5,000
            // and labels 0, 5, 10 up to 50.
            long mStep = mValue / 10;
            mLabels = new String[11];
            for (int idx = 0; idx < 11; idx++) {
                // Thousands and plain values are cast to int for the integer formats; an int
                // passed to "%.1f" or a float passed to "%d" would throw.
                if (mUnitDivider == 1000 || mUnitDivider == 1) {
                    mLabels[idx] = String.format(mUnitFormat, (int) (idx * mStep / mUnitDivider));
                } else {
                    // Millions and billions keep the float quotient for one decimal; for example
                    // 2,000,000 / 1,000,000 becomes 2.0.
                    mLabels[idx] = String.format(mUnitFormat, (idx * mStep / mUnitDivider));
                }
            }
        }
        // Cap nhat chuc danh
        TextView view_output = (TextView) findViewById(R.id.app__profile_score_week_vertical_title);
        // The unit title sits outside the graph and is updated only if the layout has that view.
        if (view_output != null) {
            view_output.setText(getString(R.string.app__profile_money_title, mUnit));
        }
        return mLabels;
    }

    /**
     * Tao nhan xep danh sach
     */
    private String[] buildMonthLabels(ArrayList<MonthlyScore> data) {
        // Tim gia tri lon nhat
        int mCount = data.size();
        // Same label rules as buildWeekLabels; only the title view it updates differs.
        long mValue = data.get(0).score;
        for (int idx = 1; idx < mCount; idx++) {
            if (data.get(idx).score > mValue) {
                mValue = data.get(idx).score;
            }
        }
        // GraphView 4.2.2 needs at least two vertical labels, so the axis goes up to at least 1;
        // its static labels run bottom to top, so index idx holds the label for idx steps.
        mValue = Math.max(mValue, 1);
        // Bat dau xac dinh
        String mUnit;
        String[] mLabels;
        // Small maxima get one label per unit, from 0 up to the maximum.
        if (mValue <= 10) {
            mUnit = MoneyFormatter.getCurrencySymbol(this);
            mLabels = new String[(int) mValue + 1];
            for (int idx = 0; idx < mValue + 1; idx++) {
                mLabels[idx] = AppUtils.formatMoney(this, idx);
            }
        } else {
            float mUnitDivider = 1;
            String mUnitFormat = "%d";
            if ((float) mValue > 1000000000) {
                mUnit = MoneyFormatter.getBillionSymbol(this);
                mUnitDivider = 1000000000;
                mUnitFormat = "%.1f";
            } else if ((float) mValue > 1000000) {
                mUnit = MoneyFormatter.getMillionSymbol(this);
                mUnitDivider = 1000000;
                mUnitFormat = "%.1f";
            } else if ((float) mValue > 1000) {
                mUnit = MoneyFormatter.getThousandSymbol(this);
                mUnitDivider = 1000;
                mUnitFormat = "%,d";
            } else {
                mUnit = MoneyFormatter.getCurrencySymbol(this);
            }
            long mStep = mValue / 10;
            mLabels = new String[11];
            for (int idx = 0; idx < 11; idx++) {
                if (mUnitDivider == 1000 || mUnitDivider == 1) {
                    mLabels[idx] = String.format(mUnitFormat, (int) (idx * mStep / mUnitDivider));
                } else {
                    mLabels[idx] = String.format(mUnitFormat, (idx * mStep / mUnitDivider));
                }
            }
        }
        // Cap nhat chuc danh
        TextView view_output = (TextView) findViewById(R.id.app__profile_score_month_vertical_title);
        if (view_output != null) {
            view_output.setText(getString(R.string.app__profile_money_title, mUnit));
        }
        return mLabels;
    }

    /**
     * Lay ra cac tuan trong qua khu (tinh tu tuan hien tai)
     */
    private int[] getWeeksAround(int number) {
        // Returns the ten week numbers up to and including the current week of the year, oldest
        // first, going back into the end of a 52-week year when the current week is early. If the
        // Calendar call fails, the zero-filled array is returned.
        int[] weeks = new int[number];
        try {
            Calendar calendar = Calendar.getInstance();
            int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
            // Week 30 with number 10 gives 21 to 30, written from the last slot backwards.
            if (currentWeek > number) {
                for (int idx = 0; idx < number; idx++) {
                    weeks[number - idx - 1] = currentWeek - idx;
                }
            } else {
                // Truong hop tuan moi bat dau trong nam
                int mLeft = number - currentWeek;
                // Early in the year the current weeks fill the tail. For week 3 with number 10,
                // slots 7 to 9 hold 1, 2 and 3.
                for (int idx = 0; idx < currentWeek; idx++) {
                    weeks[mLeft + idx] = idx + 1;
                }
                // Tu tuan 52
                int mPass = 52 - mLeft;
                // The remaining leading slots count up to 52; for week 3 they hold 46 to 52.
                for (int idx = 0; idx < mLeft; idx++) {
                    weeks[idx] = mPass + idx + 1;
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getWeeksAround", ex);
        }
        return weeks;
    }

    /**
     * Lay danh sach thang tu 1 den number
     */
    private int[] getMonthAround(int number) {
        // Returns 1 to number in order, not a range relative to the current month.
        int[] months = new int[number];
        try {
            for (int idx = 0; idx < months.length; idx++) {
                months[idx] = idx + 1;
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getMonthAround", ex);
        }
        return months;
    }

    /**
     * Lay danh sach moc tuan cho do thi
     */
    private String[] getWeeksAroundInString(int number) {
        // Same week sequence as getWeeksAround, as strings for the graph's horizontal labels; the
        // two must agree so that each bar sits under its week number.
        String[] weeks = new String[number];
        try {
            Calendar calendar = Calendar.getInstance();
            int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
            if (currentWeek > number) {
                for (int idx = 0; idx < number; idx++) {
                    weeks[number - idx - 1] = String.valueOf(currentWeek - idx);
                }
            } else {
                // Truong hop tuan moi bat dau trong nam
                int mLeft = number - currentWeek;
                for (int idx = 0; idx < currentWeek; idx++) {
                    weeks[mLeft + idx] = String.valueOf(idx + 1);
                }
                // Tu tuan 52
                int mPass = 52 - mLeft;
                for (int idx = 0; idx < mLeft; idx++) {
                    weeks[idx] = String.valueOf(mPass + idx + 1);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getWeeksAroundInString", ex);
        }
        return weeks;
    }

    /**
     * Lay danh sach moc thang cho do thi
     */
    private String[] getMonthAroundInString(int number) {
        // Month labels 1 to number as strings, matching the rows of fillMonthScores.
        String[] months = new String[number];
        try {
            for (int idx = 0; idx < months.length; idx++) {
                months[idx] = String.valueOf(idx + 1);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "getMonthAroundInString", ex);
        }
        return months;
    }

    /**
     * Tai du lieu nguoi choi va hien thi
     */
    private void loadProfile() {
        // One load cycle. The UI-thread steps show a loading dialog that cannot be cancelled and
        // later hide it and render; the background step does the repository calls. A background
        // exception is logged and onPostExecute still runs with whatever fields were set.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    // Chon hien thi cho goi du lieu
                    showNonCancelableLoading(R.string.app__main_loading);
                    // When the player came in the intent, the header shows at once, while scores
                    // and graphs wait for the background step.
                    if (profileInfo != null) {
                        showProfileInfo();
                    }
                } catch (Exception ex) {
                    Logger.error(TAG, "onPreExecute", ex);
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Lay du lieu
                    if (profileInfo == null && profileId != null) {
                        // Fetches by id only when no player is held; loadArguments clears
                        // profileInfo on the id path so that a reused screen does not keep the
                        // previous player.
                        profileInfo = PlayerInfoRepository.getInstance().getPlayerInfo(profileId);
                    }
                    if (profileInfo != null) {
                        // Nam hien tai
                        int mYear = Calendar.getInstance().get(Calendar.YEAR);
                        // Lay 10 tuan cuoi cung
                        weekScores = ScoreRepository.getInstance().getPlayerScoreWeek(profileInfo.id, mYear);
                        // Scores are fetched for the current calendar year and then padded to the
                        // fixed ten weeks the graph expects.
                        weekScores = fillWeekScores(weekScores);
                        // Lay 12 thang cuoi cung
                        monthScores = ScoreRepository.getInstance().getPlayerScoreMonth(profileInfo.id, mYear);
                        monthScores = fillMonthScores(monthScores);
                        // Lay thong tin level
                        levelInfo = GameLevelManager.getInstance().getLevel(profileInfo.level);
                    }
                    // Lay cac moc diem
                    levelList = GameLevelManager.getInstance().getLevels();
                } catch (Exception ex) {
                    // Failures of any fetch are only logged; fields that were not reached keep
                    // their earlier values.
                    Logger.error(TAG, "doInBackground", ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    // Tat trang thai cho doi du lieu, before rendering, which throws when no
                    // player or level list was loaded
                    hideLoading();
                    // The id path is the case where the header has not been drawn yet, because the
                    // player was just fetched.
                    if (profileId != null) {
                        // Du lieu
                        showProfileInfo();
                    }

                    // Thiet lap cac muc do
                    renderProfile();
                } catch (Exception ex) {
                    Logger.error(TAG, "onPostExecute", ex);
                }
            }
        }.execute();
    }

    /**
     * Them hoac xoa bookmark
     */
    private void toggleBookmark() {
        try {
            // Adds a bookmark when none exists for this player and removes it otherwise, off the
            // UI thread. Result codes: 1 added, 3 removed, 4 removal failed; an exception leaves
            // 0, which shows no toast.
            new AsyncTask<Void, Void, Integer>() {

                protected Integer doInBackground(Void... params) {
                    int mResult = 0;
                    try {
                        PlayerChallengeManager challengeManager = PlayerChallengeManager.getInstance();
                        // The existing state decides the action, so each tap flips the stored
                        // bookmark.
                        if (challengeManager.existsBookmark(profileInfo)) {
                            if (challengeManager.removeBookmark(profileInfo)) {
                                mResult = 3;
                            } else {
                                mResult = 4;
                            }
                        } else {
                            // The add call's outcome is not checked; reaching this line without an
                            // exception counts as success.
                            challengeManager.addBookmark(profileInfo);
                            mResult = 1;
                        }
                    } catch (Exception ex) {
                        Logger.error(TAG, "doInBackground", ex);
                    }
                    // -------- Ket qua
                    return mResult;
                }

                protected void onPostExecute(Integer mResult) {
                    super.onPostExecute(mResult);
                    try {
                        // Refreshes the button text to the new bookmark state before the result
                        // toast appears.
                        updateActionButtons();
                        int msg_resId = 0;
                        switch (mResult) {
                            case 1:
                                msg_resId = R.string.app__profile_bookmark_add_success;
                                break;
                            case 2:
                            case 4:
                                msg_resId = R.string.app__profile_bookmark_action_error;
                                break;
                            case 3:
                                msg_resId = R.string.app__profile_bookmark_remove_success;
                                break;
                        }
                        // Code 0 has no message, so a failure inside doInBackground only shows in
                        // the log.
                        if (msg_resId != 0) {
                            Toaster.showOnce(ProfileScreen.this, msg_resId);
                        }
                    } catch (Exception ex) {
                        Logger.error(TAG, "onPostExecute", ex);
                    }
                }
            }.execute();
        } catch (Exception ex) {
            Logger.error(TAG, "actionBookmarkCallback", ex);
        }
    }

    /**
     * Bat dau thach dau
     */
    private void startChallenge() {
        try {
            // Builds the match payload with the signed-in player as one side and the shown player
            // as the other, each with a new empty PlayerRecord.
            TopRank my_rank = new TopRank();
            my_rank.info = SessionHolder.player;
            my_rank.round = new PlayerRecord();
            TopRank u_rank = new TopRank();
            u_rank.info = profileInfo;
            u_rank.round = new PlayerRecord();
            MatchNotify mNotify = new MatchNotify();
            mNotify.roundMe = my_rank;
            mNotify.roundChallenge = u_rank;
            // The payload reaches ItemScreen as JSON in the "GAME_TRANSPORT" extra, and it must be
            // serialized before startActivity.
            mNotify.matchType = 2;
            Intent mIntent = new Intent(ProfileScreen.this, ItemScreen.class);
            mIntent.putExtra("GAME_TRANSPORT", mNotify.toJson().toString());
            startActivity(mIntent);
        } catch (Exception ex) {
            Logger.error(TAG, "actionChallengeCallback", ex);
        }
    }
}
