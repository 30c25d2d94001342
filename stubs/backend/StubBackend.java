/*
 * Serves every path on a loopback HTTP server at a free port, parses the URL-encoded form body and
 * dispatches on the last path segment. A form with a value field is read as Base64 AES/ECB
 * ciphertext. Each registered app key is tried, and a key is kept when its decrypted JSON names
 * that same appid. An MD5 hex of the path's signed fields followed by that key must then equal
 * sign. Account paths issue a fresh token through login, and the other secured paths need a known
 * token first. Forms without value go to plain. Every answer is HTTP 200 with a code, message and
 * data body, and errors, including thrown exceptions, come back as code 0.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the SDK's sign-in and billing backend, on loopback: it decrypts and checks each
 * request and keeps accounts, sessions, tokens, roles and orders in memory. Every order is
 * unpaid unless a test's own call put its id in {@link #paid}.
 */
public class StubBackend implements HttpHandler {
    /** The fields each path signs; the rest sign TOKEN_SIGNED. */
    private static final Map<String, String[]> SIGNED = Map.of(
            "uid_login", new String[]{"uid", "appid"},
            "account_login", new String[]{"user_name", "passwd", "appid"},
            "phone_login", new String[]{"phone", "sessionid", "code", "appid", "member_id"},
            "change_password", new String[]{"user_name", "passwd", "repasswd", "appid", "member_id"});
    private static final String[] TOKEN_SIGNED = {"token", "appid", "member_id"};

    /** appid -> login key */
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    /** appid -> config data */
    private final Map<String, JsonObject> configs = new ConcurrentHashMap<>();
    /** author/member_id -> url and app_android */
    private final Map<String, JsonObject> authors = new ConcurrentHashMap<>();
    /** account name -> {uid, password} */
    public final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** token -> account name */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** session id -> the SMS code sent for it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** uid -> the role it uploaded last */
    public final Map<String, JsonObject> roles = new ConcurrentHashMap<>();
    /** cp order id -> the order */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** order ids that a test's own call marks paid */
    public final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final AtomicInteger lastUid = new AtomicInteger(100000);
    private HttpServer server;

    /** Gives the address, e.g. http://127.0.0.1:40123 */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addApp(String appid, String loginKey, int tiaoshi, String androidBuild) {
        keys.put(appid, loginKey);
        JsonObject data = new JsonObject();
        data.addProperty("tiaoshi", tiaoshi);
        data.addProperty("android_build", androidBuild);
        configs.put(appid, data);
    }

    public void addAuthor(String author, String memberId, String url, String appAndroid) {
        JsonObject found = new JsonObject();
        found.addProperty("url", url);
        found.addProperty("app_android", appAndroid);
        authors.put(author + "/" + memberId, found);
    }

    public String register(String name, String password) {
        String uid = String.valueOf(lastUid.incrementAndGet());
        accounts.put(name, new String[]{uid, password});
        return uid;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        JsonObject answer;
        try {
            answer = form.containsKey("value") ? secured(name, form.get("value")) : plain(name, form);
        } catch (Exception e) {
            answer = reply(0, "bad request: " + e, null);
        }
        byte[] out = answer.toString().getBytes(UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JsonObject plain(String name, Map<String, String> form) {
        if ("config".equals(form.get("ac"))) {
            JsonObject data = configs.get(String.valueOf(form.get("appid")));
            return data == null ? reply(0, "unknown appid", null) : reply(1, "ok", data);
        }
        switch (name) {
            case "login.php":
                JsonObject author = authors.get(form.get("author") + "/" + form.get("member_id"));
                return author == null ? reply(0, "unknown author", null) : author;
            case "code":
                String session = UUID.randomUUID().toString();
                smsCodes.put(session, String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
                return reply(1, "ok", new JsonPrimitive(session));
            case "token":
                return tokens.containsKey(String.valueOf(form.get("token"))) ? reply(1, "valid", null) : reply(0, "invalid token", null);
            default:
                return reply(0, "unknown path: " + name, null);
        }
    }

    private JsonObject secured(String name, String value) throws Exception {
        JsonObject request = null;
        String key = null;
        for (Map.Entry<String, String> app : keys.entrySet()) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(app.getValue().getBytes(UTF_8), "AES"));
                String json = new String(cipher.doFinal(Base64.getDecoder().decode(value)), UTF_8);
                JsonObject candidate = JsonParser.parseString(json).getAsJsonObject();
                if (app.getKey().equals(text(candidate, "appid"))) {
                    request = candidate;
                    key = app.getValue();
                }
            } catch (Exception wrongKey) {
                // not this app's key
            }
        }
        if (request == null) return reply(0, "cannot decrypt", null);
        StringBuilder signed = new StringBuilder();
        for (String field : SIGNED.getOrDefault(name, TOKEN_SIGNED)) signed.append(text(request, field));
        byte[] digest = MessageDigest.getInstance("MD5").digest((signed + key).getBytes(UTF_8));
        if (!String.format("%032x", new BigInteger(1, digest)).equals(text(request, "sign"))) return reply(0, "sign error", null);

        String user = text(request, "user_name");
        switch (name) {
            case "uid_login":
                for (Map.Entry<String, String[]> account : accounts.entrySet()) {
                    if (account.getValue()[0].equals(text(request, "uid"))) return login(1, account.getKey());
                }
                return reply(0, "unknown uid", null);
            case "account_login":
                String[] account = accounts.get(user);
                if (account == null) {
                    register(user, text(request, "passwd"));
                } else if (!account[1].equals(text(request, "passwd"))) {
                    return reply(0, "wrong password", null);
                }
                return login(1, user);
            case "phone_login":
                if (!text(request, "code").equals(smsCodes.get(text(request, "sessionid")))) return reply(0, "wrong code", null);
                String phone = text(request, "phone");
                if (accounts.containsKey(phone)) return login(100, phone);
                register(phone, UUID.randomUUID().toString());
                return login(1, phone);
            case "change_password":
                if (!accounts.containsKey(user)) return reply(0, "unknown account", null);
                accounts.get(user)[1] = text(request, "passwd");
                return login(1, user);
        }
        user = tokens.get(text(request, "token"));
        if (user == null) return reply(0, "invalid token", null);
        switch (name) {
            case "logoff":
                accounts.remove(user);
                tokens.values().removeIf(user::equals);
                return reply(1, "ok", null);
            case "pay":
                String order = text(request, "cpOrderId");
                orders.put(order, request);
                return paid.contains(order) ? reply(1, "paid", new JsonPrimitive(order)) : reply(0, "unpaid", null);
            case "role":
                roles.put(accounts.get(user)[0], request);
                return reply(1, "ok", null);
            default:
                return reply(0, "unknown path: " + name, null);
        }
    }

    private JsonObject login(int code, String user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        JsonObject data = new JsonObject();
        data.addProperty("uid", accounts.get(user)[0]);
        data.addProperty("token", token);
        return reply(code, "ok", data);
    }

    private static String text(JsonObject json, String field) {
        JsonElement value = json.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject reply(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }
}
