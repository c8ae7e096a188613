package com.teldezo.http;

import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The ad SDK's HTTP client: GET sends the params as a query string, POST as a form body.
 */
public final class HttpClient {

    private static HttpClient instance = null;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .build();

    private HttpClient() {

    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * With the system property server.url set (for example http://127.0.0.1:43210), returns the
     * url with its scheme, host and port replaced by that base, keeping path and query; otherwise
     * the url unchanged.
     */
    public static String rebase(String url) {
        String base = System.getProperty("server.url");
        if (base == null || base.length() == 0 || url == null) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return pathStart < 0 ? base : base + url.substring(pathStart);
    }

    /**
     * Returns the reply body on HTTP 2xx, otherwise null. Network failures throw.
     */
    public String execute(String url, Bundle params, HttpMethod method) throws IOException {
        Request.Builder builder = new Request.Builder();
        if (method == HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    form.add(key, String.valueOf(params.get(key)));
                }
            }
            builder.url(rebase(url)).post(form.build());
        } else {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(rebase(url)).newBuilder();
            if (params != null) {
                for (String key : params.keySet()) {
                    urlBuilder.addQueryParameter(key, String.valueOf(params.get(key)));
                }
            }
            builder.url(urlBuilder.build());
        }

        Response response = client.newCall(builder.build()).execute();
        try {
            return response.isSuccessful() ? response.body().string() : null;
        } finally {
            response.close();
        }
    }
}
