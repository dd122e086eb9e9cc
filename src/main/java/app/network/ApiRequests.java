/*
 * Runs the HttpCallback lifecycle around HttpClient. It first lets the callback rewrite and sign
 * the parameter map, then sends that same map as a GET query or a JSON POST body. A body reaches
 * onResponse, and a failure becomes ApiException2 code -103 carrying the exception's message. When
 * HttpClient reports the config check as disabled, the callback gets code -101 with the no-network
 * text.
 */
package app.network;

import app.error.ApiException2;
import app.http.HttpCallback;
import app.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

public class ApiRequests {

    public static void get(String url, Map<String, String> params, final HttpCallback callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Must run before sending, because onBeforeRequest changes params in place. A null
        // callback throws here, before any request is made.
        callback.onBeforeRequest(url, params);
        HttpClient.get(url, params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(String error, Exception exception) {
                callback.onError(new ApiException2(-103, exception.getMessage()));
            }

            @Override
            public void onError(String error, String tip) {
                callback.onError(new ApiException2(-101, error));
            }
        });
    }

    public static void post(String url, Map<String, String> params, final HttpCallback callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        callback.onBeforeRequest(url, params);
        HttpClient.postJson(url, params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onResponse(response);
            }

            @Override
            public void onFailure(String error, Exception exception) {
                callback.onError(new ApiException2(-103, exception.getMessage()));
            }

            @Override
            public void onError(String error, String tip) {
                callback.onError(new ApiException2(-101, error));
            }
        });
    }
}
