package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.security.PrivateKey;

/**
 * Stand-in for the app's backend (see StandInServer): the state every handler shares, in memory.
 * Handlers of the job areas read and write it; the push channel delivers what they queue.
 */
public class Store {

    static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;
    static final long CODE_INTERVAL_MS = 60 * 1000L;
    static final int CODE_ATTEMPTS = 5;
    static final int PASSWORD_ATTEMPTS = 5;
    static final long SESSION_LIFETIME_MS = 30L * 24 * 3600 * 1000;
    static final long ACCESS_LIFETIME_S = 7L * 24 * 3600;

    /** An account; the fields are those the app's user parsers read. */
    static class User {
        final String id;
        String mobile;
        String role;
        String realname = "";
        String avatar = "";
        String school = "";
        String subject = "";
        String grade = "";
        String password;
        int failedPasswords;
        /** External identities bound to the account: public-service id, edu-cloud person id. */
        volatile String publicServiceId = "";
        volatile String hjyId = "";
        final long createTime = System.currentTimeMillis();
        final Set<String> agreedPolicies = ConcurrentHashMap.newKeySet();

        User() {
            this(UUID.randomUUID().toString().replace("-", ""));
        }

        /** An account whose id the app knows beforehand (the service accounts). */
        User(String id) {
            this.id = id;
        }
    }

    /** A log-in: the user token that the app puts in paths and X-User-Id. */
    static class Session {
        final String token = UUID.randomUUID().toString().replace("-", "");
        final String userId;
        final long expires;
        JsonObject device;

        Session(String userId, long now) {
            this.userId = userId;
            this.expires = now + SESSION_LIFETIME_MS;
        }
    }

    /** A code sent by SMS or voice to a mobile number. */
    static class Code {
        final String value;
        final String channel;
        final long issued;
        int failures;

        Code(String value, String channel, long issued) {
            this.value = value;
            this.channel = channel;
            this.issued = issued;
        }
    }

    /** A log-in QR code another device shows: scanned by userId, confirmed with session. */
    static class QrLogin {
        final long expires;
        volatile String userId;
        volatile Session session;

        QrLogin(long expires) {
            this.expires = expires;
        }
    }

    /** Storage credentials handed out by sign/alicloud/assumerole. */
    static class Credential {
        final String accessKeyId = "STS." + UUID.randomUUID().toString().replace("-", "");
        final String accessKeySecret = UUID.randomUUID().toString().replace("-", "");
        final String securityToken = UUID.randomUUID().toString();
        final String userId;
        final long expires;

        Credential(String userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    final Map<String, User> usersById = new ConcurrentHashMap<>();
    final Map<String, User> usersByMobile = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** access token -> user id, with its expiry in seconds. */
    final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    final Map<String, Long> accessExpiry = new ConcurrentHashMap<>();
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    final Map<String, Credential> credentials = new ConcurrentHashMap<>();
    /** Log-in QR codes by their code (IdentityApi). */
    final Map<String, QrLogin> qrLogins = new ConcurrentHashMap<>();
    /** bucket + "/" + key -> object bytes. */
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Push notifications not yet delivered, per user. */
    final Map<String, List<JsonObject>> pending = new ConcurrentHashMap<>();
    /** Honorary titles the operators granted, per user id, until the user's app is told of them (once/honoraryv2/getinfo). */
    final Map<String, JsonObject> honoraries = new ConcurrentHashMap<>();
    /**
     * The newest app version its operators published (versionName, title, versionDesc, versionInfoUrl, updateUrl,
     * constraint: whether it is required, associatedAccount), or null: the app's own version is then the newest.
     */
    volatile JsonObject newestVersion;
    /** Mobiles whose accounts are banned (code 10122). */
    final Set<String> banned = ConcurrentHashMap.newKeySet();
    /**
     * Private keys by the key id the app sends ("key=" of X-Content-Security, "printFinger" of
     * passwords). Only with the key can the server read the secret or an encrypted password.
     */
    final Map<String, PrivateKey> privateKeys = new ConcurrentHashMap<>();
    /** Classes, members, join requests and the messages published to them (Classes). */
    final Classes classes = new Classes();
    /** Files, chats, notices, settings and apps (the endpoints of FileApi, ChatApi, ProfileApi, AppCentreApi). */
    final PersonalState personal = new PersonalState();

    /** Set by the push server: delivers a notification to a connected user, false if none. */
    volatile PushSink pushSink;

    interface PushSink {
        boolean deliver(String userId, JsonObject notification);
    }

    User register(String mobile, String role) {
        User user = new User();
        user.mobile = mobile;
        user.role = role;
        usersById.put(user.id, user);
        usersByMobile.put(mobile, user);
        return user;
    }

    Session openSession(User user, long now) {
        Session session = new Session(user.id, now);
        sessions.put(session.token, session);
        return session;
    }

    /** Issues access and refresh tokens for a user, in the form Tokens reads. */
    JsonObject issueTokens(String userId, long now) {
        long nowS = now / 1000;
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, userId);
        accessExpiry.put(access, nowS + ACCESS_LIFETIME_S);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", access);
        tokens.addProperty("access_expire", nowS + ACCESS_LIFETIME_S);
        tokens.addProperty("refresh_token", UUID.randomUUID().toString());
        tokens.addProperty("refresh_expire", nowS + 2 * ACCESS_LIFETIME_S);
        tokens.addProperty("refresh_after", nowS + ACCESS_LIFETIME_S / 2);
        return tokens;
    }

    /** Sends a notification now if the user is connected, else keeps it for the next sync. */
    void push(String userId, JsonObject notification) {
        PushSink sink = pushSink;
        if (sink == null || !sink.deliver(userId, notification)) {
            List<JsonObject> list = pending.computeIfAbsent(userId, k -> new ArrayList<>());
            synchronized (list) {
                list.add(notification);
            }
        }
    }

    /** Removes and returns up to size pending notifications of a user, oldest first. */
    List<JsonObject> takePending(String userId, int size) {
        List<JsonObject> list = pending.computeIfAbsent(userId, k -> new ArrayList<>());
        synchronized (list) {
            List<JsonObject> taken = new ArrayList<>(list.subList(0, Math.max(0, Math.min(size, list.size()))));
            list.subList(0, taken.size()).clear();
            return taken;
        }
    }

    int pendingCount(String userId) {
        List<JsonObject> list = pending.get(userId);
        return list == null ? 0 : list.size();
    }
}
