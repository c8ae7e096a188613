/*
 * Adds a sliding side menu to the plain activity base through a SlidingActivityHelper that
 * receives the activity's create, post-create, save and key-up calls. View lookups fall back to
 * the helper when the activity's own content lacks the id, a home click toggles the menu while the
 * drawer flag is on, and the menu key always toggles it.
 */
package com.meta.gui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.meta.gui.ResourceIds.ViewIds;
import com.slidingmenu.lib.app.SlidingActivityHelper;

public class MetaSlidingActivity extends MetaActivity {

	private SlidingActivityHelper slidingHelper = null;
	private View drawerView = null;
	private boolean drawerEnabled = false;
	private View drawerRedDot = null;

	/**
	 * Searches the activity content first and asks the helper only when that returns null.
	 */
	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v != null)
			return v;
		return slidingHelper.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == ViewIds.meta_activity_base_home && drawerEnabled) {
			slidingHelper.toggle();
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
		// The menu key toggles the menu and is consumed before the helper or the base class sees
		// it.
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		slidingHelper.onSaveInstanceState(outState);
	}
}
