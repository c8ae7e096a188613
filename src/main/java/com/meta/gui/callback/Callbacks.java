package com.meta.gui.callback;

/**
 * Implementers must provide all three hooks, even if empty.
 */
public interface Callbacks {
	void onShow();
	void onHide();
	void onReset();
}
