package com.teldezo.trieuphu.ui.menu;

/**
 * A row of the sliding menu: a section header or an item.
 */
public abstract class MenuEntry {

    public abstract boolean isSection();
}
