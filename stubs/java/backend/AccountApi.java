package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in for the app's backend (see StandInServer): log-in, registration, password and the user's own
 * profile: SMS and voice codes, log-in by password or code, register, password reset, change and
 * add, teacher info, role, profile.
 *
 * Codes: one per request (at most one a minute per number and channel; a new one replaces the
 * last), written to the log, valid 5 minutes; a successful log-in or reset uses it up; 5 wrong
 * tries void it. Log-in with a right code for an unknown number answers 20002 and leaves the
 * code, which register and the log-in after it take.
 */
class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StandInServer server) {
        Store store = server.store;

        server.on("POST", "login/activation", call -> issueCode(call, call.required("mobile"), "短信"));
        // The code for a new mobile (change of number): its entry (VerificationCodeView) takes 4 digits.
        server.on("POST", "activation", call -> issueCode(call, call.required("mobile"), "短信", 4));
        server.on("PUT", "verify/voice/{}", call -> issueCode(call, call.segment(2), "语音"));
        server.on("POST", "change/password/activation", call -> {
            account(call, call.required("mobile"));
            return issueCode(call, call.field("mobile"), "短信");
        });

        server.on("POST", "login", call -> {
            String mode = call.required("loginMode");
            // The external-identity modes send no mobile.
            String mobile = call.field("username");
            Store.User user = store.usersByMobile.get(mobile);
            if (store.banned.contains(mobile)) {
                throw new ApiError(401, 10122, "账号已被封禁");
            }
            if (mode.equals("PASSWORD")) {
                String password = Security.password(call, call.field("encryptedPassword").isEmpty() ? "password" : "encryptedPassword");
                checkPassword(user, password);
            } else if (mode.startsWith("VERIFICATION_CODE")) {
                checkCode(call, mobile, call.field("verificationCode"));
                if (user == null) {
                    throw new ApiError(400, 20002, "该手机号尚未注册");
                }
                store.codes.remove(mobile);
                if (mode.equals("VERIFICATION_CODE_AND_BIND")) {
                    IdentityApi.bindPublicServiceId(store, user, call.field("publicServiceId"));
                }
            } else if (mode.equals("PUBLIC_SERVICE_ID") || mode.equals("HUIJIAOYUN_ID")) {
                user = IdentityApi.boundUser(store, mode, call);
            } else {
                throw new ApiError(400, 20002, "该账号未绑定");
            }
            Store.Session session = store.openSession(user, call.now);
            session.device = call.body;
            JsonObject reply = user(user);
            reply.addProperty("userId", user.id);
            reply.addProperty("token", session.token);
            reply.addProperty("loginToken", session.token);
            reply.addProperty("notifierToken", user.id);
            reply.addProperty("host", "127.0.0.1");
            reply.addProperty("port", server.pushPort());
            reply.add("tokens", store.issueTokens(user.id, call.now));
            return reply;
        });

        // Answer read as {result, message}; the code stays for the log-in that follows.
        server.on("POST", "register", call -> {
            String mobile = call.required("mobile");
            checkCode(call, mobile, call.required("activationNumber"));
            JsonObject reply = new JsonObject();
            if (store.usersByMobile.containsKey(mobile)) {
                reply.addProperty("result", false);
                reply.addProperty("message", "该手机号已注册");
                return reply;
            }
            String role = call.required("role").toUpperCase(Locale.ROOT);
            if (!Arrays.asList("TEACHER", "PARENT", "STUDENT").contains(role)) {
                throw ApiError.badRequest("未知身份 " + role);
            }
            Store.User user = store.register(mobile, role);
            user.realname = call.field("realname");
            user.subject = call.field("subject");
            user.grade = call.field("grade");
            String password = Security.password(call, "password");
            user.password = password.isEmpty() ? null : password;
            reply.addProperty("result", true);
            reply.addProperty("message", "");
            return reply;
        });

        server.on("POST", "new/password/{}", call -> {
            String mobile = call.segment(2);
            Store.User user = account(call, mobile);
            checkCode(call, mobile, call.field("code"));
            store.codes.remove(mobile);
            user.password = Security.password(call, call.field("encryptedPassword").isEmpty() ? "password" : "encryptedPassword");
            user.failedPasswords = 0;
            return SessionApi.successful(true);
        });

        server.on("POST", "password/{}", call -> {
            Store.User user = call.user(call.session(call.segment(1)));
            if (user.password == null || !user.password.equals(Security.password(call, "original"))) {
                throw new ApiError(400, 20009, "原密码错误");
            }
            user.password = Security.password(call, "password");
            return SessionApi.successful(true);
        });

        // Only for an account without a password.
        server.on("POST", "add/password/{}", call -> {
            Store.User user = call.user(call.session(call.segment(2)));
            boolean added = user.password == null;
            if (added) {
                user.password = Security.password(call, "password");
            }
            return SessionApi.successful(added);
        });

        server.on("POST", "user/password/status/{}",
                call -> SessionApi.successful(call.user(call.session(call.segment(3))).password != null));

        server.on("GET", "user/teacher/info/{}", call -> {
            Store.User user = call.user(call.session(call.segment(3)));
            JsonObject data = new JsonObject();
            data.addProperty("complete", !user.role.equals("TEACHER")
                    || !(user.realname.isEmpty() || user.subject.isEmpty() || user.grade.isEmpty()));
            data.addProperty("name", user.realname);
            data.addProperty("subject", user.subject);
            data.addProperty("grade", user.grade);
            return SessionApi.data(data);
        });

        server.on("POST", "user/teacher/info/update", call -> {
            Store.User user = call.user(call.session(call.required("token")));
            user.realname = call.required("name");
            user.grade = call.required("grade");
            user.subject = call.required("subject");
            return new JsonObject();
        });

        // Answered in the {status} form its parser reads; the user's devices get a change-role push.
        server.on("POST", "user/updateRole/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            Store.User user = call.user(session);
            user.role = call.required("role").toUpperCase(Locale.ROOT);
            store.push(user.id, PushServer.notification("change-role", user.role));
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "1");
            return reply;
        });

        server.on("GET", "profile/{}", call -> user(call.user(call.session(call.segment(1)))));

        server.on("POST", "profile/{}", call -> {
            Store.User user = call.user(call.session(call.segment(1)));
            if (!call.field("realname").isEmpty()) {
                user.realname = call.field("realname");
            }
            if (!call.field("avatar").isEmpty()) {
                user.avatar = call.field("avatar");
            }
            if (!call.field("school").isEmpty()) {
                user.school = call.field("school");
            }
            return user(user);
        });
    }

    /** The user's own fields, flat, as the app's UserParser reads them. */
    static JsonObject user(Store.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("username", user.mobile);
        json.addProperty("mobile", user.mobile);
        json.addProperty("realname", user.realname);
        json.addProperty("role", user.role);
        json.addProperty("avatar", user.avatar);
        json.addProperty("school", user.school);
        json.addProperty("subject", user.subject);
        json.addProperty("createTime", user.createTime);
        return json;
    }

    static JsonObject issueCode(Call call, String mobile, String channel) {
        return issueCode(call, mobile, channel, 6);
    }

    static JsonObject issueCode(Call call, String mobile, String channel, int digits) {
        if (!mobile.matches("1\\d{10}")) {
            throw ApiError.badRequest("手机号格式错误");
        }
        Store.Code old = call.store.codes.get(mobile);
        if (old != null && old.channel.equals(channel) && call.now - old.issued < Store.CODE_INTERVAL_MS) {
            throw new ApiError(429, 429, "验证码发送过于频繁，请稍后再试");
        }
        Store.Code code = new Store.Code(String.format(Locale.ROOT, "%0" + digits + "d", RANDOM.nextInt((int) Math.pow(10, digits))), channel, call.now);
        call.store.codes.put(mobile, code);
        StandInServer.log(channel + "验证码 " + mobile + ": " + code.value);
        return SessionApi.successful(true);
    }

    static void checkCode(Call call, String mobile, String value) {
        Store.Code code = call.store.codes.get(mobile);
        if (code == null) {
            throw new ApiError(400, 20005, "验证码错误");
        }
        if (call.now - code.issued > Store.CODE_LIFETIME_MS) {
            call.store.codes.remove(mobile);
            throw new ApiError(400, 20008, "验证码已过期");
        }
        if (!code.value.equals(value)) {
            if (++code.failures >= Store.CODE_ATTEMPTS) {
                call.store.codes.remove(mobile);
                throw new ApiError(400, 20004, "验证错误次数过多");
            }
            throw new ApiError(400, 20005, "验证码错误");
        }
    }

    /** Wrong tries lock the account (20003) until the password is reset. */
    private static void checkPassword(Store.User user, String password) {
        if (user == null) {
            throw new ApiError(400, 20002, "账号或密码错误");
        }
        if (user.password == null) {
            throw new ApiError(400, 20006, "该账号未设置密码，请用验证码登录");
        }
        if (user.failedPasswords >= Store.PASSWORD_ATTEMPTS) {
            throw new ApiError(400, 20003, "密码错误次数过多，账号已锁定，请重置密码");
        }
        if (!user.password.equals(password)) {
            user.failedPasswords++;
            throw new ApiError(400, 20002, "账号或密码错误");
        }
        user.failedPasswords = 0;
    }

    private static Store.User account(Call call, String mobile) {
        Store.User user = call.store.usersByMobile.get(mobile);
        if (user == null) {
            throw new ApiError(400, 20002, "该手机号尚未注册");
        }
        return user;
    }
}
