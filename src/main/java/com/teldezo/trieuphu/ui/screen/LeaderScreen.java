/*
 * Shows a leaderboard with week, month and year tabs, each backed by one LeaderFragment built once
 * in initScreen. A tab click calls setSelectedTab, which disables the chosen tab's button, enables
 * the other two, and replaces the content container with that tab's fragment. The week tab is
 * selected when the screen is created.
 */
package com.teldezo.trieuphu.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.ui.fragment.LeaderFragment;
import com.teldezo.trieuphu.util.AppUtils;

public class LeaderScreen extends BaseScreen {

	private static final String TAG = "LeaderScreen";

	private View monthButton = null, yearButton = null;
	private View weekButton = null;

	/**
	 * Each fragment is created once and swapped back in on every tab change, so a tab reuses the
	 * same fragment instance.
	 */
	private LeaderFragment monthFragment = null, yearFragment = null, weekFragment = null;

	@Override
	protected void attachBaseContext(final Context base) {
		super.attachBaseContext(LocaleHelper.wrapContext(base));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			// The button ids map to the same type numbers the fragments are built with: week 1,
			// month 2, year 3.
			if (v.getId() == R.id.app__screen_leader_board_top_week) {
				setSelectedTab(1);
			} else if (v.getId() == R.id.app__screen_leader_board_top_month) {
				setSelectedTab(2);
			} else if (v.getId() == R.id.app__screen_leader_board_top_year) {
				setSelectedTab(3);
			}
		} catch (Exception e) {
			Logger.logException(TAG, "onClick", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			inflateContent(R.layout.app__leader_screen);
			LocaleHelper.setBaseLayoutDirectionLTR(this);

			setTitle(getString(R.string.app__leader_board_title));
			setHomeBackVisible(true);
			initScreen();
			// The first tab can be selected only after initScreen, because setSelectedTab reads
			// the buttons and fragments that it assigns.
			setSelectedTab(1);
			Analytics.getInstance().logEvent("screen_session_leader");
		} catch (Exception e) {
			Logger.logException(TAG, "onCreate", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			AppUtils.unbindDrawables(findViewById(R.id.app__screen_leader_board_root));
			System.gc();
		} catch (Exception e) {
			Logger.logException(TAG, "onDestroy", e);
		}
	}

	private void initScreen() {
		try {
			monthButton = findViewById(R.id.app__screen_leader_board_top_month);
			yearButton = findViewById(R.id.app__screen_leader_board_top_year);
			weekButton = findViewById(R.id.app__screen_leader_board_top_week);

			monthButton.setOnClickListener(this);
			yearButton.setOnClickListener(this);
			weekButton.setOnClickListener(this);

			// Leaderboard types: 1 = week, 2 = month, 3 = year
			weekFragment = new LeaderFragment(1);
			monthFragment = new LeaderFragment(2);
			yearFragment = new LeaderFragment(3);
		} catch (Exception e) {
			Logger.logException(TAG, "initScreen", e);
		}
	}

	/**
	 * A disabled button does not fire clicks, so tapping the current tab does nothing. Any type
	 * other than 1, 2 or 3 leaves the fragment null, changes no button state and replaces nothing.
	 */
	private void setSelectedTab(int type) {
		try {
			LeaderFragment fragment = null;
			switch (type) {
				case 1: {
					fragment = weekFragment;
					monthButton.setEnabled(true);
					yearButton.setEnabled(true);
					weekButton.setEnabled(false);
				}
				break;
				case 2: {
					fragment = monthFragment;
					monthButton.setEnabled(false);
					yearButton.setEnabled(true);
					weekButton.setEnabled(true);
				}
				break;
				case 3: {
					fragment = yearFragment;
					monthButton.setEnabled(true);
					yearButton.setEnabled(false);
					weekButton.setEnabled(true);
				}
				break;
			}
			if (fragment != null) {
				// replace removes whatever fragment is in the content container and adds the
				// chosen one.
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.app__screen_leader_board_content, fragment).commit();
			}
		} catch (Exception e) {
			Logger.logException(TAG, "setSelectedTab", e);
		}
	}
}
