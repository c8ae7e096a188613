/*
 * Provides the common base for the game's screens: a sliding side menu, a notification badge, a
 * loading dialog, background music handling and logout. A menu-item click records either a pending
 * intent or a pending action name under the instance lock. It then closes the menu and posts a
 * runnable that, 400 ms later, calls openRequestScreen to start the screen or carry out the
 * action. The menu entries, their adapter and the badge sit in static fields, so they are built
 * once and reused by every later screen. The screenActive flag decides in onPause whether music
 * pauses: in-app navigation, back and home clear it, and onResume sets it again.
 */
package com.teldezo.trieuphu.ui.screen;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.cache.FriendRepository;
import com.teldezo.trieuphu.cache.MessageRepository;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.cache.PlayerNotifyRepository;
import com.teldezo.trieuphu.cache.ScoreRepository;
import com.teldezo.trieuphu.model.Challenge;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.adapter.SlidingMenuAdapter;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.ui.dialog.ProgressDialog;
import com.teldezo.trieuphu.ui.menu.MenuAction;
import com.teldezo.trieuphu.ui.menu.MenuEntry;
import com.teldezo.trieuphu.ui.menu.MenuItem;
import com.teldezo.trieuphu.ui.menu.MenuSeparator;
import com.teldezo.trieuphu.util.AppHelper;
import com.teldezo.trieuphu.util.LevelFormatter;
import com.teldezo.trieuphu.util.GameSounds;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.common.log.Logger;
import com.meta.gui.activity.MetaSlidingFragmentActivity;
import com.meta.gui.widget.QuickActionBadge;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * Registers itself as the drawer list's click listener in setupMenu, so menu clicks arrive in
 * onItemClick below.
 */
public class BaseScreen extends MetaSlidingFragmentActivity implements
		AdapterView.OnItemClickListener {

	private static final String logTag = "BaseScreen";
	private View menuHeader = null; // the header of the menu
	protected SlidingMenu slidingMenu = null;
	private ListView drawerList = null; // the list view
	/**
	 * Static, so the first screen that builds the menu creates the adapter and every later
	 * BaseScreen reuses it. It is built with the application context, not an activity.
	 */
	private static SlidingMenuAdapter menuAdapter = null; // the menu adapter
	/**
	 * Created in onCreate and posted by both click paths. onStop removes it, so a navigation
	 * posted less than 400 ms before the screen stops never opens.
	 */
	private Runnable requestScreenTask = null;
	private Handler handler = null; // the handler to hand and process the UI
									// thread
	private Intent pendingIntent = null; // the intent made by user's clicking
											// on the menu items
	private boolean itemClickGuard = false; // guard variable for preventing user
											// to implicitly navigate and open
											// of the same screen.
	private String pendingAction = null; // the pending action made by user's
											// clicking on navigational items in
											// the menu
	private static ArrayList<MenuEntry> menuItems = null; // the list of menu
															// items.
	private static QuickActionBadge notifyBadge = null; // the quick notify badge
	/**
	 * Kept so refreshNotifyCount can skip starting a second query while one is running, and so
	 * onPause can cancel it.
	 */
	private AsyncTask<Void, Void, Void> notifyTask = null;
	/**
	 * While true, onPause treats the pause as leaving the app and pauses the music. Every in-app
	 * navigation path sets it to false first, so the music keeps playing across screens.
	 */
	private boolean screenActive = true;
	/**
	 * Becomes true only in onPause while the screen is active. onBackPressed resets it to false.
	 */
	protected boolean resumeNeeded = false; // the resume flag
	protected GameSounds soundManager = null; // the sound manager for
													// in-game sound handler
	private ProgressDialog loadingDialog = null; // the progress dialog cache
	/**
	 * Read by setupMenu and setupBadge during onCreate, so a subclass must have set it before this
	 * onCreate runs, for example in its field initializer.
	 */
	protected boolean menuDisabled = false; // the menu disable flag
	private CallbackManager facebookCallbacks = null; // the facebook callback
														// manager.

	/**
	 * Open corresponding screen upon user's action dispatched
	 * 
	 * @param menuItem
	 *            the menu item.
	 */
	private void navigateTo(MenuItem menuItem) {
		// Shares the instance lock with the synchronized openRequestScreen, so the delayed task
		// never reads a half-written pending pair.
		synchronized (this) {
			/**
			 * reset previous navigations
			 */
			pendingIntent = null;
			pendingAction = null;
			// Clearing this means the onPause caused by the new screen leaves the background music
			// running.
			this.screenActive = false;
			/**
			 * we request for switches of screen routing in the menu.
			 */
			switch (menuItem.action) {
			case FEEDBACK:
			case UPDATE:
			case LOGOUT:
				// These three actions have no screen of their own. Only the enum name is stored,
				// and openRequestScreen compares it by string.
				this.pendingAction = menuItem.action.name();
				break;
			case MESSAGE:
				this.pendingIntent = new Intent(this, MessageScreen.class);
				break;
			case SETTING:
				this.pendingIntent = new Intent(this, SettingScreen.class);
				break;
			case LANGUAGE:
				this.pendingIntent = new Intent(this, LanguageScreen.class);
				break;
			case STORE:
				this.pendingIntent = new Intent(this, StoreScreen.class);
				break;
			case LEADER_BOARD:
				this.pendingIntent = new Intent(this, LeaderScreen.class);
				break;
			case NOTIFICATION:
				this.pendingIntent = new Intent(this, NotificationScreen.class);
				break;
			case CHOOSE_CHALLENGE:
				this.pendingIntent = new Intent(this, ChallengeScreen.class);
				break;
			case HOME:
				this.pendingIntent = new Intent(this, HomeScreen.class);
				break;
			case PROFILE:
				// Unlike the header click in onItemClick, this path adds no player extra to the
				// intent.
				this.pendingIntent = new Intent(this, ProfileScreen.class);
				break;
			}
			slidingMenu.toggle();
			this.soundManager.playTouchSound();
			// The menu toggle and the touch sound happen now. The screen or action starts 400 ms
			// later on the UI thread, through requestScreenTask.
			handler.postDelayed(requestScreenTask, 400L);
		}
	}

	/**
	 * Setup sliding menu, unless it is disabled.
	 */
	private void setupMenu() {
		// With the menu disabled, the header, the list and the adapter are never created. The menu
		// is only locked closed, and menuAdapter stays untouched.
		if (menuDisabled) {
			getSlidingMenu().setSlidingEnabled(false);
		} else {
			/**
			 * init header menu items.
			 */
			this.menuHeader = View.inflate(getBaseContext(),
					R.layout.app__menu_header, null);
			// Runs after menuHeader is inflated, because showUserInfo does nothing while the
			// header is still null.
			showUserInfo(SessionHolder.player);
			this.drawerList = (ListView) findViewById(R.id.left_drawer);
			// The header is added before setAdapter, which older ListView versions require. It
			// occupies position 0, and onItemClick relies on that.
			this.drawerList.addHeaderView(menuHeader);

			if (BaseScreen.menuAdapter == null) {
				// The menu items are rebuilt when the static list is missing or empty, but only
				// while no adapter exists yet. Once an adapter is made, later screens never
				// rebuild the items.
				if (BaseScreen.menuItems == null
						|| BaseScreen.menuItems.size() == 0) {
					BaseScreen.menuItems = buildMenuItems();
				}
				BaseScreen.menuAdapter = new SlidingMenuAdapter(
						getApplicationContext(), menuItems);
			}
			drawerList.setAdapter(menuAdapter);
			drawerList.setOnItemClickListener(this);
		}
	}

	/**
	 * open or navigate to the request screen
	 */
	private synchronized void openRequestScreen() {
		try {
			if (this.pendingIntent != null) {
				// Request code 100 sends the result back through onActivityResult.
				startActivityForResult(this.pendingIntent, 100);
			} else {
				if (this.pendingAction != null) {
					if (this.pendingAction.equals(MenuAction.FEEDBACK.name())) {
						AppHelper.sendFeedback(this);
					} else if (this.pendingAction
							.equals(MenuAction.UPDATE.name())) {
						// The update link needs SessionHolder.updateInfo; without it nothing happens and
						// the sound players are kept.
						if (SessionHolder.updateInfo != null) {
							AppHelper.openUpdateStore(this,
									SessionHolder.updateInfo.store);
							this.soundManager.releasePlayers();
						}
					} else if (this.pendingAction.equals(MenuAction.LOGOUT
							.name())) {
						logout();
					}
				}
			}
			// Reset only after a successful dispatch, so the next menu click is handled again. If
			// the dispatch throws, the catch below leaves the guard set.
			itemClickGuard = false;
		} catch (Exception ex) {
			Logger.error(logTag, "openRequestScreen", ex);
		}
	}

	/**
	 * Logout the user account.
	 */
	private void logout() {
		// Shows a non-cancelable loading dialog, signs out in the background, then replaces the
		// task with the login screen on the UI thread.
		AsyncTask<Void, Void, Void> logoutTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					showMainLoading(false);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The social provider is chosen by the id prefix: "g-" signs out of Google
					// Sign-In, and "f-" logs out of Facebook. Any other id skips this step.
					if (SessionHolder.player.id.startsWith("g-")) {
						/*
						 * the google login
						 */
						GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
								GoogleSignInOptions.DEFAULT_SIGN_IN)
								.requestEmail().build();

						GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(
								getApplicationContext())
								.addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
						Auth.GoogleSignInApi.signOut(mGoogleApiClient);
					} else if (SessionHolder.player.id.startsWith("f-")) {
						/**
						 * the facebook login
						 */
						LoginManager.getInstance().logOut();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// This block has its own try, so the local account and every cache are still
				// cleared when the provider sign-out throws.
				try {
					AccountManager.getInstance().logout();
					PlayerInfoRepository.getInstance().logoutPlayer();
					FriendRepository.getInstance().clear();
					MessageRepository.getInstance().clear();
					PlayerNotifyRepository.getInstance().clear();
					ScoreRepository.getInstance().clear();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					hideLoading();
					Intent loginIntent = new Intent(BaseScreen.this, LoginScreen.class);
					// FLAG_ACTIVITY_CLEAR_TASK only exists above Gingerbread. Older devices fall
					// back to CLEAR_TOP with SINGLE_TOP, which clears only the activities above an
					// existing login screen.
					if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					} else {
						loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
					startActivity(loginIntent);
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		logoutTask.execute();
	}

	/**
	 * setup the notify quick badge
	 */
	private void setupBadge() {
		if (menuDisabled)
			return;
		// The badge is static, so it is created once with the application context and reattached
		// to each new screen.
		if (notifyBadge == null) {
			notifyBadge = new QuickActionBadge(getApplicationContext());
		}
		setQuickAction(notifyBadge,
				R.drawable.app__ic_sm_notify);
	}

	/**
	 * Build the sliding menu items
	 * 
	 * @return ArrayList the menu items
	 */
	private ArrayList<MenuEntry> buildMenuItems() {
		// The list opens with a separator, then sections of menu items split by unlabeled
		// separators. The language entry is added only when the running package name equals the
		// literal below. If a resource lookup throws, the items added so far are returned.
		MenuItem item = null;
		ArrayList<MenuEntry> data = null;
		Resources res = null;
		try {
			data = new ArrayList<MenuEntry>();
			res = getResources();
			/*
			 * top section.
			 */
			data.add(new MenuSeparator(""));
			/*
			 * ============================================ middle section
			 * ============================================
			 */
			item = new MenuItem(res.getString(R.string.app__home_title),
					R.drawable.app__ic_sm_home, MenuAction.HOME);
			data.add(item);
			item = new MenuItem(res
					.getString(R.string.atp__challenge_title),
					R.drawable.app__ic_sm_challenge,
					MenuAction.CHOOSE_CHALLENGE);
			data.add(item);
			item = new MenuItem(res.getString(R.string.app__notify_title),
					R.drawable.app__ic_sm_notify,
					MenuAction.NOTIFICATION);
			data.add(item);
			item = new MenuItem(
					res.getString(R.string.app__leader_board_title),
					R.drawable.app__ic_sm_leader,
					MenuAction.LEADER_BOARD);
			data.add(item);
			item = new MenuItem(res.getString(R.string.app__store_title),
					R.drawable.app__ic_sm_store, MenuAction.STORE);
			data.add(item);
			/*
			 * ============================================ bottom section
			 * ============================================
			 */
			data.add(new MenuSeparator(""));
			item = new MenuItem(
					res.getString(R.string.atp__message_page),
					R.drawable.app__ic_sm_message, MenuAction.MESSAGE);
			data.add(item);
			item = new MenuItem(
					res.getString(R.string.atp__settings_page),
					R.drawable.app__ic_sm_settings, MenuAction.SETTING);
			data.add(item);
			/**
			 * display the language choice menu.
			 */
			if (this.getPackageName() != null
					&& this.getPackageName().equals(
							"com.teldezo.millionaire.oo")) {
				item = new MenuItem(
						res.getString(R.string.atp__choose_language),
						R.drawable.app__ic_sm_language, MenuAction.LANGUAGE);
				data.add(item);
			}
			/*
			 * ============================================ bottom section
			 * ============================================
			 */
			data.add(new MenuSeparator(""));
			item = new MenuItem(
					res.getString(R.string.atp__feedback_title),
					R.drawable.app__ic_sm_feedback, MenuAction.FEEDBACK);
			data.add(item);
			item = new MenuItem(
					res.getString(R.string.atp__update_title),
					R.drawable.app__ic_sm_google_play, MenuAction.UPDATE);
			data.add(item);

			/*
			 * ============================================ bottom section
			 * ============================================
			 */
			data.add(new MenuSeparator(""));
			item = new MenuItem(res.getString(R.string.app__home_logout),
					R.drawable.app__ic_logout, MenuAction.LOGOUT);
			data.add(item);
		} catch (Exception ex) {
			Logger.error(logTag, "getMenuData", ex);
		}
		return data;
	}

	/**
	 * update the message red dot in the menu.
	 * 
	 * @param unreadCount
	 */
	protected void updateMessageBadge(int unreadCount) {
		boolean hasNew = false;
		// Any positive count turns the dot on. Zero or a negative count turns it off, both on the
		// screen and on the MESSAGE row of the shared adapter.
		if (unreadCount > 0){
			hasNew = true;
		}
		setRedDotVisible(hasNew);
		if (menuAdapter != null){
			menuAdapter.setRedDotVisible(MenuAction.MESSAGE, hasNew);
		}
	}

	/**
	 * Show the me information above the menu items.
	 * 
	 * @param pInfo
	 *            the player information
	 */
	protected void showUserInfo(Player pInfo) {
		try {
			// Does nothing until the menu header exists and a player is given.
			if (pInfo != null && menuHeader != null) {
				ImageView avatar = (ImageView) menuHeader
						.findViewById(R.id.ivMeAvatar);
				ImageLoader.getInstance(getApplicationContext()).displayImage(
						pInfo.avatar, avatar, true);

				ImageView ivSocialIcon = (ImageView) menuHeader
						.findViewById(R.id.app__menu_social);
				if (pInfo != null && pInfo.id != null) {
					int socialIconRes = 0;
					// Only the first character is checked here, unlike the "f-"/"g-" check in
					// logout. An id starting with "g" gets the Google icon, and every other id
					// gets the Facebook icon.
					if (pInfo.id.startsWith("f")) {
						socialIconRes = R.drawable.app__ic_facebook;
					} else if (pInfo.id.startsWith("g")) {
						socialIconRes = R.drawable.app__ic_google;
					} else {
						socialIconRes = R.drawable.app__ic_facebook;
					}
					ivSocialIcon.setBackgroundResource(socialIconRes);
				}
				/*
				 * update the level progress.
				 */
				TextView tvPlayerName = (TextView) menuHeader
						.findViewById(R.id.qiz_nav_tv_user_display_name);
				tvPlayerName.setText(pInfo.name);

				// The level goes through LevelFormatter before display. The name is shown
				// unchanged.
				String tExp = LevelFormatter.formatLevel(pInfo.level);
				TextView tvUserLevel = (TextView) menuHeader
						.findViewById(R.id.qiz_nav_tv_user_level);
				tvUserLevel.setText(tExp);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setScreenActive(boolean screenActive) {
		this.screenActive = screenActive;
	}

	public void showLoadingRes(boolean cancelable, int resId) {
		try {
			showLoading(cancelable, getString(resId));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showLoading(boolean cancelable, String message) {
		try {
			if (loadingDialog == null) {
				// The message reaches the dialog only when it is first created. Later calls reuse
				// the cached instance and change only its cancelability.
				loadingDialog = new ProgressDialog(this, message);
			}
			loadingDialog.setCancelable(cancelable);
			loadingDialog.show();
		} catch (Exception ex) {
			Logger.error(logTag, "showDialogLoading", ex);
		}
	}

	@Override
	protected void onHomeClicked() {
		// Marks this as in-app navigation, so the following onPause keeps the music playing.
		this.screenActive = false;
		super.onHomeClicked();
	}

	protected void updateNotifyCount(int notifyCount) {
		try {
			// A count of zero or less hides the count. A positive count shows it and makes the
			// quick action visible, except on LanguageScreen, where it stays invisible.
			if (notifyCount <= 0) {
				setQuickNotifyCount(notifyCount, false);
			} else {
				setQuickNotifyCount(notifyCount, true);
				if (this instanceof LanguageScreen) {
					setQuickActionVisibility(View.INVISIBLE);
				} else {
					setQuickActionVisibility(View.VISIBLE);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showMainLoading(boolean cancelable) {
		try {
			showLoadingRes(cancelable, R.string.app__main_loading);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onQuickActionClicked() {
		super.onQuickActionClicked();
		try {
			// Returns after super has already run, so a disabled menu only skips opening the
			// notification screen.
			if (menuDisabled)
				return;
			this.screenActive = false;
			Intent mIntent = new Intent(getApplicationContext(),
					NotificationScreen.class);
			startActivity(mIntent);
			// Only an ItemScreen closes itself after opening notifications. Every other screen
			// stays on the back stack.
			if (this instanceof ItemScreen) {
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showNonCancelableLoading(int resid) {
		try {
			showLoading(false, getString(resid));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void startBackgroundMusic() {
		try {
			this.soundManager.playBackgroundMusic();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void refreshNotifyCount() {
		try {
			// Returns early while a query is running, so repeated onResume calls never stack up
			// queries.
			if (notifyTask != null
					&& notifyTask.getStatus() == AsyncTask.Status.RUNNING) {
				return;
			}
			notifyTask = new AsyncTask<Void, Void, Void>() {
				private int notifyCount = 0;

				@Override
				protected Void doInBackground(Void... params) {
					try {
						ArrayList<Challenge> notifies = PlayerNotifyRepository
								.getInstance().getPlayerNotify(0);
						if (notifies != null
								&& notifies.size() != 0) {
							notifyCount = notifies.size();
						}
					} catch (Exception ex) {
						Logger.error(logTag, "doInBackground", ex);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					try {
						// onPause cancels a running task, so a count is never applied once the
						// screen is paused.
						if (isCancelled()) {
							return;
						}
						updateNotifyCount(notifyCount);
						Logger.debug(logTag, "Notify num = " + notifyCount);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			notifyTask.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void hideLoading() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception ex) {
			Logger.error(logTag, "hideDialogLoading", ex);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The same fade pair as in onCreate, so screens fade both in and out.
		overridePendingTransition(R.anim.app__fade_in,
				R.anim.app__fade_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Login results are forwarded to the Facebook callback manager only when one has been
			// set.
			if (facebookCallbacks != null) {
				facebookCallbacks.onActivityResult(requestCode, resultCode,
						data);
			}
		} catch (Exception er) {
			Logger.error(logTag, "onActivityResult", er);
		}
	}

	@Override
	public void onBackPressed() {
		// Going back is treated as in-app navigation: the music keeps playing, and no resume is
		// requested.
		this.screenActive = false;
		this.resumeNeeded = false;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			// Every click handled by this base also plays the touch sound.
			this.soundManager.playTouchSound();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		/**
		 * Enables the screen on.
		 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Uses the same fade pair as finish, so entering and leaving screens look alike.
		overridePendingTransition(R.anim.app__fade_in,
				R.anim.app__fade_out);

		try {
			/**
			 * Hide home icon on each screen.
			 */
			hideHomeIcon();
			/**
			 * Set sliding menu settings.
			 */
			setBehindContentView(R.layout.app__base_sliding_menu);
			
			slidingMenu = getSlidingMenu();
			slidingMenu
					.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// The handler and task must exist before setupMenu registers the click listener,
			// because both click paths post this task.
			this.handler = new Handler();
			this.requestScreenTask = new Runnable() {
				public void run() {
					try {
						openRequestScreen();
					} catch (Exception ex) {
						Logger.error(logTag, "onCreate", ex);
					}
				}
			};
			/*
			 * init ui components.
			 */
			setupBadge();
			// The badge is set up before the menu, and the sound manager is fetched after it. A
			// click is needed before either one is used, so this order is safe during creation.
			setupMenu();
			/*
			 * init sound manager.
			 */
			this.soundManager = GameSounds.getInstance(this);

		} catch (Exception ex) {
			Logger.error(logTag, "onCreate", ex);
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// The guard flips on every click. A second click while a navigation is pending sets it
			// back to false and is ignored. openRequestScreen clears it after dispatching.
			itemClickGuard = !itemClickGuard;
			if (!itemClickGuard)
				return;
			// Position 0 is the header view added in setupMenu. It opens the player's own profile,
			// passing the session player as JSON under the "INFO" extra.
			if (position == 0) {
				this.pendingIntent = new Intent(this, ProfileScreen.class);
				this.pendingIntent.putExtra("INFO",
						SessionHolder.player.toJson().toString());
				slidingMenu.toggle();
				handler.postDelayed(requestScreenTask, 400L);
			} else {
				Object o = parent.getItemAtPosition(position);
				// Separators and any other non-item rows are ignored. The clicked action is marked
				// as selected in the shared adapter.
				if (o != null && o instanceof MenuItem) {
					navigateTo((MenuItem) o);
					if (menuAdapter != null) {
						menuAdapter.setSelectedKey(((MenuItem) o).action);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// A flag that is still true means no in-app navigation started, so the user is leaving
			// the app. The music pauses, and resumeNeeded records that it should come back.
			if (this.screenActive) {
				this.soundManager.pauseBackgroundMusic();
				/**
				 * enable resume mode
				 */
				this.resumeNeeded = true;
			}
			if (notifyTask != null
					&& notifyTask.getStatus() == AsyncTask.Status.RUNNING) {
				notifyTask.cancel(true);
			}
		} catch (Exception ex) {
			Logger.error(logTag, "onPause", ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The notification count refreshes on every resume, because onPause cancels any query
			// still running.
			refreshNotifyCount();
			startBackgroundMusic();
			// Set after startBackgroundMusic so each visible screen starts out treating a pause as leaving
			// the app.
			this.screenActive = true;
		} catch (Exception ex) {
			Logger.error(logTag, "onResume", ex);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Drops a pending delayed navigation, so no screen is started from a stopped activity.
			if (handler != null && requestScreenTask != null) {
				handler.removeCallbacks(requestScreenTask);
			}
		} catch (Exception ex) {
			Logger.error(logTag, "onStop", ex);
		}
	}
}
