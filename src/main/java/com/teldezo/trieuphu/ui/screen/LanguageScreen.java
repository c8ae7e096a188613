/*
 * Shows the list of game languages, lets the player pick one, then loads the game data and moves
 * on. Each onResume starts GetGameLanguageTask, which fetches languages off the UI thread, and
 * setViewStatus switches between the loading dialog, the list, and the no-data or no-connection
 * views. Tapping a row stores the choice in SessionHolder.language, saves or clears the remembered
 * language according to the checkbox, and starts GetGameDataTask. That task loads rewards, levels
 * and items in turn; success opens the home or login screen, and failure shows the error group.
 * openedFromOtherScreen, set from the REQUEST_CLASS extra, makes back toggle an exit dialog and
 * disables both action buttons.
 */
package com.teldezo.trieuphu.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.slidingmenu.lib.SlidingMenu;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.gamedata.GameItemManager;
import com.teldezo.trieuphu.gamedata.GameLanguageManager;
import com.teldezo.trieuphu.gamedata.GameLevelManager;
import com.teldezo.trieuphu.gamedata.GameMoneyManager;
import com.teldezo.trieuphu.model.Currency;
import com.teldezo.trieuphu.model.Item;
import com.teldezo.trieuphu.model.Reward;
import com.teldezo.trieuphu.model.ScoreTier;
import com.teldezo.trieuphu.model.UserProfile;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.LoadState;
import com.teldezo.trieuphu.ui.adapter.LanguageAdapter;
import com.teldezo.trieuphu.ui.dialog.ConfirmDialog;
import com.teldezo.trieuphu.util.AppUtils;
import com.meta.gui.callback.Callbacks;

import java.util.ArrayList;

public class LanguageScreen extends BaseScreen implements AdapterView.OnItemClickListener {

	private static final String TAG = "LanguageScreen";

	private CheckBox languageCheck = null;
	private ListView languageList = null;
	private LanguageAdapter adapter = null;

	/**
	 * setViewStatus does nothing until all three of these views and the list have been found by
	 * initView.
	 */
	private View loadingView = null, noConnectionView = null, noDataView = null;

	private ConfirmDialog confirmExitDialog = null;
	private View errorGroup = null;

	/**
	 * Both task references are kept so that a request made while the same task is RUNNING is
	 * dropped instead of starting a second copy.
	 */
	private GetGameLanguageTask languageTask = null;
	private GetGameDataTask gameDataTask = null;

	// Set when another screen started this one with a REQUEST_CLASS extra
	private boolean openedFromOtherScreen = false;

	@Override
	protected void attachBaseContext(final Context base) {
		// Resources for this screen are resolved through the context returned by
		// LocaleHelper.wrapContext rather than the raw base context.
		super.attachBaseContext(LocaleHelper.wrapContext(base));
	}

	/**
	 * A social profile with a non-empty id goes to the home screen; a null profile, null id or
	 * empty id logs out both the account and the cached player first and goes to login. finish()
	 * takes this screen off the back stack, so back from the next screen does not return here.
	 */
	private void openNextScreen() {
		final UserProfile social = AccountManager.getInstance().getSocial();
		final Intent intent;
		if (social != null && social.id != null && social.id.length() != 0) {
			intent = new Intent(LanguageScreen.this, HomeScreen.class);
		} else {
			AccountManager.getInstance().logout();
			PlayerInfoRepository.getInstance().logoutPlayer();
			intent = new Intent(LanguageScreen.this, LoginScreen.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * The dialog is built once and reused. Each call toggles it: a showing dialog is dismissed, a
	 * hidden one is shown. Only the onPositive callback exits the app; onNegative and onDefault just
	 * dismiss.
	 */
	private void showConfirmExitDialog() {
		if (confirmExitDialog == null) {
			final Callbacks listener = new Callbacks() {

				@Override
				public void onPositive() {
					try {
						if (confirmExitDialog != null) {
							confirmExitDialog.dismiss();
						}
						exitApplication();
					} catch (Exception e) {
						Logger.logException(TAG, "showConfirmExitDialog", e);
					}
				}

				@Override
				public void onNegative() {
					try {
						if (confirmExitDialog != null) {
							confirmExitDialog.dismiss();
						}
					} catch (Exception e) {
						Logger.logException(TAG, "showConfirmExitDialog", e);
					}
				}

				@Override
				public void onDefault() {
					try {
						if (confirmExitDialog != null) {
							confirmExitDialog.dismiss();
						}
					} catch (Exception e) {
						Logger.logException(TAG, "showConfirmExitDialog", e);
					}
				}
			};
			confirmExitDialog = new ConfirmDialog(this,
					getString(R.string.app__confirm_dialog_exit_app_message), 2);
			confirmExitDialog.setCancelable(true);
			confirmExitDialog.setListener(listener);
		}

		if (confirmExitDialog.isShowing()) {
			confirmExitDialog.dismiss();
		} else {
			confirmExitDialog.show();
		}
	}

	/**
	 * Each load runs only if the one before it returned a non-empty list; a null or empty list at
	 * any step, or any exception, leaves the result false.
	 */
	private class GetGameDataTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				showMainLoading(true);
			} catch (Exception e) {
				Logger.logException(TAG, "GetGameDataTask", e);
			}
		}

		@Override
		protected Boolean doInBackground(Void... aVoid) {
			boolean result = false;
			try {
				final ArrayList<Reward> rewards = GameMoneyManager.getInstance().initMoney();
				// For example, if initMoney returns an empty list, moneyOk is false, levels and
				// items are never loaded, and the task reports false.
				final boolean moneyOk = rewards != null && rewards.size() != 0;
				if (moneyOk) {
					final ArrayList<ScoreTier> levels = GameLevelManager.getInstance().loadLevels();
					final boolean levelOk = levels != null && levels.size() != 0;
					if (levelOk) {
						final ArrayList<Item> items = GameItemManager.getInstance().initGameItems();
						final boolean itemsOk = items != null && items.size() != 0;
						result = itemsOk;
					}
				}
			} catch (Exception e) {
				Logger.logException(TAG, "GetGameDataTask", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// The loading dialog is hidden on both outcomes, before either opening the next
				// screen or showing the error group.
				hideLoading();
				if (result) {
					openNextScreen();
				} else {
					errorGroup.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Logger.logException(TAG, "GetGameDataTask", e);
			}
		}
	}

	@Override
	protected void onSecondActionClicked() {
		// When another screen started this one, both action buttons do nothing; onCreate also
		// makes them invisible.
		if (!openedFromOtherScreen) {
			super.onSecondActionClicked();
		}
	}

	@Override
	protected void onQuickActionClicked() {
		if (!openedFromOtherScreen) {
			super.onQuickActionClicked();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Back never leaves the screen when it was started by another screen; it shows the
			// exit dialog, or dismisses it if it is already showing.
			if (openedFromOtherScreen) {
				showConfirmExitDialog();
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			Logger.logException(TAG, "onBackPressed", e);
		}
	}

	/**
	 * Closes every screen of the task, then this one.
	 */
	private void exitApplication() {
		try {
			setScreenActive(true);
			// finishAffinity finishes this activity and every activity below it in the current
			// task that shares its affinity.
			finishAffinity();
			finish();
		} catch (Exception e) {
			Logger.logException(TAG, "exitApplication", e);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			// Both retry buttons rerun the language load; the guard in loadGameLanguage ignores a
			// tap while a load is still running.
			if (v.getId() == R.id.app__layout_no_connection_retry) {
				loadGameLanguage();
			} else if (v.getId() == R.id.app__layout_no_data_retry) {
				loadGameLanguage();
			}
		} catch (Exception e) {
			Logger.logException(TAG, "onClick", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			inflateContent(R.layout.app__language_screen);
			LocaleHelper.setBaseLayoutDirectionLTR(this);

			setTitle(getString(R.string.atp__choose_language));
			setHomeBackVisible(true);
			setDrawerVisible(false);
			setQuickActionVisibility(View.INVISIBLE);
			setSecondActionVisibility(View.INVISIBLE);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

			// Any non-null REQUEST_CLASS value marks the screen as opened from another screen;
			// only the splash and login values also hide the home-back button.
			if (getIntent() != null) {
				final String requestClass = getIntent().getStringExtra("REQUEST_CLASS");
				if (requestClass != null) {
					if (requestClass.equals(SplashScreen.class.getSimpleName())) {
						setHomeBackVisible(false);
					} else if (requestClass.equals(LoginScreen.class.getSimpleName())) {
						setHomeBackVisible(false);
					}
					setSecondActionLife(-1);
					openedFromOtherScreen = true;
				}
			}
			// initView must run after inflateContent, because it looks up views in the inflated
			// layout.
			initView();
			Analytics.getInstance().logEvent("screen_session_language");
		} catch (Exception e) {
			Logger.logException(TAG, "onCreate", e);
		}
	}

	private void initView() {
		languageList = (ListView) findViewById(R.id.app__language_list);
		languageList.setOnItemClickListener(this);
		adapter = new LanguageAdapter(this);
		languageList.setAdapter(adapter);

		languageCheck = (CheckBox) findViewById(R.id.app__language_check);

		loadingView = findViewById(R.id.atp__activity_notification_page_view_loading);
		noConnectionView = findViewById(R.id.atp__activity_notification_page_view_no_connection);

		final View noConnectionRetry = findViewById(R.id.app__layout_no_connection_retry);
		noConnectionRetry.setOnClickListener(this);

		noDataView = findViewById(R.id.atp__activity_notification_page_view_no_data);

		final View noDataRetry = findViewById(R.id.app__layout_no_data_retry);
		noDataRetry.setOnClickListener(this);

		errorGroup = findViewById(R.id.app__language_error_group);
		// The error group starts hidden and is shown only when GetGameDataTask fails.
		errorGroup.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			final Currency selected = (Currency) parent.getItemAtPosition(position);
			// The tapped language becomes the session language whatever the checkbox state; the
			// checkbox decides only whether it is persisted or the stored one removed.
			if (selected != null && selected instanceof Currency) {
				SessionHolder.language = selected;
				if (languageCheck.isChecked()) {
					GameLanguageManager.getInstance().saveRememberedLanguage(selected);
				} else {
					GameLanguageManager.getInstance().removeRememberedLanguage();
				}
				getGameData();
			}
		} catch (Exception e) {
			Logger.logException(TAG, "onItemClick", e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Running the load in onResume rather than only in onCreate reloads the list each time
			// the screen returns to the foreground.
			loadGameLanguage();
		} catch (Exception e) {
			Logger.logException(TAG, "onResume", e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Drawables under the root layout are unbound as the screen is destroyed.
			AppUtils.unbindDrawables(findViewById(R.id.app__language_root));
			System.gc();
		} catch (Exception e) {
			Logger.logException(TAG, "onDestroy", e);
		}
	}

	private void getGameData() {
		try {
			// An AsyncTask instance can execute only once, so a fresh task is created whenever the
			// previous one is not RUNNING.
			if (gameDataTask != null) {
				if (gameDataTask.getStatus() == AsyncTask.Status.RUNNING) {
					return;
				}
			}

			gameDataTask = new GetGameDataTask();
			gameDataTask.execute();
		} catch (Exception e) {
			Logger.logException(TAG, "getGameData", e);
		}
	}

	private void loadGameLanguage() {
		try {
			if (languageTask != null) {
				if (languageTask.getStatus() == AsyncTask.Status.RUNNING) {
					return;
				}
			}

			languageTask = new GetGameLanguageTask();
			languageTask.execute();
		} catch (Exception e) {
			Logger.logException(TAG, "getGameLanguage", e);
		}
	}

	private class GetGameLanguageTask extends AsyncTask<Void, Void, ArrayList<Currency>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				setViewStatus(LoadState.GET_DATA);
			} catch (Exception e) {
				Logger.logException(TAG, "GetGameLanguageTask", e);
			}
		}

		@Override
		protected ArrayList<Currency> doInBackground(Void... arg) {
			try {
				return GameLanguageManager.getInstance().initGameLanguages();
			} catch (Exception e) {
				Logger.logException(TAG, "GetGameLanguageTask", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Currency> languages) {
			super.onPostExecute(languages);
			try {
				// A null list means initView never completed, so the result is dropped rather than
				// touching missing views.
				if (languageList == null) {
					return;
				}

				// A null or empty result is shown as no data when the network is online and as no
				// connection otherwise, which lets the player retry from either view.
				if (languages == null || languages.size() == 0) {
					if (AppUtils.isNetworkOnline(getApplicationContext())) {
						setViewStatus(LoadState.NO_DATA);
					} else {
						setViewStatus(LoadState.NO_CONNECTION);
					}
				} else {
					setViewStatus(LoadState.GET_DATA_FINISH);
					if (adapter != null) {
						adapter.setLanguages(languages);
					}
					// The checkbox is only ever set to checked here, when a remembered language
					// exists; it is never cleared on reload.
					final Currency currency = GameLanguageManager.getInstance().getRememberedLanguage();
					if (currency != null) {
						languageCheck.setChecked(true);
					}
				}
			} catch (Exception e) {
				Logger.logException(TAG, "GetGameLanguageTask", e);
			}
		}
	}

	/**
	 * Each state hides loadingView, shows at most one of the list, the no-data view and the
	 * no-connection view, and only GET_DATA shows the non-cancelable loading dialog while the
	 * others hide it.
	 */
	private void setViewStatus(LoadState state) {
		try {
			if (languageList == null || loadingView == null || noConnectionView == null || noDataView == null) {
				return;
			}

			switch (state) {
				case GET_DATA: {
					showNonCancelableLoading(R.string.app__main_loading);
					languageList.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					noConnectionView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
				}
				break;
				case NO_DATA: {
					hideLoading();
					languageList.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					noConnectionView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
				break;
				case NO_CONNECTION: {
					hideLoading();
					languageList.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					noConnectionView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}
				break;
				case GET_DATA_FINISH: {
					hideLoading();
					languageList.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					noConnectionView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
				}
				break;
				default:
					break;
			}
		} catch (Exception e) {
			Logger.logException(TAG, "setViewStatus", e);
		}
	}
}
