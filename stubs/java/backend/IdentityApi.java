package backend;

import com.google.gson.JsonObject;

/**
 * Stand-in for the app's backend (see StandInServer): external identities bound to an
 * account, a public-service id (bound by a log-in in mode VERIFICATION_CODE_AND_BIND) and an
 * edu-cloud person id (bound by user/hjy-certification/bind), and the log-in by either id
 * (modes PUBLIC_SERVICE_ID, HUIJIAOYUN_ID; AccountApi's login asks boundUser). An id belongs to
 * one account at a time: binding it elsewhere moves it. Also the QR-code log-in: codes that
 * another device shows (Store.qrLogins, made by that device's page), scanned (preBind) and then
 * confirmed (bind) by the signed-in user.
 */
class IdentityApi {

    static void register(StandInServer server) {
        Store store = server.store;

        server.on("GET", "user/edu-certification/public-service-id/{}", call -> {
            Store.User user = call.user(call.session(call.segment(3)));
            JsonObject data = new JsonObject();
            data.addProperty("publicServiceId", user.publicServiceId);
            return SessionApi.data(data);
        });

        server.on("GET", "user/hjy-certification/hjy-id/{}", call -> {
            Store.User user = call.user(call.session(call.segment(3)));
            JsonObject data = new JsonObject();
            data.addProperty("personId", user.hjyId);
            return SessionApi.data(data);
        });

        server.on("POST", "user/hjy-certification/bind/{}", call -> {
            Store.User user = call.user(call.session(call.segment(3)));
            String personId = call.required("personId");
            synchronized (store) {
                for (Store.User other : store.usersById.values()) {
                    if (personId.equals(other.hjyId)) {
                        other.hjyId = "";
                    }
                }
                user.hjyId = personId;
            }
            return new JsonObject();
        });

        // Step "preBind" marks the code scanned by the user; "bind" confirms it, by the same user,
        // and opens a session for the device that shows the code.
        server.on("POST", "qrcode-login/bind/{}", call -> {
            Store.Session session = call.session(call.segment(2));
            Store.QrLogin login = store.qrLogins.get(call.required("id"));
            if (login == null || login.expires < call.now) {
                throw new ApiError(400, 404, "二维码已失效，请刷新后重试");
            }
            synchronized (login) {
                String type = call.required("type");
                if (type.equals("preBind")) {
                    if (login.userId != null && !login.userId.equals(session.userId)) {
                        throw ApiError.badRequest("二维码已被他人扫描");
                    }
                    login.userId = session.userId;
                } else if (type.equals("bind")) {
                    if (!session.userId.equals(login.userId) || login.session != null) {
                        throw ApiError.badRequest("请重新扫描二维码");
                    }
                    login.session = store.openSession(call.user(session), call.now);
                } else {
                    throw ApiError.badRequest("未知操作 " + type);
                }
            }
            return new JsonObject();
        });
    }

    /** The account a log-in by an external id names: 20002 when no account has it bound. */
    static Store.User boundUser(Store store, String mode, Call call) {
        boolean publicService = mode.equals("PUBLIC_SERVICE_ID");
        String id = call.required(publicService ? "publicServiceId" : "HJYId");
        for (Store.User user : store.usersById.values()) {
            if (id.equals(publicService ? user.publicServiceId : user.hjyId)) {
                if (store.banned.contains(user.mobile)) {
                    throw new ApiError(401, 10122, "账号已被封禁");
                }
                return user;
            }
        }
        throw new ApiError(400, 20002, "该账号未绑定");
    }

    static void bindPublicServiceId(Store store, Store.User user, String id) {
        if (id.isEmpty()) {
            return;
        }
        synchronized (store) {
            for (Store.User other : store.usersById.values()) {
                if (id.equals(other.publicServiceId)) {
                    other.publicServiceId = "";
                }
            }
            user.publicServiceId = id;
        }
    }
}
