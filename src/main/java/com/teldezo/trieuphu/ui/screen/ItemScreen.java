/*
 * Lets the player reserve help items (50/50, audience, expert) before a match, then starts
 * MatchLoadingScreen with those choices. Each onResume reloads the player in the background into
 * SessionHolder and shows the stock of each help. A toggle moves one unit from stock to a
 * per-match count, capped at one. When a toggled help has no stock, an item dialog offers a
 * rewarded ad; a reward earned before the ad closes starts a background purchase through
 * GameItemManager, followed by another player reload. bindViews in onCreate must run before
 * loadHelpCounts, which reads the bound views.
 */
package com.teldezo.trieuphu.ui.screen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.common.log.Logger;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.SessionHolder;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.analytics.Analytics;
import com.teldezo.trieuphu.ads.AdsListener;
import com.teldezo.trieuphu.ads.AdsManager;
import com.teldezo.trieuphu.cache.PlayerInfoRepository;
import com.teldezo.trieuphu.gamedata.GameItemManager;
import com.teldezo.trieuphu.model.Item;
import com.teldezo.trieuphu.model.Player;
import com.teldezo.trieuphu.ui.dialog.ItemOobDialog;
import com.teldezo.trieuphu.util.AppUtils;
import com.teldezo.trieuphu.util.DisplayUtils;

public class ItemScreen extends BaseScreen implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "ItemScreen";
	/**
	 * Bundle from the launching intent, read in loadHelpCounts; startMatch adds the three counts
	 * to it and forwards it to the match screen.
	 */
	private Bundle extras = null;
	
	/**
	 * Units of 50/50 reserved for the match, only ever 0 or 1; the audience and expert fields
	 * below follow the same pattern.
	 */
	private int fiftyFiftyCount = 0;
	/**
	 * Stock left after the reservation, and the number shown in fiftyFiftyAvailableView.
	 */
	private int fiftyFiftyAvailable = 0;
	private TextView fiftyFiftyAvailableView = null;
	/**
	 * Kept in sp so it can go straight to TextView.setTextSize(float), which takes sp, while
	 * getTextSize returns pixels.
	 */
	private float fiftyFiftyTextSize = 0;
	private ToggleButton fiftyFiftyToggle = null;
	
	private int audienceCount = 0;
	private int audienceAvailable = 0;
	private TextView audienceAvailableView = null;
	private float audienceTextSize = 0;
	private ToggleButton audienceToggle = null;
	
	private int expertCount = 0;
	private int expertAvailable = 0;
	private TextView expertAvailableView = null;
	private float expertTextSize = 0;
	private ToggleButton expertToggle = null;
	
	private AdsManager adManager = null;
	/**
	 * Set by onRewarded and read in onClosed, so a purchase happens only when the reward callback
	 * fired before the ad closed.
	 */
	private boolean rewardEarned = false;
	
	/**
	 * Created on first need and reused; only its item and listener change per call.
	 */
	private ItemOobDialog oobDialog = null;
	
	/**
	 * Wraps the base context through LocaleHelper before the activity attaches it, so every
	 * resource lookup on this screen goes through the wrapped context.
	 */
	protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }
	
	/**
	 * Reads the text sizes and intent extras on the UI thread, reloads the player on a worker into
	 * SessionHolder.player and the three stock fields, then shows the counts and reveals the three
	 * count views. If the reload throws, the stock fields keep their previous values and the post
	 * step still runs.
	 */
	private void loadHelpCounts() {
		try {
			adManager = AdsManager.getInstance();
			
			fiftyFiftyTextSize = DisplayUtils.convertPxToSp(this, fiftyFiftyAvailableView.getTextSize());
			audienceTextSize = DisplayUtils.convertPxToSp(this, audienceAvailableView.getTextSize());
			expertTextSize = DisplayUtils.convertPxToSp(this, expertAvailableView.getTextSize());
			extras = getIntent().getExtras();
			
			// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker,
			// so all view access stays out of doInBackground.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					try {
						showMainLoading(true);
					} catch (Exception e) {
						Logger.error(TAG, "onPreExecute", e);
					}
				}

				protected Void doInBackground(Void[] params) {
					try {
						SessionHolder.player = PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true);

						fiftyFiftyAvailable = SessionHolder.player.help5050;
						audienceAvailable = SessionHolder.player.helpAudience;
						expertAvailable = SessionHolder.player.helpExpert;
					} catch (Exception e) {
						Logger.error(TAG, "onResume", e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					try {
						hideLoading();

						// A checked toggle has already reserved one item, so the count is taken
						// and shown as one fewer than the reloaded stock. For example, 3 in stock
						// with the toggle on shows 2.
						if (!fiftyFiftyToggle.isChecked()) {
							displayCountWithAnim(fiftyFiftyAvailableView, fiftyFiftyAvailable, fiftyFiftyTextSize);
						} else {
							displayCountWithAnim(fiftyFiftyAvailableView, --fiftyFiftyAvailable, fiftyFiftyTextSize);
						}
						if (!audienceToggle.isChecked()) {
							displayCountWithAnim(audienceAvailableView, audienceAvailable, audienceTextSize);
						} else {
							displayCountWithAnim(audienceAvailableView, --audienceAvailable, audienceTextSize);
						}
						if (!expertToggle.isChecked()) {
							displayCountWithAnim(expertAvailableView, expertAvailable, expertTextSize);
						} else {
							displayCountWithAnim(expertAvailableView, --expertAvailable, expertTextSize);
						}

						findViewById(R.id.app__item_help_50_50_available_root).setVisibility(View.VISIBLE);
						findViewById(R.id.app__item_help_audience_available_root).setVisibility(View.VISIBLE);
						findViewById(R.id.app__item_help_expert_available_root).setVisibility(View.VISIBLE);
					} catch (Exception e) {
						Logger.error(TAG, "onResume", e);
                    }
				}
			}.execute();
		} catch (Exception e) {
			Logger.error(TAG, "initData", e);
		}
    }
	
	/**
	 * Opens the store at a tab index; onClick passes 1, 2 or 3 from the 50/50, audience and expert
	 * count views.
	 */
	private void openStoreTab(int index) {
		try {
			Intent intent = new Intent(this, StoreScreen.class);
			intent.putExtra("TAB_INDEX", index);
			startActivity(intent);
		} catch (Exception e) {
			Logger.error(TAG, "", e);
        }
	}
	
	/**
	 * Registers a listener and shows the ad when one is ready; otherwise it clears listeners,
	 * starts a preload and tells the user no ad is available. Resetting rewardEarned first keeps a
	 * reward from an earlier ad from counting for this one.
	 */
	private void showRewardedAd(final Item item) {
		try {
			rewardEarned = false;
			
			if (adManager.isRewardedReady()) {
				adManager.addRewardedListener(new AdsListener() {
					@Override
					public void onClosed() {
						super.onClosed();
						try {
							if (rewardEarned) {
								buyByRewarded(item, true);
							}
							
							rewardEarned = false;
							
							// Listeners are cleared after every ad. Otherwise each call to
							// showRewardedAd would add another listener, and later ads would buy more
							// than once.
							adManager.clearRewardedListeners();
							// Preload ads for later.
							adManager.preloadAdsRewarded(MainApplication.appContext);
						} catch (Exception e) {
							Logger.error(TAG, "onClosed", e);
						}
					}
					
					@Override
					public void onRewarded() {
						try {
							rewardEarned = true;
						} catch (Exception e) {
							Logger.error(TAG, "onRewarded", e);
						}
					}
				});
				
				adManager.showRewarded();
			} else {
				adManager.clearRewardedListeners();
				// Preload ads for later.
				adManager.preloadAdsRewarded(MainApplication.appContext);
				
				// Show error message
				Toast.makeText(this, getString(R.string.app__store_ad_unavailable), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Logger.error(TAG, "displayAdsRewarded", e);
		}
  	}
	
	/**
	 * Buys the item on a worker and shows a success or failure toast. The only caller passes
	 * showProgress true; hideLoading runs either way.
	 */
	private void buyByRewarded(final Item item, final boolean showProgress) {
  		try {
  			new AsyncTask<Void, Void, Boolean>() {
  				@Override
  				protected void onPreExecute() {
  					super.onPreExecute();
  					try {
  						if (showProgress) {
  							showLoadingRes(true, R.string.app__store_do_transaction);
  						}
					} catch (Exception e) {
  						Logger.error(TAG, "onPreExecute", e);
					}
  				}
  				
  				@Override
  				protected Boolean doInBackground(Void[] params) {
  					return buyItem(params);
  				}
  				
  				@Override
  				protected void onPostExecute(Boolean result) {
  					handleResult(result);
  				}
  				
  				protected Boolean buyItem(Void[] params) {
  					boolean res = false;
  					
  					try {
  						// Buy the item for the current player
  						Player currentPlayer = SessionHolder.player;
  						// Buys with the player id held in SessionHolder, so that player must have
  						// been loaded already, normally by loadHelpCounts.
  						res = GameItemManager.getInstance().buyGameItem(currentPlayer.id, item.id);
  						// The player is reloaded only after a successful purchase, and a null
  						// reload keeps the old session player.
  						if (res) {
  							// Reload the current player info
  							Player updatedPlayer = PlayerInfoRepository.getInstance().getCurrentPlayerInfo(true);
  							if (updatedPlayer != null) {
  								SessionHolder.player = updatedPlayer;
  							}
  						}
  					} catch (Exception e) {
  						Logger.error(TAG, "doInBackground", e);
  					}
  					
  					return res;
  				}
  				
  				protected void handleResult(Boolean result) {
  					// handleResult is called from onPostExecute, so this super call stands in for
  					// the one that method would make.
  					super.onPostExecute(result);
  					try {
  						// Hide loading view
  						hideLoading();
  						
  						Toast toast = null;
						// doInBackground returns a boxed primitive boolean, so result is never
						// null here.
						if (result) {
							toast = Toast.makeText(ItemScreen.this, getString(R.string.app__store_success_transaction), Toast.LENGTH_SHORT);
						} else {
							toast = Toast.makeText(ItemScreen.this, getString(R.string.app__store_failed_transaction), Toast.LENGTH_SHORT);
					    }
						
						toast.show();
					} catch (Exception e) {
  						Logger.error(TAG, "onPostExecute", e);
					}
  				}
  			}.execute();
  		} catch (Exception e) {
			Logger.error(TAG, "buyByRewarded", e);
		}
  	}
	
	/**
	 * Looks up an item with findGameItem for a help type id (1, 2 or 3, as onCheckedChanged passes
	 * for 50/50, audience and expert) and shows the shared dialog. The listener is replaced on
	 * each call, so onViewAd acts on the item of the latest call.
	 */
	private void showOobDialog(int itemTypeId) {
		try {
			Item item = GameItemManager.getInstance().findGameItem(itemTypeId, "ads_incentivized", 1);
			if (oobDialog == null) {
				oobDialog = new ItemOobDialog(this);
			}
			oobDialog.setItem(item);
			
			oobDialog.setListener(new ItemOobDialog.ItemOobListener() {
				@Override
				public void onViewAd(Item item) {
					try {
						showRewardedAd(item);
					} catch (Exception e) {
						Logger.error(TAG, "onViewAd", e);
					}
				}
			});
			
			oobDialog.show();
		} catch (Exception e) {
			Logger.error(TAG, "displayOOBDialog", e);
        }
	}
	
	/**
	 * Looks up the count views and toggles and registers this screen as their listener: the count
	 * views and the start and buy buttons go to onClick, the toggles to onCheckedChanged.
	 */
	private void bindViews() {
		try {
			fiftyFiftyAvailableView = (TextView) findViewById(R.id.app__item_help_50_50_available);
			fiftyFiftyAvailableView.setOnClickListener(this);
			
			fiftyFiftyToggle = (ToggleButton) findViewById(R.id.app__item_help_50_50_increase);
			fiftyFiftyToggle.setOnCheckedChangeListener(this);
			
			audienceAvailableView = (TextView) findViewById(R.id.app__item_help_audience_available);
			audienceAvailableView.setOnClickListener(this);
			
			audienceToggle = (ToggleButton) findViewById(R.id.app__item_help_audience_increase);
			audienceToggle.setOnCheckedChangeListener(this);
			
			expertAvailableView = (TextView) findViewById(R.id.app__item_help_expert_available);
			expertAvailableView.setOnClickListener(this);
			
			expertToggle = (ToggleButton) findViewById(R.id.app__item_help_expert_increase);
			expertToggle.setOnCheckedChangeListener(this);
			
			findViewById(R.id.app__item_start).setOnClickListener(this);
			findViewById(R.id.app__item_buy_more).setOnClickListener(this);
		} catch (Exception e) {
			Logger.error(TAG, "initScreen", e);
		}
	}
	
	private void openStore() {
		try {
			startActivity(new Intent(this, StoreScreen.class));
		} catch (Exception e) {
			Logger.error(TAG, "", e);
        }
	}
	
	/**
	 * Each count is 0 or 1. finish removes this screen, so going back from the match does not
	 * return here.
	 */
	private void startMatch() {
		try {
			extras.putInt("ITEM_5050_EXTRAS", fiftyFiftyCount);
			extras.putInt("ITEM_AUDIENCE_EXTRAS", audienceCount);
			extras.putInt("ITEM_EXPERT_EXTRAS", expertCount);
			
			Intent intent = new Intent(this, MatchLoadingScreen.class);
			intent.putExtras(extras);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			// ..ignore
		}
	}
	
	/**
	 * Always sets the number as text. Only when it differs from what is shown does the size grow
	 * from 5 sp below textSize up to textSize over 600 ms, ending at the base size; for example,
	 * textSize 20 animates from 15 to 20.
	 */
	public void displayCountWithAnim(final TextView view, final int number, final float textSize) {
		try {
			if (view.getText().toString().equals(String.valueOf(number))) {
				view.setText(String.valueOf(number));
			} else {
				view.setText(String.valueOf(number));
				
				ValueAnimator anim = ValueAnimator.ofFloat(textSize-5f, textSize);
				anim.setDuration(600);
				anim.setRepeatCount(0);
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    		public void onAnimationUpdate(ValueAnimator animation) {
		    			try {
		    				float size = (Float) animation.getAnimatedValue();
		    				view.setTextSize(size);
		    			} catch (Exception e) {
							Logger.error(TAG, "onAnimationUpdate", e);
	                    }
		    		}
		    	});
	            
	            anim.start();
			}
		} catch (Exception e) {
			Logger.error(TAG, "displayMoneyWithAnim", e);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			if (buttonView.getId() == R.id.app__item_help_50_50_increase) {
			    if (!isChecked) {
			    	// count + 1 > 1 means count is at least 1, so stock comes back only for a unit
			    	// that was reserved.
			    	if (fiftyFiftyCount + 1 > 1) {
			    		fiftyFiftyCount--;
				        fiftyFiftyAvailable++;
				        
				        // The button is already unchecked here, so this setChecked changes nothing
				        // and fires no further callback.
				        buttonView.setChecked(false);
			    	}
			    } else {
			    	if (fiftyFiftyAvailable <= 0) {
			    		// Unchecking here calls this method again with isChecked false before the
			    		// dialog opens.
			    		buttonView.setChecked(false);
			    		// display OOB ads dialog here
			    		showOobDialog(1);
			    	} else if (fiftyFiftyCount + 1 <= 1){
		    			fiftyFiftyCount++;
				        fiftyFiftyAvailable--;
				        
				        buttonView.setChecked(true);
			    	}
			    }
			} else if (buttonView.getId() == R.id.app__item_help_audience_increase) {
			    if (!isChecked) {
			    	if (audienceCount + 1 > 1) {
			    		audienceCount--;
			    		audienceAvailable++;
			    		
			    		buttonView.setChecked(false);
			    	}
			    } else {
			    	if (audienceAvailable <= 0) {
			    		buttonView.setChecked(false);
			    		// display OOB ads dialog here
			    		showOobDialog(2);
			    	} else if ((audienceCount + 1) <= 1){
		    			audienceCount++;
				        audienceAvailable--;
				        
				        buttonView.setChecked(true);
			    	}
			    }
			} else if (buttonView.getId() == R.id.app__item_help_expert_increase) {
			    if (!isChecked) {
			    	if (expertCount + 1 > 1) {
			    		expertCount--;
			    		expertAvailable++;
			    		
			    		buttonView.setChecked(false);
			    	}
			    } else {
			    	if (expertAvailable <= 0) {
			    		buttonView.setChecked(false);
			    		// display OOB ads dialog here
			    		showOobDialog(3);
			    	} else if ((expertCount + 1) <= 1){
		    			expertCount++;
				        expertAvailable--;
				        
				        buttonView.setChecked(true);
			    	}
			    }
			}
			
			// All three counts are redrawn after any toggle; unchanged ones are not animated.
			displayCountWithAnim(fiftyFiftyAvailableView, fiftyFiftyAvailable, fiftyFiftyTextSize);
			displayCountWithAnim(audienceAvailableView, audienceAvailable, audienceTextSize);
			displayCountWithAnim(expertAvailableView, expertAvailable, expertTextSize);
		} catch (Exception e) {
			Logger.error(TAG, "onCheckedChanged", e);
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		try {
			if (view.getId() == R.id.app__item_start) {
				startMatch();
			} else if (view.getId() == R.id.app__item_buy_more) {
				openStore();
			} else if (view.getId() == R.id.app__item_help_50_50_available) {
				openStoreTab(1);
			} else if (view.getId() == R.id.app__item_help_audience_available) {
				openStoreTab(2);
			} else if (view.getId() == R.id.app__item_help_expert_available) {
				openStoreTab(3);
			}
		} catch (Exception e) {
			Logger.error(TAG, "onClick", e);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			inflateContent(R.layout.app__item_screen);
			
			LocaleHelper.setBaseLayoutDirectionLTR(this);
			// Setup top title
			setTitle(getString(R.string.app__item_title));
			
			setHomeBackVisible(true);

	        // Views and listeners must be bound here, before onResume calls loadHelpCounts, which reads
	        // these views.
	        bindViews();
	        
	        // Log screen view
			Analytics.getInstance().logEvent("screen_session_leader");
		} catch (Exception e) {
			Logger.error(TAG, "onCreate", e);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Releases drawables under the root view before requesting garbage collection.
			AppUtils.unbindDrawables(findViewById(R.id.app__item_root));
			System.gc();
		} catch (Exception e) {
			Logger.error(TAG, "onDestroy", e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every resume, so counts are reloaded after returning from the store screen.
			loadHelpCounts();
		} catch (Exception e) {
			Logger.error(TAG, "onResume", e);
		}
	}
}
