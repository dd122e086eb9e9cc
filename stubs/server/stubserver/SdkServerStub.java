/*
 * startOnce starts a single loopback HTTP server on a free port, publishes its base URL in the
 * caveman.base.url system property and returns that URL on every call. Each request goes through
 * handle, which answers order and privacy paths with HTML. For any other path, handle parses the
 * GET query or the body into strings and passes them to route. route runs under the instance lock,
 * checks the signature first, looks up the session for user paths, then dispatches on the path.
 * Answers go in a code 200 envelope; an ApiError sets its own code (HTTP 401 only for 401), and
 * other runtime failures give HTTP 500 text.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SDK's backend server (the service behind app.network.ApiUrls); in-memory, for
 * tests and the start command. Answers the code/message/data envelope, checks caveman_signature
 * like SignUtils, and keeps accounts, tokens, codes, orders and roles in memory only. Config,
 * zones, notices and the questionnaire URL come from stubs/server-data.json.
 */
public class SdkServerStub {
    private static volatile SdkServerStub instance;
    private static String baseUrl;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final long tokenLifetimeMillis;
    private final JsonObject data;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> passphrases = new HashMap<>();
    private final Map<String, String> guestByDevice = new HashMap<>();
    private final Map<String, String> lastByDevice = new HashMap<>();
    private final Map<String, String> zoneByDevice = new HashMap<>();
    private final Set<String> reportedDevices = new HashSet<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private final Map<String, Long> durations = new HashMap<>();
    private final Set<String> surveyShown = new HashSet<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private int nextUserId = 10001;
    private int nextOrder = 1;

    private static final class Account {
        String id, name;
        int regType;
        String email = "", password = "", google = "", facebook = "";
    }

    private record Session(String userId, long expiresAt) {
    }

    private static final class Order {
        String sn, sku, money, status = "open";
    }

    /**
     * Endpoints of a signed-in user (Bearer token); api/role/duration may carry ?token= instead.
     */
    private static final Set<String> USER_PATHS = Set.of("api/account/info", "api/user/bindGoogle",
            "api/user/bindFacebook", "api/order/create", "google/payment", "api/order/cancel", "api/user/feedback",
            "api/role/report", "api/questionnaire/checkWrite", "api/login/report", "api/user/getZoneList",
            "api/user/changeZone");

    /**
     * An answer that is not code 200; status 401 is sent as a real HTTP 401.
     */
    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private SdkServerStub(long tokenLifetimeMillis, JsonObject data) {
        this.tokenLifetimeMillis = tokenLifetimeMillis;
        this.data = data;
    }

    public static synchronized String startOnce(long tokenLifetimeMillis) {
        if (instance == null) {
            try {
                SdkServerStub stub = new SdkServerStub(tokenLifetimeMillis, loadData());
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", stub::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
                System.setProperty("caveman.base.url", baseUrl);
                instance = stub;
                System.out.println("SDK server stand-in at " + baseUrl);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return baseUrl;
    }

    public static SdkServerStub get() {
        return instance;
    }

    public synchronized String lastCode(String email) {
        return lastCodes.get(email);
    }

    private static JsonObject loadData() throws IOException {
        String path = System.getProperty("caveman.stub.data", "stubs/server-data.json");
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(path))).getAsJsonObject();
        String apiVersion = System.getProperty("caveman.stub.api_version");
        if (apiVersion != null && !apiVersion.isEmpty()) {
            data.getAsJsonObject("config").addProperty("api_version", Integer.parseInt(apiVersion.trim()));
        }
        return data;
    }

    //=======================transport===========================//

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery(), false);
            if (path.startsWith("api/order/web/") || path.startsWith("privacy/policy/android/")) {
                send(exchange, 200, "text/html; charset=utf-8", page(path));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            int status = 200;
            JsonObject envelope;
            try {
                Map<String, String> params = "GET".equals(exchange.getRequestMethod()) ? query : parseBody(body);
                JsonElement answer = route(path, params, bearer(auth), query.get("token"));
                envelope = obj("code", 200, "message", "success", "data", answer);
            } catch (ApiError e) {
                // The SDK reads data with getString, so an error still carries "data": "".
                status = e.code == 401 ? 401 : 200;
                envelope = obj("code", e.code, "message", e.getMessage(), "data", "");
            }
            send(exchange, status, "application/json; charset=utf-8", GSON.toJson(envelope));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A JSON body is a flat object of strings (JSON null becomes ""); anything else is a form body.
     */
    private static Map<String, String> parseBody(String body) {
        String text = body.trim();
        if (!text.startsWith("{")) {
            return parseForm(text, true);
        }
        Map<String, String> params = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (JsonParseException | IllegalStateException e) {
            throw new ApiError(400, "请求格式错误 (bad JSON body)");
        }
        return params;
    }

    /**
     * Form bodies decode '+' as a space; queries keep a literal '+' (the SDK appends GET values
     * unencoded, e.g. caveman_regional_code=UTC+8).
     */
    private static Map<String, String> parseForm(String raw, boolean plusIsSpace) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (!pair.isEmpty()) {
                params.put(decode(keyValue[0], plusIsSpace), keyValue.length > 1 ? decode(keyValue[1], plusIsSpace) : "");
            }
        }
        return params;
    }

    private static String decode(String text, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? text : text.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static String bearer(String header) {
        return header != null && header.startsWith("Bearer ") ? header.substring("Bearer ".length()).trim() : "";
    }

    //=======================signature===========================//

    /**
     * Same join as SignUtils.sortAndJoin: keys sorted, k=v joined by '&', MD5 lowercase hex.
     */
    private static void checkSignature(Map<String, String> params) {
        String signature = params.get("caveman_signature");
        Map<String, String> sorted = new TreeMap<>(params);
        sorted.remove("caveman_signature");
        if (signature == null || !signature.equals(md5(join(sorted)))) {
            throw new ApiError(403, "签名错误 (bad signature)");
        }
    }

    private static String join(Map<String, String> sorted) {
        return sorted.entrySet().stream().map(entry -> entry.getKey() + "=" + (entry.getValue() == null ? "" : entry.getValue()))
                .collect(Collectors.joining("&"));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    //=======================routing===========================//

    private synchronized JsonElement route(String path, Map<String, String> params, String bearer, String queryToken) {
        checkSignature(params);
        String device = param(params, "device_unique_id");
        Account account = null;
        if (path.equals("api/role/duration")) {
            account = user(queryToken, bearer);
        } else if (USER_PATHS.contains(path)) {
            account = user(bearer, null);
        }
        switch (path) {
            case "api/report/device":
                return reportDevice(device);
            case "api/config":
                return data.get("config");
            case "api/refresh/token":
                return refreshToken(bearer);
            case "api/email/sendCode":
                return sendCode(require(params, "email"), require(params, "type"));
            case "api/email/signUp":
                return emailSignUp(params, device);
            case "api/email/signIn":
                return emailSignIn(params, device);
            case "api/email/verifyCode":
                return verifyCode(require(params, "email"), require(params, "code"));
            case "api/user/retrievePassword":
                return retrievePassword(params);
            case "api/guest/signIn":
                return guestSignIn(device);
            case "api/last/login":
                Account last = accounts.get(lastByDevice.get(device));
                return last != null ? signIn(last, 2, device) : guestSignIn(device);
            case "api/google/signIn":
                return thirdPartySignIn(require(params, "id_token"), 3, device);
            case "api/facebook/signIn":
                return thirdPartySignIn(require(params, "id_token"), 4, device);
            case "api/account/info":
                return accountInfo(account);
            case "api/user/bindGoogle":
                return bind(account, require(params, "id_token"), true);
            case "api/user/bindFacebook":
                return bind(account, require(params, "id_token"), false);
            case "api/order/create":
                return createOrder(params);
            case "google/payment":
                return payOrder(require(params, "game_sn"));
            case "api/order/cancel":
                order(require(params, "game_sn")).status = "cancelled";
                return empty();
            case "api/user/feedback":
                return feedback(params);
            case "api/role/report":
                roles.put(roleKey(params), stripPrefix(params));
                return empty();
            case "api/role/duration":
                durations.merge(roleKey(params), number(require(params, "duration")), Long::sum);
                return empty();
            case "api/questionnaire/checkWrite":
                boolean first = surveyShown.add(roleKey(params));
                return obj("is_take_survey", first ? 1 : 0, "url", first ? data.get("questionnaire_url").getAsString() : "");
            case "api/login/report":
                return obj("notice_list", data.get("notice_list"));
            case "api/user/getZoneList":
                return obj("zone_list", data.get("zone_list"), "user_id", Integer.parseInt(account.id),
                        "default_zone", currentZone(device));
            case "api/user/changeZone":
                String zone = param(params, "regional_code");
                if (zoneItem(zone) == null) {
                    throw new ApiError(400, "未知分区 (unknown zone)");
                }
                zoneByDevice.put(device, zone);
                return empty();
            default:
                throw new ApiError(404, "unknown endpoint: " + path);
        }
    }

    //=======================sign-in and codes===========================//

    private JsonElement reportDevice(String device) {
        boolean first = reportedDevices.add(device);
        JsonObject item = zoneItem(currentZone(device)).deepCopy();
        item.addProperty("ext", first ? "1" : "0");
        return item;
    }

    private JsonElement sendCode(String email, String type) {
        if (!email.contains("@")) {
            throw new ApiError(400, "邮箱格式错误 (bad email)");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(email + "|" + type, code);
        lastCodes.put(email, code);
        System.out.println("MAIL " + email + " type=" + type + " code=" + code);
        return empty();
    }

    private void useCode(String email, String type, String code) {
        if (!code.equals(codes.get(email + "|" + type))) {
            throw new ApiError(400, "验证码错误 (wrong code)");
        }
        codes.remove(email + "|" + type);
    }

    private JsonElement emailSignUp(Map<String, String> params, String device) {
        String email = require(params, "email");
        String password = require(params, "password");
        if (emailAccount(email) != null) {
            throw new ApiError(400, "邮箱已注册 (email already registered)");
        }
        useCode(email, "1", require(params, "code"));
        Account account = newAccount(1, email);
        account.password = password;
        return signIn(account, 1, device);
    }

    private JsonElement emailSignIn(Map<String, String> params, String device) {
        Account account = emailAccount(require(params, "email"));
        if (account == null || !account.password.equals(require(params, "password"))) {
            throw new ApiError(400, "邮箱或密码错误 (wrong email or password)");
        }
        return signIn(account, 2, device);
    }

    private JsonElement verifyCode(String email, String code) {
        useCode(email, "3", code);
        String passphrase = token();
        passphrases.put(email, passphrase);
        return obj("passphrase", passphrase);
    }

    private JsonElement retrievePassword(Map<String, String> params) {
        String email = require(params, "email");
        Account account = emailAccount(email);
        if (account == null || !require(params, "passphrase").equals(passphrases.get(email))) {
            throw new ApiError(400, "凭证无效 (invalid passphrase)");
        }
        account.password = require(params, "password");
        passphrases.remove(email);
        return empty();
    }

    private JsonElement guestSignIn(String device) {
        Account guest = accounts.get(guestByDevice.get(device));
        if (guest != null) {
            return signIn(guest, 2, device);
        }
        guest = newAccount(2, null);
        guestByDevice.put(device, guest.id);
        return signIn(guest, 1, device);
    }

    private JsonElement thirdPartySignIn(String idToken, int regType, String device) {
        Account account = boundTo(idToken, regType == 3);
        if (account != null) {
            return signIn(account, 2, device);
        }
        account = newAccount(regType, null);
        setBound(account, idToken, regType == 3);
        return signIn(account, 1, device);
    }

    private JsonElement signIn(Account account, int userFlag, String device) {
        lastByDevice.put(device, account.id);
        return obj("user_id", account.id, "user_name", account.name, "access_token", newSession(account),
                "game_user_token", token(), "user_flag", userFlag, "expires_in", tokenLifetimeMillis / 1000,
                "reg_type", account.regType);
    }

    private JsonElement refreshToken(String bearer) {
        Session old = sessions.get(bearer);
        if (old == null) {
            throw new ApiError(402, "登录已失效 (token invalid)");
        }
        return obj("access_token", newSession(accounts.get(old.userId())));
    }

    //=======================account and binding===========================//

    private JsonElement accountInfo(Account account) {
        return obj("user_id", account.id, "user_name", account.name, "email", account.email,
                "login_type", account.regType, "is_bind_google", account.google.isEmpty() ? 0 : 1,
                "is_bind_facebook", account.facebook.isEmpty() ? 0 : 1);
    }

    private JsonElement bind(Account account, String idToken, boolean google) {
        Account owner = boundTo(idToken, google);
        if (owner != null && owner != account) {
            throw new ApiError(400, "该账号已绑定其他用户 (already bound to another account)");
        }
        setBound(account, idToken, google);
        return accountInfo(account);
    }

    private static void setBound(Account account, String idToken, boolean google) {
        if (google) {
            account.google = idToken;
        } else {
            account.facebook = idToken;
        }
    }

    //=======================orders===========================//

    private JsonElement createOrder(Map<String, String> params) {
        Order order = new Order();
        order.sn = "CM" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        order.sku = require(params, "sku_id");
        order.money = require(params, "currency_amount");
        orders.put(order.sn, order);
        return obj("order_sn", order.sn, "money", order.money);
    }

    private JsonElement payOrder(String sn) {
        Order order = order(sn);
        String money = "paid".equals(order.status) ? "-1" : order.money;
        order.status = "paid";
        return obj("order_sn", sn, "money", money);
    }

    private Order order(String sn) {
        Order order = orders.get(sn);
        if (order == null) {
            throw new ApiError(404, "订单不存在 (unknown order)");
        }
        return order;
    }

    //=======================game data===========================//

    private JsonElement feedback(Map<String, String> params) {
        String email = param(params, "email");
        String text;
        try {
            text = new String(Base64.getMimeDecoder().decode(require(params, "content")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ApiError(400, "内容格式错误 (content is not Base64)");
        }
        Map<String, String> feedback = stripPrefix(params);
        feedback.put("content", text);
        feedbacks.add(feedback);
        System.out.println("FEEDBACK " + email + ": " + text);
        return empty();
    }

    private static String roleKey(Map<String, String> params) {
        return param(params, "server_id") + "/" + param(params, "role_id");
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "数字格式错误 (not a number): " + text);
        }
    }

    private String currentZone(String device) {
        return zoneByDevice.getOrDefault(device, data.get("default_zone").getAsString());
    }

    private JsonObject zoneItem(String key) {
        for (JsonElement item : data.getAsJsonArray("zone_list")) {
            if (item.getAsJsonObject().get("key").getAsString().equals(key)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The WebView pages: no signature, no auth.
     */
    private synchronized String page(String path) {
        String[] parts = path.split("/");
        if (path.startsWith("privacy/")) {
            return html("Privacy Policy", "Game " + parts[parts.length - 1]
                    + ": this test server keeps everything in memory and shares nothing.");
        }
        String sn = parts.length > 3 ? parts[3] : "";
        Order order = orders.get(sn);
        String text = "Order " + sn + " of user " + (parts.length > 4 ? parts[4] : "")
                + (order == null ? " (unknown)" : ": " + order.sku + ", " + order.money + ", " + order.status);
        return html("Order", text);
    }

    private static String html(String title, String text) {
        String safe = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1><p>" + safe + "</p></body></html>";
    }

    //=======================helpers===========================//

    /**
     * The first known, unexpired token wins; otherwise HTTP 401.
     */
    private Account user(String token, String otherToken) {
        for (String candidate : new String[]{token, otherToken}) {
            Session session = candidate == null ? null : sessions.get(candidate);
            if (session != null && session.expiresAt() > System.currentTimeMillis()) {
                return accounts.get(session.userId());
            }
        }
        throw new ApiError(401, "登录已过期 (token expired)");
    }

    private String newSession(Account account) {
        String accessToken = token();
        sessions.put(accessToken, new Session(account.id, System.currentTimeMillis() + tokenLifetimeMillis));
        return accessToken;
    }

    private Account newAccount(int regType, String name) {
        Account account = new Account();
        account.id = String.valueOf(nextUserId++);
        account.regType = regType;
        account.name = name != null ? name : (regType == 2 ? "guest" : regType == 3 ? "google" : "facebook") + account.id;
        account.email = regType == 1 ? name : "";
        accounts.put(account.id, account);
        return account;
    }

    private Account find(Predicate<Account> test) {
        return accounts.values().stream().filter(test).findFirst().orElse(null);
    }

    private Account emailAccount(String email) {
        return find(account -> account.regType == 1 && account.email.equals(email));
    }

    private Account boundTo(String idToken, boolean google) {
        return find(account -> idToken.equals(google ? account.google : account.facebook));
    }

    private String token() {
        return new BigInteger(128, random).toString(16);
    }

    private static String param(Map<String, String> params, String name) {
        String value = params.get("caveman_" + name);
        return value == null ? "" : value;
    }

    private static String require(Map<String, String> params, String name) {
        String value = param(params, name);
        if (value.isEmpty()) {
            throw new ApiError(400, "缺少参数 " + name + " (missing parameter)");
        }
        return value;
    }

    private static Map<String, String> stripPrefix(Map<String, String> params) {
        Map<String, String> plain = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            plain.put(entry.getKey().replaceFirst("^caveman_", ""), entry.getValue());
        }
        return plain;
    }

    private static JsonElement empty() {
        return new JsonPrimitive("");
    }

    /**
     * A JSON object from key, value pairs; values are JSON elements, strings or numbers.
     */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return object;
    }
}
