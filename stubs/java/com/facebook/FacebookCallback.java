// Stand-in for the Facebook Android SDK (FacebookCallback), for running the app here.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
