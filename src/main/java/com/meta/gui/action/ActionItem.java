package com.meta.gui.action;

import android.view.View;

/**
 * An action on a title-bar slot. The activity shows its popup, anchored on the slot, when the
 * action has items; with none, a tap is left to the activity's own click handling.
 */
public abstract class ActionItem {

    public abstract int getItemCount();

    public abstract void show(View anchor);

    public void onConfigurationChanged() {
    }
}
