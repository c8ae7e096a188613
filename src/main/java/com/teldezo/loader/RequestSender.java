/*
 * Sends one HTTP request through HttpClient and returns the response body as a string. request
 * delegates to doSync, which calls sendRequest on the caller's own thread and turns any exception
 * into a null result. The call therefore blocks, and the loaders here run it from background
 * tasks.
 */
package com.teldezo.loader;

import android.os.Bundle;

import com.teldezo.Logger;
import com.teldezo.http.HttpClient;
import com.teldezo.http.HttpMethod;

final class RequestSender {

    private static final String TAG = "RequestSender";
    private static RequestSender instance = null;

    private RequestSender() {

    }

    public static RequestSender getInstance() {
        if (instance == null) {
            instance = new RequestSender();
        }
        return instance;
    }

    private String doSync(String url, Bundle param, int method) {
        String jsonResult = null;

        try {
            jsonResult = sendRequest(url, param, method);
        } catch (Exception ex) {
            Logger.logError(TAG, "doSync", ex);
        }

        return jsonResult;
    }

    // method: 2 = GET, 1 = POST; anything else sends nothing
    private String sendRequest(String url, Bundle param, int method) {
        String jsonResult = null;

        try {
            HttpClient httpClient = HttpClient.getInstance();
            HttpMethod selectedMethod = null;
            if (method == 2) {
                selectedMethod = HttpMethod.GET;
            } else if (method == 1) {
                selectedMethod = HttpMethod.POST;
            } else {
                // An unknown method code returns null before HttpClient is used.
                return null;
            }
            // Whatever HttpClient returns, null included, is passed back unchanged.
            jsonResult = httpClient.execute(url, param, selectedMethod);
        } catch (Exception ex) {
            Logger.logError(TAG, "sendRequest", ex);
        }

        return jsonResult;
    }

    public String request(String url, Bundle param, int method) {
        return doSync(url, param, method);
    }

}
