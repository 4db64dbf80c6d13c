package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend (see StandInServer): one API request as the handlers see it:
 * method, path below the host root, path segments, query, JSON body and the session it belongs to.
 */
class Call {

    final HttpExchange exchange;
    final Store store;
    final String method;
    /** Path below the root ("login/activation"), without leading or doubled slashes. */
    final String path;
    final String[] segments;
    final Map<String, String> query = new HashMap<>();
    final byte[] rawBody;
    final JsonObject body;
    final long now = System.currentTimeMillis();

    Call(HttpExchange exchange, Store store, String path) throws IOException {
        this.exchange = exchange;
        this.store = store;
        this.method = exchange.getRequestMethod();
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
        this.segments = this.path.split("/");
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        this.rawBody = readAll(exchange.getRequestBody());
        JsonObject parsed = new JsonObject();
        if (rawBody.length > 0) {
            try {
                JsonElement element = JsonParser.parseString(new String(rawBody, StandardCharsets.UTF_8));
                if (element.isJsonObject()) {
                    parsed = element.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                throw ApiError.badRequest("请求体不是JSON");
            }
        }
        this.body = parsed;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The path segment at index, or "" when the path is shorter. */
    String segment(int index) {
        return index < segments.length ? segments[index] : "";
    }

    /** A string field of the body (else of the query), "" when absent or null. */
    String field(String name) {
        JsonElement value = body.get(name);
        if (value == null && query.containsKey(name)) {
            return query.get(name);
        }
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    String required(String name) {
        String value = field(name);
        if (value.isEmpty()) {
            throw ApiError.badRequest("缺少参数 " + name);
        }
        return value;
    }

    /** The session of the token in X-User-Id (for paths that carry none). */
    Store.Session session() {
        return session(header("X-User-Id"));
    }

    /**
     * The live session of a user token. X-User-Id, when sent, must name the same token, and an
     * Authorization header must hold an access token of the same user.
     */
    Store.Session session(String token) {
        Store.Session session = token == null ? null : store.sessions.get(token);
        if (session == null || session.expires < now) {
            if (session != null) {
                store.sessions.remove(token);
            }
            throw ApiError.tokenExpired();
        }
        String headerToken = header("X-User-Id");
        if (headerToken != null && !headerToken.equals(token)) {
            throw ApiError.tokenExpired();
        }
        String authorization = header("Authorization");
        if (authorization != null && !authorization.isEmpty()) {
            Long expiry = store.accessExpiry.get(authorization);
            if (!session.userId.equals(store.accessTokens.get(authorization)) || expiry == null || expiry * 1000 < now) {
                throw ApiError.tokenExpired();
            }
        }
        Store.User user = user(session);
        if (store.banned.contains(user.mobile)) {
            throw new ApiError(401, 10122, "账号已被封禁");
        }
        return session;
    }

    Store.User user(Store.Session session) {
        return store.usersById.get(session.userId);
    }
}
