package com.meta.gui.widget;

import android.content.Context;
import android.view.View;

import com.meta.gui.action.ActionItem;

/**
 * The notification bell. It has no popup items, so a tap goes to the activity's
 * onQuickActionClicked (BaseScreen opens the notifications there); the count shows through
 * setQuickNotifyCount.
 */
public class QuickActionBadge extends ActionItem {

    public QuickActionBadge(Context context) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void show(View anchor) {
    }
}
