/*
 * Offers an item together with an option to watch a rewarded ad for it. setItem must be called
 * before show(), because show() reads the stored item to choose the icon and to decide what to
 * display. The get-free offer and the ad button appear only when AdsManager reports a rewarded ad
 * ready; otherwise a preload starts and both stay hidden. Any click dismisses the dialog, and the
 * view-ad click first hands the item to the listener.
 */
package com.teldezo.trieuphu.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.teldezo.trieuphu.MainApplication;
import com.teldezo.trieuphu.res.R;
import com.teldezo.trieuphu.LocaleHelper;
import com.teldezo.trieuphu.ads.AdsManager;
import com.common.log.Logger;
import com.teldezo.trieuphu.model.Item;

public class ItemOobDialog extends BaseDialog {
	
	public interface ItemOobListener {
		void onViewAd(Item item);
	}	// end of : interface ItemOobListener
	
	private Item item = null;
	private ItemOobListener listener = null;
	private View getFreeView = null;
	private ImageView itemImage = null;
	private View adView = null;
	
	public ItemOobDialog(final Context context) {
		super(context);
		try {
			setContentView(R.layout.app__item_oob_dialog);
			LocaleHelper.setBaseLayoutDirectionLTR(this);
			getFreeView = findViewById(R.id.app__item_oob_get_free);
			itemImage = (ImageView) findViewById(R.id.app__item_oob_get_free_item);
			findViewById(R.id.app__item_oob_close).setOnClickListener(this);
			adView = findViewById(R.id.app__item_oob_view_ad);
			adView.setOnClickListener(this);
			resizeToScreenFraction();
		} catch (Exception e) {
			Logger.error(logTag, "MessageDialog", e);
		}
	}	// end of : ItemOobDialog(Context)
	
	/**
	 * A null stored item hides both the offer and the ad button and skips the ad check.
	 */
	private void showItem(final Item item) {
		try {
			if (this.item == null) {
				getFreeView.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);
				return;
			}
			// Only these three tags change the icon; any other tag keeps the image already set.
			if (item.tag != null) {
				if (item.tag.equals("help_50_50")) {
					itemImage.setImageResource(R.drawable.app__ic_help_5050);
				}
				else if (item.tag.equals("help_audience")) {
					itemImage.setImageResource(R.drawable.app__ic_help_audience);
				}
				else if (item.tag.equals("help_expert")) {
					itemImage.setImageResource(R.drawable.app__ic_help_call_expert);
				}
			}
			if (AdsManager.getInstance().isRewardedReady()) {
				getFreeView.setVisibility(View.VISIBLE);
				adView.setVisibility(View.VISIBLE);
				return;
			}
			// Starts loading a rewarded ad on the application context, so a later show() can find
			// one ready. Meanwhile the offer stays hidden.
			AdsManager.getInstance().preloadAdsRewarded(MainApplication.appContext);
			getFreeView.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
		}
		catch (Exception e) {
			Logger.error(logTag, "checkBeforeShow", e);
		}
	}	// end of : showItem(Item)
	
	public void setItem(final Item item) {
		this.item = item;
	}	// end of : setItem(Item)
	
	public void setListener(final ItemOobListener listener) {
		this.listener = listener;
	}	// end of : setListener(ItemOobListener)
	
	@Override
	public void onClick(final View view) {
		try {
			int id = view.getId();
			if (id == R.id.app__item_oob_close) {
				// Just dismiss current dialog.
			}
			else if (id == R.id.app__item_oob_view_ad) {
				if (listener != null) {
					listener.onViewAd(this.item);
				}
			}
			dismiss();
		}
		catch(Exception e) {
			Logger.error(logTag, "onClick", e);
		}
	}	// end of : onClick(View)
	
	@Override
	public void show() {
		super.show();
		try {
			showItem(item);
		}
		catch (Exception e) {
			Logger.error(logTag, "setupData", e);
		}
	}	// end of : show()

}	// end of : class ItemOobDialog
