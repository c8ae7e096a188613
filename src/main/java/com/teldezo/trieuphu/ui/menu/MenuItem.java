/*
 * A non-section menu row holding a title, an icon resource, an action and a red-dot flag.
 */
package com.teldezo.trieuphu.ui.menu;

public class MenuItem extends MenuEntry {

    private final String title;
    public final int iconRes;
    public final MenuAction action;
    /**
     * The only mutable field; it starts hidden.
     */
    public boolean redDotVisible = false;

    public MenuItem(String title, int iconRes, MenuAction action) {
        this.title = title;
        this.iconRes = iconRes;
        this.action = action;
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
