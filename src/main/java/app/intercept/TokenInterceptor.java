/*
 * OkHttp interceptor that attaches the stored access token as a bearer header and recovers from an
 * expired token. On HTTP 401 it either refreshes the token under a lock or reuses a token another
 * thread has already refreshed, then retries the request with the new header. If no token is
 * available or the refresh fails, and also on HTTP 402, it swaps in a 200 response whose body is a
 * 402 envelope, so the failure reaches JsonHttpCallback.onError. The refresh call uses its own
 * client without this interceptor.
 */
package app.intercept;

import android.text.TextUtils;
import android.util.Log;

import com.dradavik.gamesdk.pojo.CavemanGameRefreshTokenPojo;
import com.dradavik.gamesdk.tools.SignUtils;

import app.http.HttpClient;
import app.network.ApiUrls;
import app.network.HttpResult;
import app.network.SslUtils;

import manager.UserManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import util.Logger;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 功能点
 * 1 Token存储
 * 2 获取缓存Token
 * 3 同步更新Token
 * 4 验证Token是否更新
 */
public class TokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read before the request proceeds. A request that already carries a token query parameter
        // keeps that parameter and gets no header.
        String accessToken = UserManager.getInstance().getUserToken();
        Request request = chain.request();
        //获取到请求的token参数
        if (TextUtils.isEmpty(request.url().queryParameter("token"))) {
            request = request.newBuilder()
                    .header("Authorization", "Bearer " + accessToken)
                    .build();
        }
        Response response = chain.proceed(request);

        //检测Token失效拿登出的http code
        if (isUnauthorized(response)) {
            Log.d("TokenInterceptor", "自动刷新Token,然后重新请求数据");
            // The 401 must be closed before the chain proceeds again.
            response.close();
            // Serializes 401 handling on this interceptor, so only one thread at a time compares
            // tokens and refreshes.
            synchronized (this) {
                String currentToken = UserManager.getInstance().getUserToken();
                // The header value includes the Bearer prefix, which is why the check below uses
                // contains. When no header was sent, the query token is compared instead.
                String requestToken = request.header("Authorization");
                if (TextUtils.isEmpty(requestToken)) {
                    requestToken = request.url().queryParameter("token");
                }

                // 没有token缓存
                if (TextUtils.isEmpty(currentToken) || TextUtils.isEmpty(requestToken)) {
                    return toTokenInvalidResponse(response);
                }

                //判断是否需要刷新Token
                if (requestToken.contains(currentToken)) {
                    // 同步请求方式，获取最新的Token
                    String newToken = refreshToken();
                    // 刷新Token失败，返回Token无效响应
                    if (TextUtils.isEmpty(newToken)) {
                        return toTokenInvalidResponse(response);
                    }
                    // 刷新Token结束，重新赋值报文头重新请求
                    Request newRequest = chain.request()
                            .newBuilder()
                            .header("Authorization", "Bearer " + newToken)
                            .build();
                    Logger.debug("update token");
                    // 重新请求
                    return chain.proceed(newRequest);
                }
                // 使用新的Token，创建新的请求
                Request newRequest = chain.request()
                        .newBuilder()
                        .header("Authorization", "Bearer " + currentToken)
                        .build();
                Logger.debug("token has update");
                // 重新请求
                return chain.proceed(newRequest);
            }
        }
        //处理响应拦截
        if (isTokenInvalid(response)) {
            return toTokenInvalidResponse(response);
        }
        return response;
    }

    private Response toTokenInvalidResponse(Response response) {
        // Returns HTTP 200 so HttpClient treats it as success, and JsonHttpCallback then sees code
        // 402. The original body is closed, as it is replaced.
        ResponseBody body = ResponseBody.create(response.body().contentType(), ApiUrls.tokenInvalidBody);
        response.close();
        return response.newBuilder().body(body).code(HttpURLConnection.HTTP_OK).build();
    }

    /**
     * 401 Token失效
     */
    private boolean isUnauthorized(Response response) {
        return response.code() == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    /**
     * 402 Token过期失效
     */
    private boolean isTokenInvalid(Response response) {
        return response.code() == 402;
    }

    /**
     * Sends signed parameters and succeeds only when the result is non-null, its code is not 402
     * and it carries data. In that case the new token is stored before it is returned; an empty
     * string means failure.
     */
    private String refreshToken() {
        Map<String, String> params = SignUtils.buildSignedParams(null);
        HttpResult<CavemanGameRefreshTokenPojo> result = postSync(ApiUrls.refreshTokenUrl, params, CavemanGameRefreshTokenPojo.class);
        if (result != null && result.getCode() != 402 && result.getData() != null) {
            String token = result.getData().getAccess_token();
            UserManager.getInstance().setUserToken(token);
            return token;
        }
        return "";

    }

    /**
     * Builds a fresh client on every call, with the same timeouts and TLS settings as HttpClient
     * but no TokenInterceptor. It returns null without sending when no token is stored, and also
     * on any exception. The call blocks the OkHttp thread that is running intercept.
     */
    private <T> HttpResult<T> postSync(String url, Map<String, String> params, Class<T> clazz) {
        OkHttpClient client  = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .sslSocketFactory(SslUtils.socketFactory(), SslUtils.trustManager())
                .hostnameVerifier(SslUtils.hostnameVerifier())
                .build();
        if (params == null) {
            params = new HashMap<>();
        }
        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }

        FormBody body = builder.build();
        String accessToken = UserManager.getInstance().getUserToken();
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("Authorization", "Bearer " + accessToken)
                .build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            return HttpClient.parseResult(response.body().string(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
