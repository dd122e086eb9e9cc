/*
 * Checks the signing and networking rules under the SDK in separate tests that share only the base
 * URL system property. The first signs a one-entry map, recomputes the MD5 of the sorted remaining
 * params, and posts to api/config with and without a changed first hex digit; post() sends the map
 * as a JSON body and returns the code from the response envelope. The others feed raw bodies to a
 * JsonHttpCallback, run requests through TokenInterceptor in front of a handler that always
 * answers 401, and drive OrderManager's pending queue through its private fields.
 */
package com.zenmero.snowlegend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dradavik.gamesdk.pojo.CavemanGameOrderRequestPojo;
import com.dradavik.gamesdk.pojo.CavemanGameOrderResponsePojo;
import com.dradavik.gamesdk.tools.SignUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.error.ApiException2;
import app.http.JsonHttpCallback;
import app.intercept.TokenInterceptor;
import app.network.ApiUrls;
import app.network.HttpResult;
import manager.OrderManager;
import manager.UserManager;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import util.JsonUtil;
import util.ResourceUtil;

/**
 * The signing library, then the rules the SDK rests on: sortAndJoin, the response
 * envelope, the token interceptor and the queue of unconfirmed orders.
 */
public class SdkRulesTest extends GameTestBase {

    @Test
    public void signatureIsMd5OfSortedParamsAndServerRejectsTamperedOne() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("caveman_x", "1");
        SignUtils.buildSignedParams(params);
        Map<String, String> unsigned = new HashMap<>(params);
        String signature = unsigned.remove("caveman_signature");
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest(SignUtils.sortAndJoin(unsigned).getBytes(StandardCharsets.UTF_8));
        // %032x left-pads the digest to 32 hex digits, which a plain BigInteger.toString(16) would
        // shorten when the digest starts with a zero nibble.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), signature);
        assertEquals(200, post("api/config", params));
        // Changing only the first hex digit (0 to 1, anything else to 0) keeps the length and
        // format but changes the value, so the server must reject it.
        params.put("caveman_signature", (signature.startsWith("0") ? "1" : "0") + signature.substring(1));
        assertNotEquals(200, post("api/config", params));
    }

    @Test
    public void sortAndJoinOrdersKeysCaseSensitivelyWithNullsEmpty() {
        Map<String, String> map = new HashMap<>();
        map.put("b", "2");
        map.put("a", null);
        map.put("B", "x");
        // Uppercase B sorts before lowercase a and b because ordering is by character code, and
        // the null value is written as nothing after a=.
        assertEquals("B=x&a=&b=2", SignUtils.sortAndJoin(map));
        assertEquals("", SignUtils.sortAndJoin(new HashMap<>()));
    }

    @Test
    public void envelopeGivesErrorCodesAndNullDataForEmptyData() {
        List<String> seen = new ArrayList<>();
        JsonHttpCallback<CavemanGameOrderResponsePojo> callback =
                new JsonHttpCallback<CavemanGameOrderResponsePojo>() {
            @Override
            public void onSuccess(HttpResult<CavemanGameOrderResponsePojo> result) {
                seen.add("ok " + result.getData());
            }

            @Override
            public void onError(Exception e) {
                seen.add(((ApiException2) e).getCode() + " " + e.getMessage());
            }
        };
        // Empty string, empty array, empty object and JSON null all reach onSuccess with null
        // data, as does a body with no data field at all.
        for (String data : Arrays.asList("\"\"", "[]", "{}", "null")) {
            callback.onResponse("{\"code\":200,\"message\":\"\",\"data\":" + data + "}");
        }
        callback.onResponse("{\"code\":200,\"message\":\"\"}");
        callback.onResponse("{\"code\":500,\"message\":\"down\",\"data\":\"\"}");
        // A body that is not JSON becomes error 1002 with the format-error text, while a non-200
        // code passes its own code and message through.
        callback.onResponse("oops");
        assertEquals(Arrays.asList("ok null", "ok null", "ok null", "ok null", "ok null", "500 down",
                "1002 " + ResourceUtil.getString("caveman_json_format_error")), seen);
    }

    @Test
    public void unauthorizedGetsOneRefreshAndFailedRefreshGetsTokenInvalidBody() throws Exception {
        loginAsGuest();
        String token = UserManager.getInstance().getUserToken();
        List<String> seen = new ArrayList<>();
        // behind the interceptor, every request is answered 401
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new TokenInterceptor())
                .addInterceptor(chain -> {
                    seen.add(chain.request().header("Authorization"));
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(401).message("").body(ResponseBody.create(MediaType.get("text/plain"), ""))
                            .build();
                }).build();
        Request request = new Request.Builder().url(ApiUrls.accountInfoUrl).build();
        // The first call goes out with the old token, gets 401, is refreshed once and resent with
        // the new token; the second 401 is returned as is, so the handler sees exactly two
        // Authorization headers.
        assertEquals(401, client.newCall(request).execute().code());
        String refreshed = UserManager.getInstance().getUserToken();
        assertNotEquals(token, refreshed);
        assertEquals(Arrays.asList("Bearer " + token, "Bearer " + refreshed), seen);
        // With a bogus token the refresh fails, and the interceptor answers 200 with
        // ApiUrls.tokenInvalidBody instead of passing the 401 on.
        UserManager.getInstance().setUserToken("bogus");
        Response response = client.newCall(request).execute();
        assertEquals(200, response.code());
        assertEquals(ApiUrls.tokenInvalidBody, response.body().string());
    }

    @Test
    public void unconfirmedOrderIsResentTwentyTimesAndRemovedOnlyByItsToken() throws Exception {
        OrderManager orders = OrderManager.getInstance();
        Map<?, ?> pending = (Map<?, ?>) field(orders, "pendingOrders");
        ExecutorService scheduler = (ExecutorService) field(orders, "scheduler");
        // The test waits on an empty scheduler task so that passes queued before it have run
        // before the map is checked.
        scheduler.submit(() -> { }).get();
        // each addPending runs one pass, which the server stand-in answers "unknown order"
        CavemanGameOrderRequestPojo unknown = order("X1", "t1");
        for (int i = 0; i < 20; i++) {
            orders.addPending(unknown);
        }
        scheduler.submit(() -> { }).get();
        // Twenty unknown-order answers leave X1 queued; the twenty-first pass removes it.
        assertTrue(pending.containsKey("X1"));
        orders.addPending(unknown);
        scheduler.submit(() -> { }).get();
        assertTrue(pending.isEmpty());
        orders.addPending(order("X2", "t2"));
        orders.addPending(order("X3", "t3"));
        // removeByToken matches the Google token, so t2 removes X2 and leaves X3.
        orders.removeByToken("t2");
        assertEquals("[X3]", pending.keySet().toString());
    }

    private static CavemanGameOrderRequestPojo order(String sn, String token) {
        CavemanGameOrderRequestPojo order = new CavemanGameOrderRequestPojo();
        order.setGameOrder(sn);
        order.setGoogleToken(token);
        return order;
    }

    /**
     * Posts params as the SDK does (JSON body) and returns the envelope's code.
     */
    private static int post(String path, Map<String, String> params) throws Exception {
        URL url = new URL(System.getProperty("caveman.base.url") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(JsonUtil.toJson(params).getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(body).getInt("code");
    }
}
