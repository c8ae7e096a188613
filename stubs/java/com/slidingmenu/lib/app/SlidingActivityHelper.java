// Replacement for jfeinstein10's SlidingMenu (app.SlidingActivityHelper), written for this app
// from its callers: onCreate makes the SlidingMenu, setBehindContentView puts the menu view in
// it, and onPostCreate moves the activity's content view into it and makes it the activity's
// content.
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

    private static final String KEY_MENU_SHOWING = "SlidingActivityHelper.open";

    private final Activity activity;
    private SlidingMenu slidingMenu = null;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    /**
     * The menu wraps the activity's own content view; the menu's state saved by
     * onSaveInstanceState comes back.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        ViewGroup contentParent = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        slidingMenu.setContent(content);
        contentParent.addView(slidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_SHOWING)) {
            slidingMenu.showMenu();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MENU_SHOWING, slidingMenu.isMenuShowing());
    }

    /**
     * The shown content is the activity's content view (see onPostCreate), so a view registered
     * here is not shown.
     */
    public void registerAboveContentView(View view, LayoutParams params) {
    }

    public void setBehindContentView(View view, LayoutParams params) {
        slidingMenu.setMenu(view, params);
    }

    public View findViewById(int id) {
        return slidingMenu.findViewById(id);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    /**
     * Back closes the open menu.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }
}
