/*
 * Shows two leaderboard tabs, the current period and the one before it, for the type passed in the
 * LEADER_TYPE extra. initScreen builds each tab's period number, year and range label from today's
 * calendar, then creates one LeaderFragment per tab. setSelectedTab disables the chosen tab and
 * swaps its fragment into the content area, starting with the current period. A LEADER_TYPE other
 * than 1, 2 or 3 leaves both fragments null, so no content is ever shown.
 */
package com.teldezo.trieuphu.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.ui.fragment.LeaderFragment;
import com.teldezo.trieuphu.util.AppUtils;
import com.teldezo.trieuphu.util.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LeaderSubScreen extends BaseScreen {

	private static final String TAG = "LeaderSubScreen";

	private View firstTab = null, secondTab = null;

	/**
	 * firstFragment holds the current period and secondFragment the previous one.
	 */
	private LeaderFragment firstFragment = null, secondFragment = null;

	@Override
	protected void attachBaseContext(final Context base) {
		super.attachBaseContext(LocaleHelper.wrapContext(base));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			if (v.getId() == R.id.app__leader_sub_1) {
				setSelectedTab(1);
			} else if (v.getId() == R.id.app__leader_sub_2) {
				setSelectedTab(2);
			}
		} catch (Exception e) {
			Logger.logException(TAG, "onClick", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			inflateContent(R.layout.app__leader_sub_screen);
			LocaleHelper.setBaseLayoutDirectionLTR(this);

			setTitle(getString(R.string.app__leader_board_title));
			setHomeBackVisible(true);
			initScreen();
			setSelectedTab(1);
			Analytics.getInstance().logEvent("screen_session_leader_sub");
		} catch (Exception e) {
			Logger.logException(TAG, "onCreate", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			AppUtils.unbindDrawables(findViewById(R.id.app__leader_sub_root));
			System.gc();
		} catch (Exception e) {
			Logger.logException(TAG, "onDestroy", e);
		}
	}

	private void initScreen() {
		try {
			firstTab = findViewById(R.id.app__leader_sub_1);
			secondTab = findViewById(R.id.app__leader_sub_2);

			firstTab.setOnClickListener(this);
			secondTab.setOnClickListener(this);

			// Leaderboard types: 1 = week, 2 = month, 3 = year
			final int mode = getIntent().getIntExtra("LEADER_TYPE", 1);
			final TextView firstText = (TextView) findViewById(R.id.app__leader_sub_1_text);
			final TextView secondText = (TextView) findViewById(R.id.app__leader_sub_2_text);

			// Both formats use the device's default locale; sdf labels week ranges and smf labels
			// months.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			final SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM");

			final Calendar calendar = Calendar.getInstance();
			if (mode == 1) {
				// WEEK_OF_YEAR follows the default locale's first day of week and minimal-days
				// settings, and the year paired with it comes from CalendarUtils.getWeekYear
				// rather than Calendar.YEAR.
				final int firstWeek = calendar.get(Calendar.WEEK_OF_YEAR);
				final int firstYear = CalendarUtils.getWeekYear(calendar);

				final Calendar firstStart = CalendarUtils.getStartDateOfWeek(calendar);
				final Calendar firstEnd = CalendarUtils.getEndDateOfWeek(firstStart);

				// The label is the week's start and end dates in yyyy-MM-dd form joined by an
				// arrow.
				final String firstRange = sdf.format(firstStart.getTime()) + " -> " + sdf.format(firstEnd.getTime());

				// Stepping back seven days always lands in the previous week; the calendar itself
				// is changed, so every read after this refers to last week.
				calendar.add(Calendar.DAY_OF_YEAR, -7);

				final int secondWeek = calendar.get(Calendar.WEEK_OF_YEAR);
				final int secondYear = CalendarUtils.getWeekYear(calendar);

				final Calendar secondStart = CalendarUtils.getStartDateOfWeek(calendar);
				final Calendar secondEnd = CalendarUtils.getEndDateOfWeek(secondStart);

				final String secondRange = sdf.format(secondStart.getTime()) + " -> " + sdf.format(secondEnd.getTime());

				firstText.setText(getString(R.string.app__top_current_week));
				secondText.setText(getString(R.string.app__top_last_week));

				firstFragment = new LeaderFragment(mode, firstWeek, firstYear, firstRange);
				secondFragment = new LeaderFragment(mode, secondWeek, secondYear, secondRange);
			} else if (mode == 2) {

				// Calendar.MONTH counts from zero, so the +1 gives 1 to 12; January reads as 0 and
				// becomes 1.
				final int firstMonth = calendar.get(Calendar.MONTH) + 1;
				final int firstYear = calendar.get(Calendar.YEAR);

				final String firstRange = smf.format(calendar.getTime());

				// Subtracting a month rolls the year when needed: from January of year Y it gives
				// month 12 of year Y-1.
				calendar.add(Calendar.MONTH, -1);

				final int secondMonth = calendar.get(Calendar.MONTH) + 1;
				final int secondYear = calendar.get(Calendar.YEAR);

				final String secondRange = smf.format(calendar.getTime());

				firstText.setText(getString(R.string.app__top_current_month));
				secondText.setText(getString(R.string.app__top_last_month));

				firstFragment = new LeaderFragment(mode, firstMonth, firstYear, firstRange);
				secondFragment = new LeaderFragment(mode, secondMonth, secondYear, secondRange);
			} else if (mode == 3) {
				// Year mode passes -1 as the period and no range label, and the tab labels are the
				// year numbers themselves.
				final int firstYear = calendar.get(Calendar.YEAR);
				final int secondYear = firstYear - 1;

				firstText.setText(String.valueOf(firstYear));
				secondText.setText(String.valueOf(secondYear));

				firstFragment = new LeaderFragment(mode, -1, firstYear, null);
				secondFragment = new LeaderFragment(mode, -1, secondYear, null);
			}
		} catch (Exception e) {
			Logger.logException(TAG, "initScreen", e);
		}
	}

	/**
	 * Only indexes 1 and 2 select a tab; any other index changes nothing. A null fragment, as with
	 * an unsupported LEADER_TYPE, skips the transaction, although the tab buttons still switch
	 * state.
	 */
	private void setSelectedTab(int index) {
		try {
			LeaderFragment fragment = null;
			switch (index) {
				case 1: {
					fragment = firstFragment;
					firstTab.setEnabled(false);
					secondTab.setEnabled(true);
				}
				break;
				case 2: {
					fragment = secondFragment;
					firstTab.setEnabled(true);
					secondTab.setEnabled(false);
				}
				break;
			}
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.app__leader_sub_content, fragment).commit();
			}
		} catch (Exception e) {
			Logger.logException(TAG, "setSelectedTab", e);
		}
	}
}
