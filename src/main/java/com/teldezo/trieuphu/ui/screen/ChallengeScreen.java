package com.teldezo.trieuphu.ui.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.model.UserProfile;
import com.teldezo.trieuphu.storage.AccountManager;
import com.teldezo.trieuphu.ui.fragment.BaseChallengeFragment;
import com.teldezo.trieuphu.ui.fragment.FriendChallengeFragment;
import com.teldezo.trieuphu.ui.fragment.PlayerChallengeFragment;
import com.teldezo.trieuphu.ui.fragment.SimilarChallengeFragment;
import com.teldezo.trieuphu.ui.fragment.WorldChallengeFragment;
import com.teldezo.trieuphu.util.AppUtils;

public class ChallengeScreen extends BaseScreen 
{
	@SuppressWarnings("unused")
	private static final String	TAG = "ChallengeScreen"; 
	
	private Button worldButton = null;
	private Button similarButton = null;
	private Button friendButton = null;
	private Button bookmarkButton = null;
	
	private BaseChallengeFragment worldFragment = null;
	private BaseChallengeFragment similarFragment = null;
	private FriendChallengeFragment friendFragment = null;
	private BaseChallengeFragment bookmarkFragment = null;
	
	private Fragment currentFragment = null;
	
	// PRIVATE METHODS
	
	private void setupMenu()
	{
		// Must run before selectTab: it assigns the four tab buttons and creates the fragments
		// that selectTab reuses rather than recreating.
		worldButton = (Button) findViewById(R.id.app__screen_challenge_world);
		worldButton.setOnClickListener(this);
		
		similarButton = (Button) findViewById(R.id.app__screen_challenge_similar);
		similarButton.setOnClickListener(this);
		
		friendButton = (Button) findViewById(R.id.app__screen_challenge_friend);
		friendButton.setOnClickListener(this);
		
		UserProfile social = AccountManager.getInstance().getSocial();
		// The friend tab is hidden when there is no social profile or its type is "g". A profile
		// with a null type keeps the tab visible.
		if(social == null || (social.type != null && social.type.equals("g"))) {
			friendButton.setVisibility(View.GONE);
		} else {
			friendButton.setVisibility(View.VISIBLE);
		}
		
		bookmarkButton = (Button) findViewById(R.id.app__screen_challenge_bookmark);
		bookmarkButton.setOnClickListener(this);
		
		View randomButton = findViewById(R.id.app__screen_challenge_random);
		randomButton.setOnClickListener(this);
		
		friendFragment = new FriendChallengeFragment();
		similarFragment = new SimilarChallengeFragment();
		worldFragment = new WorldChallengeFragment();
		bookmarkFragment = new PlayerChallengeFragment();
	}
	
	/**
	 * Index 1 shows world, 2 similar and 3 friend. Any other value, including the 4 sent by the
	 * bookmark button, shows the bookmark tab.
	 */
	private void selectTab(int index)
	{
		try {
			if(index == 3) {
				currentFragment = friendFragment;
				
				// In each branch exactly one button is disabled, marking the tab whose fragment
				// fills the frame.
				worldButton.setEnabled(true);
				similarButton.setEnabled(true);
				friendButton.setEnabled(false);
				bookmarkButton.setEnabled(true);
			} else if(index == 2) {
				currentFragment = similarFragment;
				
				worldButton.setEnabled(true);
				similarButton.setEnabled(false);
				friendButton.setEnabled(true);
				bookmarkButton.setEnabled(true);
			} else if(index == 1) {
				currentFragment = worldFragment;
				
				worldButton.setEnabled(false);
				similarButton.setEnabled(true);
				friendButton.setEnabled(true);
				bookmarkButton.setEnabled(true);
			} else {
				currentFragment = bookmarkFragment;
				
				worldButton.setEnabled(true);
				similarButton.setEnabled(true);
				friendButton.setEnabled(true);
				bookmarkButton.setEnabled(false);
			}
			
			// replace() drops whatever fragment was in the frame. An exception here, including one
			// from commit(), is only printed, and the button states set above stay.
			getSupportFragmentManager().beginTransaction().replace(R.id.app__screen_challenge_frame, currentFragment).commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Acts on whichever fragment is currently shown and does nothing before a tab has been
	 * selected.
	 */
	private void challengeRandomOpponent()
	{
		if(currentFragment != null && currentFragment instanceof BaseChallengeFragment) {
			((BaseChallengeFragment) currentFragment).challengeRandomOpponent();
		} else if(currentFragment != null && currentFragment instanceof FriendChallengeFragment) {
			((FriendChallengeFragment) currentFragment).challengeRandomOpponent();
		}
	}
	
	// OVERRIDE METHODS
	
	@Override
    protected void attachBaseContext(Context newBase) {
        // Resources are resolved through the locale-wrapped context from the start.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

	@Override
	public void onClick(View v)
	{ 
		// Base click handling runs first for every view.
		super.onClick(v);  
	    try {
	    	if(v.getId() == R.id.app__screen_challenge_world) {
	    		selectTab(1);
	    	} else if(v.getId() == R.id.app__screen_challenge_similar) {
	    		selectTab(2);
	    	} else if(v.getId() == R.id.app__screen_challenge_friend) {
	    		selectTab(3);
	    	} else if(v.getId() == R.id.app__screen_challenge_bookmark){
	    		selectTab(4);
	    	} else if(v.getId() == R.id.app__screen_challenge_random){
	    		challengeRandomOpponent();
	    	}
		} catch (Exception ex) {
		   ex.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    try {
			inflateContent(R.layout.app__challenge_screen);
			LocaleHelper.setBaseLayoutDirectionLTR(ChallengeScreen.this);
			setTitle(getString(R.string.app__challenge_title));
			setHomeBackVisible(true);
			setupMenu();
			// The screen always opens on the world tab.
			selectTab(1);
			Analytics.getInstance().logEvent("screen_session_challenge");
		} catch (Exception ex) { 
		   ex.printStackTrace(); 
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		try {
			// Drawables are unbound from the root view after super.onDestroy(), then a collection
			// is requested.
			AppUtils.unbindDrawables(findViewById(R.id.app__screen_challenge_root));
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
