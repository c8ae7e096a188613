/*
 * Sends parameter maps to a server and hands back the response body as text. request passes the
 * URL through HttpClient.rebase into doSync and sendRequest. sendRequest builds a copy of the
 * caller's Bundle with language, platform, app key, version, timestamp and a hash signature, then
 * makes up to two blocking attempts, as a GET query or as a POST form. Each attempt carries a
 * Token header cut from the signature. Errors at every step are logged and turn into a null result
 * rather than an exception.
 */
package com.teldezo.trieuphu.manager;

import android.os.Bundle;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.teldezo.trieuphu.AppLocale;
import com.teldezo.trieuphu.version.AppVersion;
import com.common.crypto.HashUtil;
import com.common.log.Logger;

import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public final class ApiClient {
    private static final String TAG = "ApiClient";
    /**
     * Created lazily by getInstance and then reused; the class keeps no other state.
     */
    private static ApiClient instance;

    /**
     * Works on a copy, so the caller's Bundle is left unchanged, and a null argument starts from
     * an empty Bundle. If any step throws, the partly built copy is returned as it stands.
     */
    private Bundle attachParams(Bundle params) {
        Bundle result = null;
        try {
            result = (params != null) ? new Bundle(params) : new Bundle();

            // A lang supplied by the caller is kept, while platform, appkey, version and timestamp
            // below overwrite any values the caller gave.
            if (result.getString("lang") == null) {
                String language = AppLocale.getLanguage();
                result.putString("lang", language);
            }

            result.putString("platform", "android");
            result.putString("appkey", "YOUR_APP_KEY");
            result.putString("version", AppVersion.getInstance().getAppVersionName());
            // Milliseconds since the epoch, so each call gets a fresh timestamp and therefore a
            // different signature.
            result.putString("timestamp", String.valueOf(System.currentTimeMillis()));

            // Signing must come after every other key is set, because the hash covers the Bundle's
            // keys as they are at this moment; the signature key itself is added only afterwards.
            String signature = sign(result);
            result.putString("signature", signature);
        }
        catch(Exception ex) {
            Logger.error(TAG, "attachParams", ex);
        }
        return result;
    }

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Every Bundle entry becomes a URL query parameter through String.valueOf, so a null value is
     * sent as the text "null". Returns the body of a 2xx reply, or null for any other status or
     * any exception, including a URL that HttpUrl.parse cannot read.
     */
    private String sendOkHttpRequest(String url, Bundle params, String token) {
        String result = null;
        OkHttpClient client;
        Request request;
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            for (String key : params.keySet()) {
                urlBuilder.addQueryParameter(key, String.valueOf(params.get(key)));
            }
            String urlString = urlBuilder.build().toString();

            Request.Builder builder = new Request.Builder().header("Token", token).url(urlString);
            request = builder.build();
            // Logs the base URL only, without the query parameters added above.
            Logger.debug(TAG, url);

            // A new client is built for each call with 5-second connect, write and read limits, so
            // each phase of one attempt waits at most about that long.
            client = new OkHttpClient.Builder()
                    .connectTimeout(5L, TimeUnit.SECONDS)
                    .writeTimeout(5L, TimeUnit.SECONDS)
                    .readTimeout(5L, TimeUnit.SECONDS)
                    .build();

            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                // string() reads the whole body and closes it.
                result = response.body().string();
            } else if (response != null) {
                // Non-2xx replies are closed here so the connection is released; their body is
                // discarded.
                response.close();
            }
        }
        catch(Exception ex) {
            Logger.error(TAG, "sendOKHTTPRequest", ex);
        }

        return result;
    }

    // The token is a random 12-character slice of the signature
    private String getToken(Bundle params) {
        String token = null;
        try {
            String signature = params.getString("signature");
            // With no signature, for example when attachParams failed before signing, no token is
            // made.
            if (signature == null || signature.length() == 0) {
                return token;
            }

            // nextInt(10) gives an index from 0 to 9, so the slice needs a signature of at least
            // 22 characters; for index 7 it takes characters 7 through 18. A shorter signature
            // makes substring throw, which is logged, and the result is null.
            Random random = new Random();
            int index = random.nextInt(10);
            token = signature.substring(index, index + 12);
        }
        catch(Exception ex) {
            Logger.error(TAG, "getToken", ex);
        }
        return token;
    }

    /**
     * Follows the same flow as sendOkHttpRequest, but the entries go into a form-encoded POST body
     * instead of the query string; replies and failures map to a body or null in the same way.
     */
    private String sendPostOkHttpRequest(String url, Bundle params, String token) {
        String result = null;
        OkHttpClient client;
        Request request;
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (String key : params.keySet()) {
                formBuilder.add(key, String.valueOf(params.get(key)));
            }
            FormBody postBody = formBuilder.build();

            Request.Builder builder = new Request.Builder().header("Token", token).url(url).post(postBody);
            request = builder.build();
            // The URL carries no parameters here, so only the target address is logged.
            Logger.debug(TAG, request.url().url().toString());

            client = new OkHttpClient.Builder()
                    .connectTimeout(5L, TimeUnit.SECONDS)
                    .writeTimeout(5L, TimeUnit.SECONDS)
                    .readTimeout(5L, TimeUnit.SECONDS)
                    .build();

            Response response = client.newCall(request).execute();
            if ((response != null) && (response.isSuccessful())) {
                result = response.body().string();
            } else if (response != null) {
                response.close();
            }
        }
        catch(Exception ex) {
            Logger.error(TAG, "sendPostOKHTTPRequest", ex);
        }

        return result;
    }

    /**
     * Blocks the calling thread for the whole exchange, up to two attempts, and turns any
     * exception into a null result.
     */
    private String doSync(String url, Bundle params, int method) {
        String result = null;
        try {
            result = sendRequest(url, params, method);
        }
        catch (Exception ex) {
            Logger.error(TAG, "doSync", ex);
        }
        return result;
    }

    /**
     * Sorts the keys with a TreeSet, joins them as key=value with no separator, then hashes the
     * text. For {version=1.0, lang=en} the input is "lang=enversion=1.0". Returns null for a null
     * Bundle or when hashing throws.
     */
    private String sign(Bundle params) {
        String result = null;
        if (params != null) {
            try {
                // Sorting
                TreeSet<String> keys = new TreeSet<String>(params.keySet());
                StringBuilder builder = new StringBuilder();
                for (String key : keys) {
                    builder.append(key)
                            .append("=")
                            .append(params.get(key));
                }

                result = HashUtil.hash(builder.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    // Method 2 sends a GET request, any other value a POST; empty replies are retried once
    private String sendRequest(String url, Bundle params, int method) {
        Bundle paramsWithMeta = null;
        // Two attempts in total; a null or empty body counts as a failure, and if both fail the
        // loop ends with the last reply, which is null or empty.
        int retry = 2;
        String result = null;
        try {
            // Parameters are signed once before the loop, so both attempts send the same timestamp
            // and signature, while getToken runs for each attempt and may pick a different slice
            // each time.
            paramsWithMeta = attachParams(params);
            while (retry > 0) {
                if (method == 2) {
                    result = sendOkHttpRequest(url, paramsWithMeta, getToken(paramsWithMeta));
                    if ((result == null) || (result.length() == 0)){
                        retry--;
                    } else {
                        break;
                    }
                } else {
                    result = sendPostOkHttpRequest(url, paramsWithMeta, getToken(paramsWithMeta));
                    if ((result == null) || (result.length() == 0)){
                        retry--;
                    } else {
                        break;
                    }
                }
            }
        }
        catch(Exception ex) {
            Logger.error(TAG, "sendRequest", ex);
        }
        return result;
    }

    /**
     * Public entry point that returns the reply text, or null or an empty string when no attempt
     * gave a usable body; the URL passes through HttpClient.rebase before sending.
     */
    public String request(String url, Bundle params, int method) {
        return doSync(com.teldezo.http.HttpClient.rebase(url), params, method);
    }
}
