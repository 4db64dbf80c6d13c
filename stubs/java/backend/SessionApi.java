package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the app's backend (see StandInServer): start-up and session (splash tips,
 * upgrade check, privacy policy, auth tokens, push binding, disconnect, push address, storage
 * credentials, foreground/background trace, statistics).
 */
class SessionApi {

    static void register(StandInServer server) {
        Store store = server.store;

        // No splash is stored, so the splash data is empty and the app shows none.
        server.on("POST", "tips/getTips", call -> data(new JsonObject()));

        // The newest version the operators published when it is newer than the one the app runs;
        // else the answer names the version the app runs.
        server.on("POST", "version/upgrade/{}", call -> {
            call.session(call.segment(2));
            JsonObject newest = store.newestVersion;
            boolean update = newest != null && newer(newest.get("versionName").getAsString(), call.field("version"));
            JsonObject reply = update ? newest.deepCopy() : new JsonObject();
            if (!update) {
                reply.addProperty("versionName", call.field("version"));
                reply.addProperty("constraint", false);
            }
            reply.addProperty("os", call.header("os"));
            reply.addProperty("update", update);
            reply.addProperty("isTestUser", false);
            return reply;
        });

        server.on("GET", "popup/list", call -> {
            call.session();
            return data(new JsonArray());
        });

        // alert: the signed-in user (X-User-Id) has not agreed to this version yet.
        server.on("GET", "protocol/policy/{}", call -> {
            String version = call.segment(2);
            Store.Session session = store.sessions.get(String.valueOf(call.header("X-User-Id")));
            JsonObject data = new JsonObject();
            data.addProperty("alert", session == null || !call.user(session).agreedPolicies.contains(version));
            data.addProperty("title", "隐私政策");
            data.addProperty("url", server.baseUrl() + "/web/h5/#/privacy-policy/" + version);
            data.addProperty("content", "");
            return data(data);
        });

        // The current policy, asked for before anyone signs in (SelectSkinActivity's check).
        server.on("GET", "protocol/privacy/policy", call -> {
            JsonObject data = new JsonObject();
            data.addProperty("alert", true);
            data.addProperty("title", "隐私政策");
            data.addProperty("url", server.baseUrl() + "/web/h5/#/privacy-policy/1");
            data.addProperty("content", "");
            return data(data);
        });

        // Sent without a token (before a log-in the version is "null"): a signed-in user's
        // agreement is kept, as the check above reads it; without a session there is none to keep.
        server.on("POST", "protocol/policy/{}", call -> {
            Store.Session session = store.sessions.get(String.valueOf(call.header("X-User-Id")));
            if (session != null) {
                call.user(session).agreedPolicies.add(call.segment(2));
            }
            return successful(true);
        });

        // Access tokens for the Authorization header, flat beside the code (Myself stores the
        // whole answer as its tokens).
        server.on("POST", "auth", call -> {
            Store.Session session = call.session(call.field("u"));
            return store.issueTokens(session.userId, call.now);
        });

        server.on("POST", "binding/{}", call -> {
            call.session(call.segment(1)).device = call.body;
            return successful(true);
        });

        // Ends the session of the body's token (the app clears its own right after sending, so
        // X-User-Id may be gone); its push connection is then refused.
        server.on("POST", "disconnect", call -> {
            Store.Session session = call.session(call.field("token").isEmpty() ? call.header("X-User-Id") : call.field("token"));
            store.sessions.remove(session.token);
            return successful(true);
        });

        server.on("GET", "v1/connection/getAddress/{}", call -> {
            call.session(call.segment(3));
            JsonObject data = new JsonObject();
            data.addProperty("priorityAddress", "127.0.0.1:" + server.pushPort());
            data.add("waitingList", new JsonArray());
            return data(data);
        });

        // STS-like credentials for the storage endpoint, valid for "expired" seconds (900..3600).
        server.on("GET", "sign/alicloud/assumerole", call -> {
            Store.Session session = call.session();
            long seconds = Math.max(900, Math.min(3600, parseLong(call.query.get("expired"), 3600)));
            Store.Credential credential = new Store.Credential(session.userId, call.now + seconds * 1000);
            store.credentials.put(credential.accessKeyId, credential);
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            JsonObject credentials = new JsonObject();
            credentials.addProperty("expiration", iso.format(new Date(credential.expires)));
            credentials.addProperty("accessKeyId", credential.accessKeyId);
            credentials.addProperty("accessKeySecret", credential.accessKeySecret);
            credentials.addProperty("securityToken", credential.securityToken);
            JsonObject role = new JsonObject();
            role.addProperty("arn", "acs:ram::stand-in:role/app-upload/" + session.userId);
            role.addProperty("assumedRoleId", credential.accessKeyId + ":" + session.userId);
            JsonObject data = new JsonObject();
            data.addProperty("fileDirectorie", session.userId);
            data.add("credentials", credentials);
            data.add("assumedRoleUser", role);
            return data(data);
        });

        // A title the operators granted the user is told once, to be shown (alert); else empty data.
        // No class rights are stored for anyone.
        server.on("POST", "once/honoraryv2/getinfo", call -> {
            JsonObject honorary = store.honoraries.remove(call.session().userId);
            if (honorary == null) {
                return data(new JsonObject());
            }
            JsonObject data = honorary.deepCopy();
            data.addProperty("alert", true);
            return data(data);
        });
        server.on("GET", "forward/appraisal-right", call -> {
            call.session();
            JsonObject data = new JsonObject();
            data.add("classRights", new JsonArray());
            return data(data);
        });

        // Traffic and latency reports, and the statistics of tracked actions, are taken and dropped.
        StandInServer.Handler report = call -> {
            call.session(call.segment(call.segments.length - 1));
            return new JsonObject();
        };
        server.on("POST", "clienttraffic/add/{}", report);
        server.on("POST", "clienttraffic/traffic/latency/{}", report);
        server.on("POST", "statistics/upload/{}", report);

        StandInServer.Handler trace = call -> {
            String token = call.field("token");
            if (!token.isEmpty()) {
                call.session(token);
                long sent = parseLong(call.field("timestamp"), call.now);
                if (Math.abs(sent - call.now) > Security.MAX_CLOCK_SKEW_S * 1000) {
                    throw new ApiError(401, 10121, "手机时间与服务器时间不一致，请校准时间");
                }
            }
            return new JsonObject();
        };
        server.on("POST", "trace/device/enter-foreground", trace);
        server.on("POST", "trace/device/enter-background", trace);
    }

    static JsonObject data(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    static JsonObject successful(boolean successful) {
        JsonObject reply = new JsonObject();
        reply.addProperty("successful", successful);
        return reply;
    }

    /** Whether the dotted version (1.2.10) is above the other, part by part. */
    static boolean newer(String version, String than) {
        String[] a = version.split("\\."), b = String.valueOf(than).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parseLong(a[i], 0) : 0, y = i < b.length ? parseLong(b[i], 0) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
