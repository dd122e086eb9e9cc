/*
 * Request lifecycle hooks: one call before sending, then either an error or the raw response.
 */
package app.http;

import java.util.Map;

public interface HttpCallback {

    void onBeforeRequest(String url, Map<String, String> params);

    void onError(Exception e);

    void onResponse(String response);
}
