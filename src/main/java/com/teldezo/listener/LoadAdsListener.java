/*
 * Two callbacks: one for success, one carrying an error code and message.
 */
package com.teldezo.listener;

public interface LoadAdsListener {

    void onSuccess();

    void onError(int code, String message);
}
