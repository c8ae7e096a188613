package com.teldezo.trieuphu.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.cache.MessageRepository;
import com.teldezo.trieuphu.cache.PlayerDeviceManager;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.model.MatchNotify;
import com.teldezo.trieuphu.model.Message;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.model.PlayerRecord;
import com.teldezo.trieuphu.model.TopRank;
import com.teldezo.trieuphu.service.GoogleFirebaseMessagingService;
import com.teldezo.trieuphu.ui.image.ImageLoader;
import com.teldezo.trieuphu.ui.dialog.ConfirmDialog;
import com.teldezo.trieuphu.ui.dialog.NoConnectionDialog;
import com.teldezo.trieuphu.util.AppUtils;
import com.teldezo.trieuphu.util.LevelFormatter;
import com.teldezo.trieuphu.util.Toaster;
import com.google.firebase.iid.FirebaseInstanceId;
import com.meta.gui.callback.Callbacks;

import java.util.ArrayList;

/**
 * Main screen. It shows the player bar, the language switch, the message badge and entry points to
 * challenge and single play.
 */
public class HomeScreen extends BaseScreen 
{
	private static final String TAG = "HomeScreen";
	
	private int unreadCount = 0;
	
	private ConfirmDialog exitDialog = null;
	private NoConnectionDialog noConnectionDialog = null;
	
	private ImageView avatarImage = null;
	private TextView playerNameText = null;
	private TextView degreeText = null;
	private TextView moneyText = null;
	private ImageView flagImage = null;
	
	private View userInfoView = null;
	
	private View languageRoot = null;
	private TextView languageDefaultView = null;
	private TextView languageOtherView = null;
	
	// PRIVATE METHODS
	
	private void loadPlayerInfo()
	{ 
		// doInBackground runs off the UI thread, while onPreExecute and onPostExecute run on it.
		// This reload runs again on retry, on result 999 and on a new intent.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A null result here is what makes onPostExecute show the no-connection dialog
					// instead of the player bar.
					SessionHolder.player = PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true);
					
					PlayerDeviceManager.getInstance().setPlayerDevice(FirebaseInstanceId.getInstance().getToken());
					
					MessageRepository messageRepository = MessageRepository.getInstance();
					unreadCount = 0;
					ArrayList<Message> messages = messageRepository.getPlayerMessage(0);
					
					if(messages != null && messages.size() != 0) {
						for(Message message : messages) {
							// Each message not yet marked read adds one to unreadCount, which the
							// badge shows.
							if(!messageRepository.getPlayerMessageAsRead(message.id)) {
								unreadCount++;
							}
						}
					}
				} catch (Exception ex) {
					Logger.log(TAG, "doInBackground", ex);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					hideLoading();
					if(SessionHolder.player == null) {
						showNoConnectionDialog();
					} else {
						// Fills the player bar from the config just loaded, before the badge is
						// updated.
						updatePlayerBar();
						updateMessageBadge(unreadCount);
						showUserInfo(SessionHolder.player);
					}
				} catch (Exception ex) {
					Logger.log(TAG, "onPostExecute", ex);
				}
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					showLoadingRes(false, R.string.app__main_loading);
					
					// The flag is shown only for this package name with a session and a non-empty
					// flag URL. With an empty URL its visibility is left unchanged.
					if(getPackageName().equals("com.teldezo.millionaire.oo") && SessionHolder.language != null) {
						String imageUrl = SessionHolder.language.flag;
						if(imageUrl != null && imageUrl.length() != 0) {
							ImageLoader.getInstance(HomeScreen.this).displayImage(imageUrl, flagImage); 
							flagImage.setVisibility(View.VISIBLE);
						}
					} else {
						flagImage.setVisibility(View.INVISIBLE);
					}
				} catch (Exception ex) {
					Logger.log(TAG, "onPreExecute", ex);
				}
			}
		}.execute();
	}
	
	private void refreshUnreadCount()
	{
		// Recounts unread messages off the UI thread and then refreshes the badge. Runs on every
		// resume.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					MessageRepository messageRepository = MessageRepository.getInstance();
					unreadCount = 0;
					ArrayList<Message> messages = messageRepository.getPlayerMessage(0);
					if(messages != null && messages.size() != 0) {
						for(Message message : messages) {
							if(!messageRepository.getPlayerMessageAsRead(message.id)) {
								unreadCount++;
							}
						}
					} 
				} catch (Exception ex) {
					Logger.log(TAG, "doInBackground", ex);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					updateMessageBadge(unreadCount);
				} catch (Exception ex) {
					Logger.log(TAG, "onPostExecute", ex);
				}
			}
		}.execute();
	}
	
	private void updatePlayerBar()
	{
		// Fills the player bar from SessionHolder.player. With no config the bar keeps its
		// state, which is hidden after onCreate.
		try { 
			Player player = SessionHolder.player;
			if(player != null)
			{
				userInfoView.setVisibility(View.VISIBLE);
				String level = LevelFormatter.formatLevel(player.level);
				// The money shown is the sum of both scores, e.g. 1500 single + 2500 challenge =
				// 4000 before formatting.
				long money = player.singleScore + player.challengeScore;  
				ImageLoader.getInstance(this).displayImage(player.avatar, avatarImage, true);
				playerNameText.setText(player.name);
				degreeText.setText(level);
				moneyText.setText(AppUtils.formatMoney(this, money));
			}
		} catch (Exception ex) {
			Logger.log(TAG, "updatePlayerBar", ex);
		}
	}
	
	private void startSinglePlay()
	{
		// Starts single play by sending ItemScreen a MatchNotify with matchType 1 and an empty
		// PlayerRecord, as JSON under "GAME_TRANSPORT".
		Analytics.getInstance().logEvent("action_play_single_start");
		
		// Leaving for another screen sets this to false, and exitApp sets it back to true.
		setScreenActive(false);
		
		Player info = SessionHolder.player; 
		
		PlayerRecord record =  new PlayerRecord();
		
		TopRank myRank = new TopRank();
		myRank.info = info; 
		myRank.round = record;
		
		MatchNotify notify = new MatchNotify(); 
		notify.roundMe = myRank;
		notify.matchType = 1;
		
		Intent singlePlayIntent = new Intent(HomeScreen.this, ItemScreen.class);
		singlePlayIntent.putExtra("GAME_TRANSPORT", notify.toJson().toString());
		startActivity(singlePlayIntent);
	}
	
	private void openChallengeScreen()
	{ 
		// Opens the challenge screen after logging the start event.
		Analytics.getInstance().logEvent("action_play_challenge_start");
		
		setScreenActive(false);  
		Intent challengeIntent = new Intent(HomeScreen.this, ChallengeScreen.class);
		startActivity(challengeIntent);
	}
	
	private void showNoConnectionDialog()
	{
		try {
			NoConnectionDialog.NoConnectionListener listener = new NoConnectionDialog.NoConnectionListener() {
				
				@Override
				public void onRetry() {  
					noConnectionDialog.dismiss();
					loadPlayerInfo();
				}
				
				@Override
				public void onExit() {
					noConnectionDialog.dismiss();
					finish();
				}
			}; 
			// The dialog is created once and reused. The listener is set again on every show.
			if(noConnectionDialog == null) {
				noConnectionDialog = new NoConnectionDialog(this);
			}
			// Not cancelable, so the user must pick retry, which reruns loadPlayerInfo, or exit, which
			// finishes the screen.
			noConnectionDialog.setCancelable(false);
			noConnectionDialog.setListener(listener);
			noConnectionDialog.show();
		} catch (Exception ex) {
			Logger.log(TAG, "showNoConnectionDialog", ex);
		}
	}
	
	private void showExitDialog()
	{
		// Built once. Later calls toggle it between shown and dismissed.
		if(exitDialog == null) {
			Callbacks listener = new Callbacks() {
				
				// onPositive leads to exitApp. onNegative and onDefault only dismiss the dialog.
				@Override
				public void onPositive() {
					try {
						if(exitDialog != null){
							exitDialog.dismiss();
						}
						exitApp();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				@Override
				public void onNegative() { 
					try {
						if(exitDialog != null){
							exitDialog.dismiss();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				@Override
				public void onDefault() {
					try {
						if(exitDialog != null){
							exitDialog.dismiss();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			
		    exitDialog = new ConfirmDialog(
		    		this, 
		    		getString(R.string.app__confirm_dialog_exit_app_message), 
		    		2
		    );
			
		    exitDialog.setCancelable(true);
			exitDialog.setListener(listener);
		} 

		if(exitDialog.isShowing()) {
			exitDialog.dismiss();
		} else {
			exitDialog.show();
		}
	}
	
	private void exitApp(){ 
		// Marks the screen active, releases the controller and cancels the notification, all
		// before finish().
		setScreenActive(true);
		soundManager.releasePlayers();
		GoogleFirebaseMessagingService.cancelNotification();
		finish(); 
	}
	
	// OVERRIDE METHODS
	
	@Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity returning result 999 triggers a reload, whatever the request code.
		if(resultCode == 999) {
			try {
				loadPlayerInfo();
			} catch (Exception ex) {
				Logger.log(TAG, "onActivityResult", ex);
			}
		}
	}

    @Override
    public void onBackPressed(){
    	try {
    		showExitDialog();
    	} catch (Exception ex) {
    		Logger.log(TAG, "onBackPressed", ex);
    	}
    }
	
	@Override
	public void onClick(View v)
	{  
		super.onClick(v);
	    try {
	    	if(v.getId() == R.id.app__home_language_default){
	    		LocaleHelper.setEnglishLanguage(HomeScreen.this);
	    	} else if (v.getId() == R.id.app__home_language_other){
	    		LocaleHelper.setNativeLanguage(HomeScreen.this);
	    	} else if (v.getId() == R.id.app__screen_home_challenge){
		    	openChallengeScreen();
			} else if (v.getId() == R.id.app__screen_home_single){
				startSinglePlay(); 
			} else if (v.getId() == R.id.app__screen_home_info){  
				Intent profileIntent = new Intent(this, ProfileScreen.class);
				// A null player throws here. The catch logs it and no profile screen opens.
				profileIntent.putExtra("INFO", SessionHolder.player.toJson().toString());
				startActivity(profileIntent);
			} else if(v.getId() == R.id.app__screen_home_flag) { 
				startActivityForResult(new Intent(this, LanguageScreen.class), 100);
			}
		} catch (Exception ex) {
		   Logger.log(TAG, "onClick", ex);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
	    try { 
	    	setDrawerVisible(true);
			inflateContent(R.layout.app__home_screen); 
			LocaleHelper.setBaseLayoutDirectionLTR(HomeScreen.this);
			setTitle(getString(R.string.app__name));
			
			View challengeButton = findViewById(R.id.app__screen_home_challenge);
			challengeButton.setOnClickListener(this);
			
			View singleButton = findViewById(R.id.app__screen_home_single);
			singleButton.setOnClickListener(this);
	        
	        languageRoot = findViewById(R.id.app__home_language_root);
	        languageDefaultView = (TextView) findViewById(R.id.app__home_language_default);
	        languageOtherView = (TextView) findViewById(R.id.app__home_language_other);
	        
	        // Needs at least three entries: 0 and 2 are the labels, and 1 is compared with the
	        // chosen language. Fewer entries end onCreate in the catch and skip the setup below.
	        String[] languageInfo = LocaleHelper.languageInfo;
	        if(languageInfo == null || languageInfo.length == 0) {
	        	languageRoot.setVisibility(View.INVISIBLE);
	        } else {
	        	languageDefaultView.setText(languageInfo[0]);
	        	languageDefaultView.setOnClickListener(this);
	        	languageOtherView.setText(languageInfo[2]);
	        	languageOtherView.setOnClickListener(this);
		        
		        String language = LocaleHelper.getChooseLanguage(this);
		        // With no saved choice the default entry counts as chosen.
		        if(language == null) {
		        	language = languageInfo[1];
		        }
		        
		        // The disabled label marks the active language.
		        if(language.equals(languageInfo[1])) {
		        	languageDefaultView.setEnabled(false);
		        	languageOtherView.setEnabled(true);
		        } else { 
		        	languageDefaultView.setEnabled(true);
		        	languageOtherView.setEnabled(false);
		        } 
		        languageRoot.setVisibility(View.VISIBLE); 
	        }
	        
			userInfoView = findViewById(R.id.app__screen_home_info); 
			userInfoView.setOnClickListener(this);
			// Hidden until updatePlayerBar() has a config to show.
			userInfoView.setVisibility(View.INVISIBLE);
			
			avatarImage = (ImageView) findViewById(R.id.atp__activity_home_layout_user_info_iv_user_avatar);
			playerNameText = (TextView) findViewById(R.id.atp__activity_home_layout_user_info_tv_user_name);
			degreeText = (TextView) findViewById(R.id.atp__activity_home_layout_user_info_tv_degree);
			moneyText = (TextView) findViewById(R.id.atp__activity_home_layout_user_info_tv_money);
			
			flagImage = (ImageView) findViewById(R.id.app__screen_home_flag);
			flagImage.setOnClickListener(this);
			
			// Without a session LanguageScreen runs first, and loadPlayerInfo follows when it returns
			// 999.
			if(SessionHolder.language == null) {
				startActivityForResult(new Intent(this, LanguageScreen.class), 100);
			} else {
				loadPlayerInfo();
			}
			
			Analytics.getInstance().logEvent("screen_session_home");
		} catch (Exception ex) { 
			Logger.log(TAG, "onCreate", ex);
		}
	} 
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		try {
			AppUtils.unbindDrawables(findViewById(R.id.app__screen_home_root));	
		} catch (Exception ex) {
			Logger.log(TAG, "onDestroy", ex);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			if(SessionHolder.language == null) {
				startActivityForResult(new Intent(this, LanguageScreen.class), 100);
			} else {
				loadPlayerInfo();
			}
		} catch (Exception ex) {
			Logger.log(TAG, "onNewIntent", ex);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The player bar and badge are refreshed on every resume, before the connectivity
			// check.
			updatePlayerBar();
			refreshUnreadCount();
			
			if(!AppUtils.isNetworkOnline(this)) {
				Toaster.showOnce(this, R.string.app__main_no_connection);
			}
		} catch (Exception ex) {
			Logger.log(TAG, "onResume", ex);
		}
	}
}
