/*
 * Wraps one shared OkHttp client for asynchronous GET and JSON POST requests, plus a blocking form
 * POST. The static get and postJson methods go through the lazily created singleton and enqueue
 * the call on OkHttp's threads. Results come back on the main thread through mainHandler, via
 * notifySuccess or notifyFailure. Both notify paths first ask ConfigChecker; when it reports
 * disabled, the caller gets onError with the no-network text instead of the real outcome.
 * parseResult turns a JSON envelope of code, message and data into an HttpResult, and the token
 * interceptor uses it too.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.error.ApiException2;
import app.intercept.TokenInterceptor;
import app.network.ApiUrls;
import app.network.HttpResult;
import app.network.SslUtils;

import sdk.core.ApplicationHolder;

import util.ConfigChecker;
import util.JsonUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    /**
     * Static, but assigned in the private constructor, so the instance methods that use it depend
     * on getInstance having run first.
     */
    private static OkHttpClient client;
    private Handler mainHandler;
    private static volatile HttpClient instance;
    /**
     * Holds the last value read by notifySuccess; only that method writes or reads this field.
     */
    private boolean allowed;


    private HttpClient() {
        // All three timeouts are 60 seconds. TokenInterceptor is added to the client, so every
        // request made through it gets the bearer header and the token-refresh handling.
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .sslSocketFactory(SslUtils.socketFactory(), SslUtils.trustManager())
                .hostnameVerifier(SslUtils.hostnameVerifier())
                .addInterceptor(new TokenInterceptor())
                .build();
        // Bound to the main looper so that ResultCallback methods run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void get(String url, Map<String, String> params, ResultCallback callback) {
        getInstance().enqueueGet(url, params, callback);
    }


    public static void postJson(String url, Map<String, String> params, final ResultCallback callback) {
        getInstance().enqueuePost(url, params, callback);
    }

    public static synchronized HttpClient getInstance() {
        // Synchronized, so concurrent first calls build one client.
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;

    }

    /**
     * Params go into the URL as a query string; a null map is replaced by an empty one and so adds
     * no query.
     */
    private void enqueueGet(String url, Map<String, String> params, final ResultCallback callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        url = buildUrl(url, params);
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        // A non-2xx status, or an IOException while reading the body, becomes an ApiException2
        // with code -103 and the generic failure text. Transport failures pass the original
        // IOException through instead.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                notifyFailure(ApiUrls.operateFailedTip, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        final String body = response.body().string();
                        notifySuccess(body, callback);
                    } else {
                        response.close();
                        notifyFailure(ApiUrls.operateFailedTip, new ApiException2(-103, ApiUrls.operateFailedTip), callback);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyFailure(ApiUrls.operateFailedTip, new ApiException2(-103, ApiUrls.operateFailedTip), callback);
                }
            }
        });
    }

    /**
     * Params are sent as a JSON request body rather than a query string. Response handling mirrors
     * enqueueGet, but this catch also takes non-IO exceptions.
     */
    private void enqueuePost(String url, Map<String, String> params, final ResultCallback callback) {
        String json = JsonUtil.toJson(params);
        Request request = buildJsonRequest(url, json);
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                notifyFailure(ApiUrls.operateFailedTip, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        final String body = response.body().string();
                        notifySuccess(body, callback);
                    } else {
                        response.close();
                        notifyFailure(ApiUrls.operateFailedTip, new ApiException2(-103, ApiUrls.operateFailedTip), callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyFailure(ApiUrls.operateFailedTip, new ApiException2(-103, ApiUrls.operateFailedTip), callback);
                }
            }
        });
    }

    /**
     * Posts the failure to the main thread, where the error argument becomes onFailure's first
     * argument. An exception thrown by the callback is printed and dropped.
     */
    private void notifyFailure(final String error, final Exception exception, final ResultCallback callback) {
        // Checked on the calling thread; the posted runnable reads this local value, which no
        // later call can overwrite.
        boolean allowed = ConfigChecker.isEnabled(ApplicationHolder.getInstance().getApplication());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        if (allowed) {
                            callback.onFailure(error, exception);
                        } else {
                            callback.onError(ApiUrls.noNetworkTip, ApiUrls.noNetworkTip);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Unlike notifyFailure, the enabled check runs inside the runnable on the main thread, so it
     * reflects the setting at delivery time rather than at response time.
     */
    private void notifySuccess(final String response, final ResultCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        HttpClient.this.allowed = ConfigChecker.isEnabled(ApplicationHolder.getInstance().getApplication());
                        if (HttpClient.this.allowed) {
                            callback.onSuccess(response);

                        } else {
                            callback.onError(ApiUrls.noNetworkTip, ApiUrls.noNetworkTip);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Receiver for raw results: onSuccess gets the body text and onFailure a transport or HTTP
     * failure. onError gets the no-network text in both arguments when ConfigChecker reports
     * disabled.
     */
    public interface ResultCallback {
        void onSuccess(String response);

        void onFailure(String error, Exception exception);

        void onError(String error, String tip);
    }

    private Request buildJsonRequest(String url, String json) {
        MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(jsonType, json);
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Starts the query with ? unless the URL already contains one, joins later entries with &, and
     * writes null values as empty. Keys and values are appended as given, in map iteration order.
     * Example: /a with {x=1, y=null} gives /a?x=1&y=, and /a?k=v with {x=1} gives /a?k=v&x=1.
     */
    private static String buildUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        boolean isFirstParam = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (isFirstParam && !url.contains("?")) {
                isFirstParam = false;
                builder.append("?");
            } else {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.toString();
    }

    /**
     * Blocking form-encoded POST that waits on the calling thread, through the shared client and
     * its interceptor. Null values are sent as empty strings. It returns null when the call or
     * parsing throws, or when the body is not JSON.
     */
    public <T> HttpResult<T> postSync(String url, Map<String, String> params, Class<T> clazz) {
        if (params == null) {
            params = new HashMap<>();
        }
        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }

        FormBody body = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            return parseResult(response.body().string(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when content is not JSON. Missing code or message throws; a null or absent data
     * gives null data.
     */
    public static <T> HttpResult<T> parseResult(String content, Class<T> clazz) throws JSONException {
        JSONObject jsonObject = JsonUtil.toJsonObject(content);
        if (jsonObject == null) {
            return null;
        }
        HttpResult<T> result = new HttpResult<>();
        int code = jsonObject.getInt("code");
        String message = jsonObject.getString("message");
        result.setCode(code);
        result.setMessage(message);

        // getString yields the data's JSON text, which is returned as is for String.class and
        // deserialized into clazz otherwise. Example: data {"a":1} with String.class gives the
        // text {"a":1}. An empty string counts as no data.
        String resp = jsonObject.isNull("data") ? "" : jsonObject.getString("data");
        if (TextUtils.isEmpty(resp)) {
            result.setData(null);
            return result;
        }

        T data = null;
        if (clazz == String.class) {
            data = (T) resp;
        } else {
            data = JsonUtil.fromJson(resp, clazz);
        }
        result.setData(data);
        return result;
    }
}
