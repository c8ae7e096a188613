/*
 * Adds a sliding side menu to the fragment activity base, with a SlidingActivityHelper receiving
 * lifecycle and key calls and holding the views behind and above the content. Lookups fall back to
 * the helper's views, setDrawerVisible both shows the drawer marker and enables toggling from the
 * home button, and the menu key always toggles the menu.
 */
package com.meta.gui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.meta.gui.ResourceIds.ViewIds;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityHelper;

public class MetaSlidingFragmentActivity extends MetaFragmentActivity {

	private SlidingActivityHelper slidingHelper = null;
	private View drawerView = null;
	private boolean drawerEnabled = false;
	private View drawerRedDot = null;

	/**
	 * The cast to T is unchecked, so asking for the wrong view type fails with ClassCastException
	 * where the result is used.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		View v = super.findViewById(id);
		if (v != null)
			return (T) v;
		return (T) slidingHelper.findViewById(id);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == ViewIds.meta_activity_base_home && drawerEnabled) {
			slidingHelper.toggle();
		}
	}

	/**
	 * The flag read by onClick and the drawer marker's visibility always change together.
	 */
	public void setDrawerVisible(boolean enabled) {
		drawerEnabled = enabled;
		drawerView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	public void setRedDotVisible(boolean visible) {
		if (drawerRedDot != null) {
			drawerRedDot.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingHelper = new SlidingActivityHelper(this);
		slidingHelper.onCreate(savedInstanceState);
		drawerView = findViewById(ViewIds.meta_activity_base_home_drawer);
		drawerRedDot = findViewById(ViewIds.meta_activity_base_home_drawer_imageview_red_dot);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			slidingHelper.toggle();
			return true;
		}
		if (slidingHelper.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		slidingHelper.onPostCreate(savedInstanceState);
	}

	/**
	 * Inflates the layout twice: one copy goes into the base content area and a separate copy is
	 * registered with the helper as the above view, filling its parent.
	 */
	@Override
	public void inflateContent(int layoutId) {
		super.inflateContent(layoutId);
		View v = this.getLayoutInflater().inflate(layoutId, null);
		slidingHelper.registerAboveContentView(v, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingHelper.getSlidingMenu();
	}

	/**
	 * Each overload fills in a default and passes on to the helper: a resource is inflated with no
	 * parent, and a view gets fill-parent width and height.
	 */
	public void setBehindContentView(int res) {
		setBehindContentView(getLayoutInflater().inflate(res, null));
	}

	public void setBehindContentView(View v) {
		setBehindContentView(v, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	public void setBehindContentView(View v, LayoutParams params) {
		slidingHelper.setBehindContentView(v, params);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		slidingHelper.onSaveInstanceState(outState);
	}
}
