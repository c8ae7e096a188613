/*
 * Declares the positive, negative and default hooks an implementer provides.
 */
package com.meta.gui.callback;

public interface Callbacks {
	void onPositive();
	void onNegative();
	void onDefault();
}
