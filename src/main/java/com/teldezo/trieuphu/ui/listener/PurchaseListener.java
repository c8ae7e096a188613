/*
 * An interface with no methods, so implementing it requires nothing.
 */
package com.teldezo.trieuphu.ui.listener;

public interface PurchaseListener {
}
