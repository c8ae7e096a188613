/*
 * A section-header menu row: isSection returns true and it carries only a title.
 */
package com.teldezo.trieuphu.ui.menu;

public class MenuSeparator extends MenuEntry {

    public final String title;

    public MenuSeparator(String title) {
        this.title = title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
