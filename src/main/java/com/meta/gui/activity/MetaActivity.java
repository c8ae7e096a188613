/*
 * Provides a base screen with a title bar holding a home button, up to three action buttons and a
 * content area, all taken from one shared layout. onCreate installs that layout, caches the bar's
 * views and registers this activity as their click listener. onClick then routes each click by
 * view id to an overridable hook. Each action hook opens its ActionItem, anchored at its button,
 * only when that item exists and holds at least one entry, and configuration changes are passed on
 * to every ActionItem that is set.
 */
package com.meta.gui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.Color;

import com.meta.gui.ResourceIds.LayoutIds;
import com.meta.gui.ResourceIds.ViewIds;
import com.meta.gui.action.ActionItem;

public class MetaActivity extends Activity implements View.OnClickListener {

	private View homeView = null;
	private View homeBackView = null;
	/**
	 * When true, a click on the home view closes the activity; otherwise the home click does
	 * nothing here.
	 */
	private boolean finishOnHome = false;
	private ImageView homeIcon = null;

	private View quickActionView = null;
	private ImageView quickActionIcon = null;
	private TextView quickActionNotify = null;
	private ActionItem quickAction = null;

	private View secondActionView = null;
	private ImageView secondActionIcon = null;
	private ActionItem secondAction = null;

	private View thirdActionView = null;
	private ImageView thirdActionIcon = null;
	private ActionItem thirdAction = null;

	private LinearLayout contentLayout = null;

	protected void onHomeClicked() {
		if (finishOnHome) {
			this.finish();
		}
	}

	protected void setHomeIcon(int resId) {
		homeIcon.setImageResource(resId);
	}

	protected void onQuickActionClicked() {
		if (quickAction != null && quickAction.getItemCount() > 0) {
			quickAction.show(findViewById(ViewIds.meta_activity_base_quick_action));
		}
	}

	protected void onSecondActionClicked() {
		if (secondAction != null && secondAction.getItemCount() > 0) {
			secondAction.show(findViewById(ViewIds.meta_activity_base_second_action));
		}
	}

	protected void onThirdActionClicked() {
		if (thirdAction != null && thirdAction.getItemCount() > 0) {
			thirdAction.show(findViewById(ViewIds.meta_activity_base_third_action));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the bar's view ids are matched, so a click from any other view that uses this
		// listener is ignored.
		int id = v.getId();
		if (id == ViewIds.meta_activity_base_home) {
			onHomeClicked();
		} else if (id == ViewIds.meta_activity_base_quick_action) {
			onQuickActionClicked();
		} else if (id == ViewIds.meta_activity_base_second_action) {
			onSecondActionClicked();
		} else if (id == ViewIds.meta_activity_base_third_action) {
			onThirdActionClicked();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (quickAction != null) {
			quickAction.onConfigurationChanged();
		}
		if (secondAction != null) {
			secondAction.onConfigurationChanged();
		}
		if (thirdAction != null) {
			thirdAction.onConfigurationChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the theme's window background with a transparent color before the layout is
		// set.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The layout must be set before the lookups below, because findViewById searches the
		// current content view and the results are used without null checks.
		setContentView(LayoutIds.meta__activity_base_content);

		homeView = findViewById(ViewIds.meta_activity_base_home);
		homeView.setOnClickListener(this);
		homeIcon = (ImageView) findViewById(ViewIds.meta_activity_base_home_icon);
		homeBackView = findViewById(ViewIds.meta_activity_base_home_back);

		quickActionView = findViewById(ViewIds.meta_activity_base_quick_action);
		// The quick and second action buttons start hidden, while the third keeps the visibility
		// given in the layout.
		quickActionView.setVisibility(View.GONE);
		quickActionView.setOnClickListener(this);
		quickActionIcon = (ImageView) findViewById(ViewIds.meta__activity_base_quick_action_icon);
		quickActionNotify = (TextView) findViewById(ViewIds.meta__activity_base_quick_action_notify);

		secondActionView = findViewById(ViewIds.meta_activity_base_second_action);
		secondActionView.setVisibility(View.GONE);
		secondActionView.setOnClickListener(this);
		secondActionIcon = (ImageView) findViewById(ViewIds.meta__activity_base_second_action_icon);

		thirdActionView = findViewById(ViewIds.meta_activity_base_third_action);
		thirdActionIcon = (ImageView) findViewById(ViewIds.meta__activity_base_third_action_icon);
		thirdActionView.setOnClickListener(this);

		contentLayout = (LinearLayout) findViewById(ViewIds.meta__activity_base_content);

		// Uses the application's own icon as the default home icon.
		setHomeIcon(getApplicationInfo().icon);

		// Copies the activity's current title into the bar's title view through the overrides
		// below.
		setTitle(this.getTitle());
	}

	/**
	 * Both setTitle overloads write to the title view of the shared layout rather than the window
	 * title, so they depend on onCreate having installed that layout.
	 */
	@Override
	public void setTitle(int resId) {
		((TextView) findViewById(ViewIds.meta_activity_base_title)).setText(this.getString(resId));
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(ViewIds.meta_activity_base_title)).setText(title);
	}
}
