/*
 * Provides the same title-bar screen as the plain activity base on top of the support
 * FragmentActivity, and adds setters that subclasses use to drive the bar. onCreate installs the
 * shared layout and caches the bar's views, and the setters use those views directly, so none may
 * be called before it. setQuickAction, setQuickNotifyCount and clearQuickAction manage the quick
 * button, its popup and its badge, setSecondActionLife shows a count on the second button, and
 * inflateContent fills the content area. Clicks go through onClick to overridable hooks, and
 * configuration changes reach each ActionItem that is set.
 */
package com.meta.gui.activity;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.graphics.Color;

import com.meta.gui.ResourceIds.LayoutIds;
import com.meta.gui.ResourceIds.ViewIds;
import com.meta.gui.action.ActionItem;

public class MetaFragmentActivity extends FragmentActivity implements View.OnClickListener {
	private View homeView = null;
	private View homeBackView = null;
	private boolean finishOnHome = false;
	private ImageView homeIcon = null;

	private View quickActionView = null;
	private ImageView quickActionIcon = null;
	private TextView quickActionNotify = null;
	private ActionItem quickAction = null;

	private View secondActionView = null;
	private ImageView secondActionIcon = null;
	private TextView secondActionLife = null;
	private ActionItem secondAction = null;

	private View thirdActionView = null;
	private ImageView thirdActionIcon = null;
	private ActionItem thirdAction = null;

	private LinearLayout contentLayout = null;

	/**
	 * Turns the back marker and close-on-home behavior on or off together; INVISIBLE keeps the
	 * marker's space in the layout.
	 */
	public void setHomeBackVisible(boolean visible) {
		this.finishOnHome = visible;
		homeBackView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * A count of zero or less, or display set to false, hides the badge; 1 to 9 show the digit and
	 * 10 or more show N, so 3 gives 3 and 12 gives N.
	 */
	protected final void setQuickNotifyCount(int count, boolean display) {
		if (count <= 0 || !display) {
			quickActionNotify.setVisibility(View.INVISIBLE);
		} else {
			quickActionNotify.setVisibility(View.VISIBLE);
			if (count >= 10) {
				quickActionNotify.setText("N");
			} else {
				quickActionNotify.setText(count + "");
			}
		}
	}

	/**
	 * A null action is ignored and leaves any earlier action in place. Showing the button also
	 * sets the badge to GONE, so call setQuickNotifyCount afterwards to show a count.
	 */
	protected final void setQuickAction(ActionItem action, int resId) {
		if (action != null) {
			quickActionView.setVisibility(View.VISIBLE);
			quickActionNotify.setVisibility(View.GONE);
			quickActionView.setClickable(true);
			quickActionIcon.setImageResource(resId);
			this.quickAction = action;
		}
	}

	protected void onHomeClicked() {
		if (finishOnHome) {
			finish();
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

	public void hideHomeIcon() {
		homeIcon.setVisibility(View.GONE);
	}

	/**
	 * Changes only the icon and the badge; the button itself keeps its own visibility and click
	 * state.
	 */
	protected final void setQuickActionVisibility(int visibility) {
		try {
			quickActionIcon.setVisibility(visibility);
			quickActionNotify.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides and disables the quick button, removes its icon and drops the action, so clicks open
	 * nothing until setQuickAction is called again.
	 */
	protected final void clearQuickAction() {
		quickActionView.setVisibility(View.GONE);
		quickActionView.setClickable(false);
		quickActionIcon.setImageBitmap(null);
		quickAction = null;
	}

	/**
	 * Shows the given count on the second action; a negative count hides it.
	 */
	protected final void setSecondActionLife(int lifeCount) {
		// Does nothing when no life view was found in onCreate; 0 is shown as the text 0, while -1
		// hides the view but keeps its layout space.
		if (secondActionLife != null) {
			if (lifeCount < 0) {
				secondActionLife.setVisibility(View.INVISIBLE);
			} else {
				secondActionLife.setVisibility(View.VISIBLE);
				secondActionLife.setText(String.valueOf(lifeCount));
			}
		}
	}

	/**
	 * Sets the icon and the life count together; the button itself keeps its own visibility.
	 */
	protected final void setSecondActionVisibility(int visibility) {
		try {
			secondActionIcon.setVisibility(visibility);
			secondActionLife.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onThirdActionClicked() {
		if (thirdAction != null && thirdAction.getItemCount() > 0) {
			thirdAction.show(findViewById(ViewIds.meta_activity_base_third_action));
		}
	}

	/**
	 * Adds the layout's views as children of the content area, after any already added there.
	 */
	protected void inflateContent(int layoutId) {
		LayoutInflater.from(this).inflate(layoutId, contentLayout);
	}

	@Override
	public void onClick(View v) {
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
		// Same setup as the plain activity base: the layout first, then the view lookups that the
		// setters rely on.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(LayoutIds.meta__activity_base_content);

		homeView = findViewById(ViewIds.meta_activity_base_home);
		homeView.setOnClickListener(this);
		homeIcon = (ImageView) findViewById(ViewIds.meta_activity_base_home_icon);
		homeBackView = findViewById(ViewIds.meta_activity_base_home_back);

		quickActionView = findViewById(ViewIds.meta_activity_base_quick_action);
		quickActionView.setVisibility(View.GONE);
		quickActionView.setOnClickListener(this);
		quickActionIcon = (ImageView) findViewById(ViewIds.meta__activity_base_quick_action_icon);
		quickActionNotify = (TextView) findViewById(ViewIds.meta__activity_base_quick_action_notify);

		secondActionView = findViewById(ViewIds.meta_activity_base_second_action);
		secondActionView.setVisibility(View.GONE);
		secondActionView.setOnClickListener(this);
		secondActionIcon = (ImageView) findViewById(ViewIds.meta__activity_base_second_action_icon);
		// Stays null if the layout lacks this id, which setSecondActionLife checks before use.
		secondActionLife = (TextView) findViewById(ViewIds.meta__activity_base_second_action_life);

		thirdActionView = findViewById(ViewIds.meta_activity_base_third_action);
		thirdActionIcon = (ImageView) findViewById(ViewIds.meta__activity_base_third_action_icon);
		thirdActionView.setOnClickListener(this);

		contentLayout = (LinearLayout) findViewById(ViewIds.meta__activity_base_content);

		setHomeIcon(getApplicationInfo().icon);

		// Copies the activity title into the bar's title view.
		setTitle(this.getTitle());
	}

	@Override
	public void setTitle(int resId) {
		((TextView) findViewById(ViewIds.meta_activity_base_title)).setText(this.getString(resId));
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(ViewIds.meta_activity_base_title)).setText(title);
	}
}
