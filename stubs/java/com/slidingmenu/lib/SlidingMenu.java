// Replacement for jfeinstein10's SlidingMenu (SlidingMenu), written for this app from its
// callers: a FrameLayout that holds the content (the above view) and, drawn over it, the menu
// (the behind view), which leaves the behind offset of the content in sight at the right. It
// shows or hides the menu at once, with no dragging or animation.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View menu = null;
    private int behindOffset = 0;
    private boolean slidingEnabled = true;
    private boolean menuShowing = false;

    public SlidingMenu(Context context) {
        super(context);
    }

    /**
     * The content goes under the menu.
     */
    public void setContent(View content) {
        addView(content, 0);
    }

    public void setMenu(View view, ViewGroup.LayoutParams params) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        menu.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(params);
        menuParams.rightMargin = behindOffset;
        addView(menu, menuParams);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        if (menu != null) {
            ((FrameLayout.LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
            menu.requestLayout();
        }
    }

    /**
     * Nothing slides here, so nothing fades.
     */
    public void setFadeDegree(float degree) {
    }

    /**
     * Nothing is dragged here, so every touch mode acts alike.
     */
    public void setTouchModeAbove(int mode) {
    }

    /**
     * With sliding disabled the menu no longer opens.
     */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        if (!slidingEnabled) {
            return;
        }
        menuShowing = true;
        menu.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        menuShowing = false;
        menu.setVisibility(View.GONE);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }
}
