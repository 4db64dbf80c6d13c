/*
 * Serves as the app's single entry point for account and classroom-member work: it reads user
 * records from CacheManager and Myself, and it sends HTTP requests by subclassing ServerHttpPacket
 * or ServerConfigPacket inline to set path, method, body and token rules. Responses are mapped
 * into BooleanResponse or parsed models, and some calls also write into Myself or CacheManager
 * preferences. Before sending, password fields are encrypted with a public key chosen at random
 * from a static map that is filled once at class load, depending on the environment. Two relays
 * broadcast login status and changed user lists. The appraisal-rights list is filled by
 * getAppraisalRights and read by hasRankAccess, so rank checks return false until that call has
 * produced a response.
 */
package com.ixravel.logic.facade;

import com.ixravel.CommonUtils;
import com.ixravel.commons.AppConfig;
import com.ixravel.commons.JsonString;
import com.ixravel.commons.ListSorter;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.core.observable.Action;
import com.ixravel.core.observable.Observable;
import com.ixravel.core.observable.Relay;
import com.ixravel.core.observable.Source;
import com.ixravel.core.observable.Subscriber;
import com.ixravel.core.observable.TaskQueue;
import com.ixravel.core.observable.ValueListener;
import com.ixravel.core.observable.ValueListener.ValueListenerBase;
import com.ixravel.core.packet.ServerConfigPacket;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.UserCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.entity.UserType;
import com.ixravel.logic.http.packet.classroom.ClassroomMembersPacket;
import com.ixravel.logic.http.packet.parser.ClassroomParser;
import com.ixravel.logic.http.packet.parser.HonoraryResponseParser;
import com.ixravel.logic.http.packet.parser.PaperSlipParser;
import com.ixravel.logic.http.packet.parser.PrivacyPolicyParser2;
import com.ixravel.logic.http.packet.parser.UserParser;
import com.ixravel.logic.http.packet.user.LoginPacket;
import com.ixravel.logic.http.packet.user.RegisterPacket;
import com.ixravel.logic.inner.InnerLogicManager;
import com.ixravel.logic.http.request.UsersInClassroomRequest;
import com.ixravel.logic.http.request.privatechat.PaperSlipSettingRequest;
import org.ixnozo.blackboard.protocol.request.ActivationRequest;
import com.ixravel.logic.http.request.user.ChangeNewPasswordRequest;
import com.ixravel.logic.http.request.user.ChangePasswordRequest;
import com.ixravel.logic.http.request.user.DisconnectRequest;
import com.ixravel.logic.http.request.user.ForgotPasswordRequest;
import com.ixravel.logic.http.request.user.LoginRequest;
import com.ixravel.logic.http.request.user.PersonalMobileRequest;
import org.ixnozo.blackboard.protocol.request.RegisterRequest;
import com.ixravel.logic.http.request.user.UpdateDeviceTokenRequest;
import com.ixravel.logic.http.request.user.UpdateProfileRequest;
import com.ixravel.logic.http.response.AppraisalRight;
import com.ixravel.logic.http.response.BooleanResponse;
import com.ixravel.logic.http.response.CheckActivationNumberResponse;
import com.ixravel.logic.http.response.GetTeacherInfoResponse;
import com.ixravel.logic.http.response.HonoraryResponse;
import com.ixravel.logic.http.response.LoginResponse;
import com.ixravel.logic.http.response.PrivacyPolicyResponse;
import com.ixravel.logic.http.response.StudentDetailResponse;
import com.ixravel.logic.http.response.XpPopupListResponse;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.PrivateChatSetting;
import com.ixravel.logic.model.QrCodeLoginInfo;
import com.ixravel.logic.model.RoomMember;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.classroom.Student;
import com.ixravel.logic.model.liveclass.LivePermission;
import com.ixravel.logic.statistics.StatisticTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers normally obtain the object through getInstance. The relays and the appraisal list are
 * instance fields, so only users of that shared instance see the same streams and rights.
 */
public class ClassroomUserFacade {
    /**
     * Maps a key identifier to a PEM public key. It is written only in the static block, and the
     * four password methods read it by copying its entries into a list and picking one index at
     * random.
     */
    private static final Map<String, String> PUBLIC_KEYS = new HashMap<>();
    /**
     * Carries login status. login pushes true after a successful response, other code can push
     * through getStatusSubject, and observeStatus exposes the stream for reading.
     */
    private Relay<Boolean> statusSubject = new Relay<>();
    /**
     * Carries user lists that changed locally. updateRole and updateProfile push a one-element
     * list holding the current user, and refreshUsers pushes whatever list it is given.
     */
    private Relay<List<User>> userListSubject = new Relay<>();
    /**
     * Cache of per-class appraisal rights. getAppraisalRights replaces it whole on each parsed
     * response, and hasRankAccess scans it; it starts empty.
     */
    private List<AppraisalRight> appraisalRights = new ArrayList<>();

    static {
        // The environment is read once, when the class initialises. The debug branch stores one
        // entry and the other branch stores three, so keys.size() in the password methods is 1 or
        // 3, and in debug the random pick always lands on index 0.
        if (AppConfig.instance.environment() == HttpServerConfig.Environment.DEBUG) {
            String key = "9YGD";
            String v = "-----BEGIN PUBLIC KEY-----\n" +
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCwPNB0kUhqEOquLb0QiLEqmRCk\n" +
                    "JsaE26bfS6KI1dlpERuiCI2GG7visxcy9YGDQC8BVKrr99/hYgw9TZI8wwHncISK\n" +
                    "olvLVbodqTNx7/M+I4FhAjNg6rpNGjK0KGG0n6rhLqcFGyqKXO7b8OCJiXrY3BCJ\n" +
                    "+mPH3AZ288X7n2oaRwIDAQAB\n" +
                    "-----END PUBLIC KEY-----";
            PUBLIC_KEYS.put(key, v);
        } else {
            String key = "dbddc16f8d89ae2eab58a266e1401aea";
            String v = "-----BEGIN PUBLIC KEY-----\n" +
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwYUiilLHLM6l4EOfhcP3\n" +
                    "GAlwaQa/G7Kx8o7fxpzBbNAdGoEQUHxHOGelTwJcTkIdJS2ye+0aN9Q7d4HvoZxt\n" +
                    "MKPbgjdPAC5A8JgM/M3GpeOMfagBRL5c6Jtp2dfsYykQwICGDyajJ/QPMIRR+BEU\n" +
                    "KwSoETx84GNcI3OfaaThS+RELKdq1tunLwSuhd05lerqig6RM3aJ9YrK57jf8JyP\n" +
                    "PX/eWVt+aHxWlYVor7hyUb5CfyhsY05oquEDgewIoP1qWS/1W/Xl4yKKWzaJBCNh\n" +
                    "gN6wK32FJnsLro/eGHgSBDdUb9qrYgu8QqfqvrwCb0UcE+2+CgKrjcyjZxSL7Ctd\n" +
                    "bwIDAQAB\n" +
                    "-----END PUBLIC KEY-----";
            PUBLIC_KEYS.put(key, v);

            key = "d0fe77b75c6a789122c906d274e70cd9";
            v = "-----BEGIN PUBLIC KEY-----\n" +
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3WI60HbMIBDTMO5+wIjl\n" +
                    "Wx6GqvqTjSxLtApk/B0zHm/qx0EHHQTkCT8hMV6/WwqitVZX5g4F+KfZ9eRDLcSK\n" +
                    "xU3psgNrnDeD3J6RbKc9smO7Pmn5mdGO9kGLsC8ls/1QymnSN4Gp1nM0Uvah5BfU\n" +
                    "8tqFSrP7OObfymrsRmQL7QW31HrD4ihyhgGwFNfjfEDCqwn+HNcTGCVFOE60mOQ4\n" +
                    "qjh3VTjdeLvKxEHUYSgV37Dd2QB1n7vg06uxI2+jgyvSmtRb3ed4WypfMBqj1+/x\n" +
                    "T2Yn9/hYy8GBK2ZgvzKhnvGFeaVGSFMaAQBlDDsVM3GNzM21bU3SkTMFycj/WSO8\n" +
                    "iwIDAQAB\n" +
                    "-----END PUBLIC KEY-----";
            PUBLIC_KEYS.put(key, v);

            key = "821c80de94758f6ca64f2daaa306a180";
            v = "-----BEGIN PUBLIC KEY-----\n" +
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqEdg1MFrSnvCJWJh9J4x\n" +
                    "1J6reTpFPh0R1VUYOKorLjS+8CPY/Le97vBkq689wEvF/wksJul/JMG27fobhPYK\n" +
                    "cM2dePjiUK6AQLMG4NpKPQEDrz9AOwcbqz6pHs9Eq3soKt3lZh/6BHqLUZXafmu5\n" +
                    "8LhHz6q3LWgRulNr29lJPuVLC5ztSmSh2EQAwsmmRBOQGwVfJd4agxJOn53Sa2CL\n" +
                    "w/ZjJH4/VLnptAt2XIirBBxiy8b4sP3GhsD1eE+0ZaRBKqk9JO93Q7EQLP+b+EPX\n" +
                    "gOnEz4lbx4RaFcdPCFQN85x/1wo4AWD9PH75ZiWlKQo/oIxN+SaxACGtmjQPZf0P\n" +
                    "aQIDAQAB\n" +
                    "-----END PUBLIC KEY-----";
            PUBLIC_KEYS.put(key, v);
        }
    }

    /** Same as getInstance. */
    public static ClassroomUserFacade get() {
        return getInstance();
    }

    public static ClassroomUserFacade getInstance() {
        // The holder class is only initialised on first access, and JVM class initialisation runs
        // once, so every caller on every thread gets the same instance.
        return InstanceHolder.INSTANCE;
    }

    public Observable<List<User>> observeUsers() {
        // Readers here only ever see what is pushed through userListSubject's observer, which
        // within this class means updateRole, updateProfile and refreshUsers.
        return userListSubject.getObservable().observeOn();
    }

    public Observable<Boolean> observeStatus() {
        return statusSubject.getObservable().observeOn();
    }

    public Subscriber<Boolean> getStatusSubject() {
        // Hands out the writable side of the status relay; login uses it to emit true once a login
        // response arrives.
        return statusSubject.getObserver();
    }

    /**
     * Builds the member list of one classroom from cached rows filtered by the given user types.
     * Each row becomes a RoomMember bound to classroomId, the current user's entry takes the
     * avatar held in Myself instead of the cached one, and the list is then ordered by classroom
     * role.
     */
    public List<RoomMember> getRoomMembers(String classroomId, List<UserType> roles) {
        List<UserCacheTable> tables = CacheManager.getInstance().getUsersByRole(classroomId, roles);
        List<RoomMember> users = new ArrayList<>();
        for (UserCacheTable table : tables) {
            RoomMember user = RoomMember.from(table, classroomId);
            if (StringUtils.equals(Myself.get().getUserId(), user.getId())) {
                user.setAvatar(Myself.get().getAvatar());
            }
            users.add(user);
        }
        // Sorts ascending by the enum ordinal of the classroom role, so a role declared earlier in
        // the enum comes first; ordinals are small non-negative ints, so the subtraction cannot
        // overflow.
        ListSorter.sort(users, (o1, o2) -> o1.getClassroomRole().ordinal() - o2.getClassroomRole().ordinal());
        return users;
    }

    /**
     * Gathers members typed ADMIN, MANAGER or SPEAKABLE from every classroom returned for the
     * COMMON role. Nothing is de-duplicated, so a person sitting in two such classrooms appears
     * once per classroom.
     */
    public List<User> getClassroomUsers() {
        List<User> users = new ArrayList<>();
        List<Classroom.Role> roles = new ArrayList<>();
        roles.add(Classroom.Role.COMMON); // 仅显示我加入的班级的成员
        List<UserType> userRoles = new ArrayList<>();
        userRoles.add(UserType.ADMIN);
        userRoles.add(UserType.MANAGER);
        userRoles.add(UserType.SPEAKABLE);

        for (Classroom classroom : ClassroomFacade.getInstance().getClassroomsByRoles(roles, false)) {
            // Only these three join states count; a classroom in any other state adds no members.
            if (classroom.getJoinState() == Classroom.JoinState.JOINED || classroom.getJoinState() == Classroom.JoinState.QUITING || classroom.getJoinState() == Classroom.JoinState.DISAGREE) {
                users.addAll(getRoomMembers(classroom.getId(), userRoles));
            }
        }
        return users;
    }

    /**
     * An empty classroomId means a lookup by id alone, while a non-empty one reads the record kept
     * for that classroom. If the cache has nothing and the id is the current user, Myself supplies
     * the user; otherwise the result is null.
     */
    public User getUserByIdAndClassroom(String userId, String classroomId) {
        UserCacheTable userCacheTable;
        if (StringUtils.isEmpty(classroomId)) {
            userCacheTable = CacheManager.getInstance().getUserById(userId);
        } else {
            userCacheTable = CacheManager.getInstance().getUserCache(classroomId, userId);
        }
        if (userCacheTable != null) {
            return User.from(userCacheTable);
        }
        if (StringUtils.equals(userId, Myself.get().getUserId())) {
            return Myself.get().toUser();
        }
        return null;
    }

    /**
     * Resolves users per classroom from the cache only. Hits go into the returned map; misses are
     * grouped per classroom and sent to ClassroomFacade as one fetch request each. The map is
     * returned at once and holds only hits. For example, {"c1": ["a", "b"]} with only "a" cached
     * returns {"c1": [A]} and requests "b" for c1. Classrooms with a null id list are skipped, and
     * a classroom whose ids all miss has no key in the result.
     */
    public Map<String, List<User>> getUsersByClassroom(Map<String, List<String>> classrooms) {
        Map<String, List<User>> result = new HashMap<>();
        Map<String, List<String>> toFetch = new HashMap<>();
        for (String classroomId : classrooms.keySet()) {
            List<String> ids = classrooms.get(classroomId);
            if (ids == null) {
                continue;
            }
            for (String id : ids) {
                User user = ClassroomUserFacade.getInstance().getUserByIdAndClassroom(id, classroomId);
                if (user == null) {
                    // Get-or-create for the per-classroom miss list: a new list is stored in
                    // toFetch only the first time, and later misses append to the same list.
                    List<String> list;
                    if (toFetch.get(classroomId) == null) {
                        list = new ArrayList<>();
                    } else {
                        list = toFetch.get(classroomId);
                    }
                    list.add(id);
                    if (toFetch.get(classroomId) == null) {
                        toFetch.put(classroomId, list);
                    }
                } else {
                    List<User> list;
                    // Same get-or-create pattern for the hits map, so repeated ids produce
                    // repeated entries in the list.
                    if (result.get(classroomId) == null) {
                        list = new ArrayList<>();
                    } else {
                        list = result.get(classroomId);
                    }
                    list.add(user);
                    if (result.get(classroomId) == null) {
                        result.put(classroomId, list);
                    }
                }
            }
        }
        if (toFetch.size() > 0) {
            for (String classroomId : toFetch.keySet()) {
                // The fetch is fired without waiting for it, and nothing in this method adds its
                // results to the map it returns.
                ClassroomFacade.getInstance().fetchUsersInClassroom(new UsersInClassroomRequest(classroomId, toFetch.get(classroomId)));
            }
        }
        return result;
    }

    /**
     * Works like getUserByIdAndClassroom with an empty classroom, except that the cache is queried
     * through getUserByUserId; the fallback to Myself and the null result are the same.
     */
    public User getUserById(String userId) {
        UserCacheTable userCacheTable = CacheManager.getInstance().getUserByUserId(userId);
        if (userCacheTable != null) {
            return User.from(userCacheTable);
        }
        if (StringUtils.equals(userId, Myself.get().getUserId())) {
            return Myself.get().toUser();
        }
        return null;
    }

    /**
     * Emits a cached user and completes straight away when one exists. Otherwise it asks the
     * server for that single id and emits the first user in the response.
     */
    public Observable<User> observeUserById(String userId) {
        return Observable.create((subscriber, queue) -> {
            // Passing "" selects the classroom-independent cache lookup in
            // getUserByIdAndClassroom.
            User user = getUserByIdAndClassroom(userId, "");
            if (user != null) {
                subscriber.onNext(user);
                subscriber.onComplete();
            } else {
                // The request names no classroom and carries exactly one id.
                ClassroomMembersPacket packet = new ClassroomMembersPacket(new UsersInClassroomRequest("", Collections.singletonList(userId)));
                packet.send().subscribe(new ValueListenerBase<ClassroomMembersPacket.ResponseData>() {
                    @Override
                    public void onValue(ClassroomMembersPacket.ResponseData data) {
                        onData(data);
                    }

                    public void onData(ClassroomMembersPacket.ResponseData data) {
                        // Only index 0 is read, since a single id was requested. An empty user
                        // list is turned into an error with the message "load user error", so a
                        // subscriber is told of the failure instead of receiving nothing.
                        if (!data.getUsers().isEmpty()) {
                            subscriber.onNext(data.getUsers().get(0));
                        } else {
                            subscriber.onError(new Exception("load user error"));
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        subscriber.onError(error);
                    }

                    @Override
                    public void onComplete() {
                        subscriber.onComplete();
                    }
                });
            }
        }, true);
    }

    /**
     * Only PASSWORD mode is rewritten before sending; every other mode reaches LoginPacket as the
     * caller built it.
     */
    public Observable<LoginResponse> login(LoginRequest request) {
        if (request.getLoginMode() == LoginRequest.LoginMode.PASSWORD) {
            String plainText = request.getPassword();
            Random rd = new Random();
            // The entries are copied into a list so that nextInt can index them. nextInt(n)
            // returns 0 to n-1, so with three entries each key has a one-in-three chance, and each
            // call builds its own Random.
            List<Map.Entry<String, String>> keys = new ArrayList<>(PUBLIC_KEYS.entrySet());
            Map.Entry<String, String> randomElement = keys.get(rd.nextInt(keys.size()));
            String randomKey = randomElement.getKey();
            String randomPublicKey = randomElement.getValue();

            String cipherText = AppConfig.instance.urlResolver().encrypt(plainText, randomPublicKey);
            // When encrypt returns an empty string, none of the four setters run and the request
            // keeps the caller's plaintext field and default flags.
            if (!StringUtils.isEmpty(cipherText)) {
                // These steps mark the password as encrypted, record the chosen map key as the
                // print finger, store the ciphertext and null the plaintext field.
                request.setPasswordEncypted(true);
                request.setPrintFinger(randomKey);
                request.setEncryptedPassword(cipherText);
                request.setPassword(null);
            }
        }
        // The tracker and status stream are fed only after a successful login response, when
        // Myself holds the new user id; the session then starts as a kept one does at app start.
        return new LoginPacket(request).send()
                .addValueCallback(response -> {
                    StatisticTracker.track(Myself.get().getUserId());
                    getInstance().getStatusSubject().onNext(true);
                    InnerLogicManager.getInstance().startSession();
                });
    }

    /**
     * Sends the registration request unchanged; the reply is typed as an activation-number check.
     */
    public Observable<CheckActivationNumberResponse> register(RegisterRequest request) {
        return new RegisterPacket(request).send();
    }

    /**
     * Activation is posted to "login/activation" without a token, because it comes before a
     * session exists; the raw JSON is read as a BooleanResponse.
     */
    public Observable<BooleanResponse> activate(ActivationRequest request) {
        return new ServerConfigPacket<HttpResponseData>(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "login/activation";
            }

            @Override
            public boolean requiresToken() {
                return false;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * Posts the new role and, when the response reports success, asks ClassroomFacade to sync
     * users, stores the role in Myself, saves it and pushes the refreshed self onto the user list
     * relay. A failed response changes nothing locally.
     */
    public Observable<BooleanResponse> updateRole(User.Role role) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "user/updateRole/" + getToken2();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject jo = new JSONObject();
                try {
                    // The enum constant's name is sent, so User.Role.TEACHER goes out as
                    // "TEACHER".
                    jo.put("role", role.name());
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return jo;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(d -> BooleanResponse.fromStatusApi(d.getJson()))
                .addValueCallback(response -> {
                    if (response.isSuccessful()) {
                        ClassroomFacade.getInstance().syncUsers();
                        Myself.get().setRole(role);
                        Myself.get().save();
                        userListSubject.getObserver().onNext(Collections.singletonList(Myself.get().toUser()));
                    }
                });
    }

    /**
     * Encrypts both the new and the current password with the same randomly chosen key, then posts
     * to a path that carries the token.
     */
    public Observable<BooleanResponse> changePassword(ChangePasswordRequest request) {
        String plainText = request.getPassword();
        String original = request.getOriginal();
        Random rd = new Random();
        List<Map.Entry<String, String>> keys = new ArrayList<>(PUBLIC_KEYS.entrySet());
        Map.Entry<String, String> r = keys.get(rd.nextInt(keys.size()));
        String k1 = r.getKey();
        String pk = r.getValue();

        String passwordCipherText = AppConfig.instance.urlResolver().encrypt(plainText, pk);
        String origCipherText = AppConfig.instance.urlResolver().encrypt(original, pk);
        // Both fields are replaced only when both encryptions produce text. If either one fails,
        // both stay plaintext and the encrypted flag stays unset, so the server never gets one
        // ciphertext paired with one plaintext value.
        if (!StringUtils.isEmpty(passwordCipherText) && !StringUtils.isEmpty(origCipherText)) {
            request.setPrintFinger(k1);
            request.setPassword(passwordCipherText);
            request.setOriginal(origCipherText);
            request.setPasswordEncrypted(true);
        }

        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "password/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * The request object is built with no arguments; the token travels in the "binding/" path.
     */
    public Observable<BooleanResponse> updateDeviceToken() {
        return new ServerHttpPacket<HttpResponseData>(new UpdateDeviceTokenRequest()) {
            @Override
            public String getPath() {
                return "binding/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * 语音验证码
     *
     * @param mobile 手机号
     * @return 是否成功
     */
    public Observable<BooleanResponse> verifyVoice(String mobile) {
        // Asks for a voice verification code with PUT; the mobile number is the only input and
        // goes in the path, and no token is needed because the user may not be logged in.
        return new ServerConfigPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "verify/voice/" + mobile;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.PUT;
            }

            @Override
            public boolean requiresToken() {
                return false;
            }
        }.send().map(d -> new BooleanResponse(d.getJson()));
    }

    /**
     * The method is not overridden, so the packet's default is used. The parsed User is returned,
     * but the only field written back into Myself here is the creation time.
     */
    public Observable<User> fetchProfile() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "profile/" + getToken2();
            }

            @Override
            public void afterParse(final HttpResponseData data) {
                // The 0L fallback together with the > 0 check means Myself's creation time is
                // overwritten only by a positive value from the response.
                long createTime = SafeJson.optLong2(data.getJsonObject(), "createTime", 0L);
                if (createTime > 0) {
                    Myself.get().setCreateTime(createTime);
                    Myself.get().save();
                }
            }
        }.send().map(d -> UserParser.parse(d.getJsonObject()));
    }

    /**
     * Posts profile changes and returns the user parsed from the response. When that user is the
     * current one, the changes are merged into Myself.
     */
    public Observable<User> updateProfile(UpdateProfileRequest request) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "profile/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(d -> UserParser.parse(d.getJsonObject())).addValueCallback(user -> {
            // A response describing some other user is returned without touching Myself or the
            // relay.
            if (StringUtils.equals(user.getId(), Myself.get().getUserId())) {
                // Each field is copied only when non-empty, so an empty value in the response
                // leaves Myself's old value in place instead of clearing it.
                if (!StringUtils.isEmpty(user.getAvatar())) {
                    Myself.get().setAvatar(user.getAvatar());
                }
                if (!StringUtils.isEmpty(user.getSchool())) {
                    Myself.get().setSchool(user.getSchool());
                }
                if (!StringUtils.isEmpty(user.getRealname())) {
                    Myself.get().setRealname(user.getRealname());
                }
                if (!StringUtils.isEmpty(user.getMobile())) {
                    Myself.get().setMobile(user.getMobile());
                }
                Myself.get().save();

                // Subscribers to observeUsers get a one-element list holding the updated self
                // after the save.
                userListSubject.getObserver().onNext(Collections.singletonList(Myself.get().toUser()));
            }
        });
    }

    /**
     * Resets a forgotten password, so no token is used. The mobile number moves from the request
     * body into the path, and the new password is encrypted as in login.
     */
    public Observable<BooleanResponse> setNewPassword(ForgotPasswordRequest request) {
        // The number is read into a local before setMobile(null) below; getPath uses this local,
        // so clearing the field cannot turn the path into "new/password/null".
        String mobile = request.getMobile();
        String plainText = request.getPassword();
        Random rd = new Random();
        List<Map.Entry<String, String>> keys = new ArrayList<>(PUBLIC_KEYS.entrySet());
        Map.Entry<String, String> randomElement = keys.get(rd.nextInt(keys.size()));
        String randomKey = randomElement.getKey();
        String randomPublicKey = randomElement.getValue();

        String cipherText = AppConfig.instance.urlResolver().encrypt(plainText, randomPublicKey);
        if (!StringUtils.isEmpty(cipherText)) {
            request.setPasswordEncypted(true);
            request.setPrintFinger(randomKey);
            request.setEncryptedPassword(cipherText);
            request.setPassword(null);
        }
        // Nulls the request field after its value has been captured, so the number is carried only
        // by the path.
        request.setMobile(null);

        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "new/password/" + mobile;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public boolean requiresToken() {
                return false;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * Wraps the number in a ForgotPasswordRequest and posts it without a token. It differs from
     * requestActivation only in the path.
     */
    public Observable<BooleanResponse> requestPasswordActivation(String mobile) {
        ForgotPasswordRequest request = new ForgotPasswordRequest(mobile);
        return new ServerConfigPacket<HttpResponseData>(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "change/password/activation";
            }

            @Override
            public boolean requiresToken() {
                return false;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * Same body and rules as requestPasswordActivation, posted to "activation" instead.
     */
    public Observable<BooleanResponse> requestActivation(String mobile) {
        ForgotPasswordRequest request = new ForgotPasswordRequest(mobile);
        return new ServerConfigPacket<HttpResponseData>(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "activation";
            }

            @Override
            public boolean requiresToken() {
                return false;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * Posts the private-chat paper slip settings; the token is carried in the path.
     */
    public Observable<BooleanResponse> updatePaperSlipSetting(PaperSlipSettingRequest request) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "paperslip/setting/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * The path carries the given userId instead of the token, so any user's setting can be
     * requested; the result is parsed into a PrivateChatSetting.
     */
    public Observable<PrivateChatSetting> getPaperSlipSetting(String userId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "paperslip/setting/" + userId;
            }
        }.send().map(data -> PaperSlipParser.parsePrivateChatSetting(data.getJsonObject()));
    }

    /**
     * Posts to a token-bearing path and reads the reply as a BooleanResponse.
     */
    public Observable<BooleanResponse> getPasswordStatus() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "user/password/status/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * Posts the disconnect request to a fixed path. Error reporting is turned off, so failures
     * here are not reported by the packet.
     */
    public Observable<BooleanResponse> disconnect(DisconnectRequest request) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "disconnect";
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * Sets a first password for the account. The single field is encrypted as in changePassword,
     * and the plaintext is left in place when encryption yields nothing.
     */
    public Observable<BooleanResponse> addPassword(String password) {
        ChangeNewPasswordRequest request = new ChangeNewPasswordRequest();
        request.setPassword(password);
        Random rd = new Random();
        List<Map.Entry<String, String>> keys = new ArrayList<>(PUBLIC_KEYS.entrySet());
        Map.Entry<String, String> r = keys.get(rd.nextInt(keys.size()));
        String k1 = r.getKey();
        String pk = r.getValue();

        // Reads the password back from the request just filled at the line above, which is the
        // same value as the argument.
        String passwordCipherText = AppConfig.instance.urlResolver().encrypt(request.getPassword(), pk);
        if (!StringUtils.isEmpty(passwordCipherText)) {
            request.setPrintFinger(k1);
            request.setPassword(passwordCipherText);
            request.setPasswordEncrypted(true);
        }

        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "add/password/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * Posts the mobile change to a "v2/" prefixed path that carries the token.
     */
    public Observable<BooleanResponse> changeMobile(PersonalMobileRequest request) {
        return new ServerHttpPacket<HttpResponseData>(request) {
            @Override
            public String getPath() {
                return "v2/user/change/mobile/" + getToken2();
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(data -> new BooleanResponse(data.getJson()));
    }

    /**
     * Package-private hook that lets other classes in this package push a user list to
     * observeUsers subscribers.
     */
    void refreshUsers(List<User> users) {
        userListSubject.getObserver().onNext(users);
    }

    /**
     * Posts the token under the key "u" to "auth".
     */
    public Observable<BooleanResponse> authenticate() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("u", getToken2());
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "auth";
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send().map(d -> {
            JSONObject data = d.getJsonObject();
            if (SafeJson.optIntOrZero(data, "code") == 0) {
                Myself.get().setTokens(data.toString());
                Myself.get().save();
            }
            return new BooleanResponse(SafeJson.optIntOrZero(data, "code") == 0);
        });
    }

    /**
     * Returns the "url" field of the response's data object.
     */
    public Observable<String> getExplainUrl() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "user/explain/" + getToken2();
            }
        }.send().map(d -> SafeJson.optStringOrEmpty(d.getDataJsonObject(), "url"));
    }

    /**
     * Returns the "publicServiceId" field of the data object; this path begins with a slash,
     * unlike the others here.
     */
    public Observable<String> getPublicServiceId() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "/user/edu-certification/public-service-id/" + getToken2();
            }
        }.send().map(d -> SafeJson.optStringOrEmpty(d.getDataJsonObject(), "publicServiceId"));
    }

    /**
     * Posts personId to the token-bearing bind path and reads the outcome with fromCodeApi.
     */
    public Observable<BooleanResponse> bindHjyCertification(String personId) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "user/hjy-certification/bind/" + getToken2();
            }

            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("personId", personId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }
        }.send().map(d -> BooleanResponse.fromCodeApi(d.getJsonObject()));
    }

    /**
     * Reads "personId" from the data object of the token-bearing lookup.
     */
    public Observable<String> getHjyPersonId() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "user/hjy-certification/hjy-id/" + getToken2();
            }
        }.send().map(d -> SafeJson.optStringOrEmpty(d.getDataJsonObject(), "personId"));
    }

    /**
     * Runs the remote call only while preference 109 is 0. Once a response has been parsed,
     * afterParse stores the current time there, so every later call skips the network and emits
     * the default response. A call that produces no parsed response leaves 0, so the next call
     * tries again.
     */
    public Observable<HonoraryResponse> getHonoraryInfo() {
        if (CacheManager.getInstance().getPreference109() == 0) { // 一次都没调用过
            return new ServerHttpPacket<HttpResponseData>() {
                @Override
                protected JSONObject getParams() {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("token", getToken2());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return params;
                }

                @Override
                public void afterParse(final HttpResponseData data) {
                    CacheManager.getInstance().setPreference109(System.currentTimeMillis());
                }

                @Override
                public HttpRequestClient.Method getMethod() {
                    return HttpRequestClient.Method.POST;
                }

                @Override
                public String getPath() {
                    return "once/honoraryv2/getinfo";
                }

                @Override
                protected boolean isErrorReportSkipped() {
                    return true;
                }
            }.send().map(d -> HonoraryResponseParser.parseHonoraryResponse(d.getDataJsonObject()));
        }

        // The cached path emits the default response through onNext only.
        return Observable.create((subscriber, queue) -> subscriber.onNext(HonoraryResponseParser.createDefaultResponse()), true);
    }

    /**
     * Uses the built-in default only when all three hold: no pending update, preference 111
     * already set, and this version already agreed. For example, a pending update forces a fetch
     * even if the version was agreed before.
     */
    public Observable<PrivacyPolicyResponse> checkPrivacyPolicy(String version) {
        boolean hasPreference111 = CacheManager.getInstance().hasPreference111();
        boolean isAgreed = CacheManager.getInstance().isPrivacyAgreed(version);
        if (!MiscFacade.getInstance().hasPendingUpdate() && hasPreference111 && isAgreed) {
            return Observable.create((subscriber, queue) -> subscriber.onNext(PrivacyPolicyParser2.defaultPrivacyPolicyResponse()), true);
        } else {
            return fetchPrivacyPolicy(version);
        }
    }

    /**
     * GETs the policy for a version without a token. A response that does not ask for an alert
     * marks that version as agreed locally, which lets checkPrivacyPolicy skip the network next
     * time if its other conditions hold. Preference 111 is not touched here.
     */
    public Observable<PrivacyPolicyResponse> fetchPrivacyPolicy(final String version) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "protocol/policy/" + version;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.GET;
            }

            @Override
            public boolean requiresToken() {
                return false;
            }
        }.send().map(d -> {
            PrivacyPolicyResponse response = PrivacyPolicyParser2.parsePrivacyPolicyResponse(d.getDataJsonObject());
            if (!response.isAlert()) {
                CacheManager.getInstance().setPrivacyAgree(version, true);
            }
            return response;
        });
    }

    /**
     * Goes to the network only until preference 111 has been set. After that it always emits the
     * default response.
     */
    public Observable<PrivacyPolicyResponse> getPrivacyPolicy() {
        if (!CacheManager.getInstance().hasPreference111()) {
            return loadRemotePrivacyPolicy();
        }
        return Observable.create((subscriber, queue) -> subscriber.onNext(PrivacyPolicyParser2.defaultPrivacyPolicyResponse()), true);
    }

    /**
     * 网络拉取隐私政策并缓存
     */
    public Observable<PrivacyPolicyResponse> loadRemotePrivacyPolicy() {
        // The packet observable is built and its listener attached inside subscribe. The Action
        // returned by that subscribe call is then handed to the TaskQueue as task::run.
        return Observable.create(new Source<PrivacyPolicyResponse>() {
            @Override
            public void subscribe(Subscriber<PrivacyPolicyResponse> subscriber, TaskQueue queue) {
                Action task = new ServerHttpPacket<HttpResponseData>() {
                    @Override
                    public HttpRequestClient.Method getMethod() {
                        return HttpRequestClient.Method.GET;
                    }

                    @Override
                    public String getPath() {
                        return "protocol/privacy/policy";
                    }

                    @Override
                    public boolean requiresToken() {
                        return false;
                    }

                    @Override
                    protected boolean isErrorReportSkipped() {
                        return true;
                    }

                    @Override
                    protected boolean isCacheEnabled() {
                        return true;
                    }
                }.send().map(d -> PrivacyPolicyParser2.parsePrivacyPolicyResponse(d.getDataJsonObject())).subscribe(new ValueListener<PrivacyPolicyResponse>() {
                    @Override
                    public void onValue(PrivacyPolicyResponse data) {
                        onResponse(data);
                    }

                    public void onResponse(PrivacyPolicyResponse data) {
                        CacheManager.getInstance().setPreference111(System.currentTimeMillis()); // 已调用接口
                        // Success stamps preference 111 before forwarding, so getPrivacyPolicy
                        // will not load remotely again.
                        subscriber.onNext(data);
                    }

                    @Override
                    public void onError(Throwable error) {
                        CacheManager.getInstance().setPreference111(System.currentTimeMillis()); // 即使失败了也算调用了
                        // A failure is turned into a value instead of an error: the built-in
                        // policy is emitted with fromCache set, so subscribers always receive a
                        // policy.
                        PrivacyPolicyResponse data = getCachedPrivacyPolicy();
                        data.setFromCache(true);
                        subscriber.onNext(data);
                    }

                    @Override
                    public void onComplete() {
                        subscriber.onComplete();
                    }
                });
                queue.add(task::run);
            }
        }, true);
    }

    /**
     * Parses a built-in policy JSON each time it is called. Its alert field is true, so any caller
     * that checks isAlert still shows the dialog for this fallback.
     */
    private PrivacyPolicyResponse getCachedPrivacyPolicy() {
        String jsonString = "{\"alert\":true,\"title\":\"示例应用隐私政策\",\"content\":\"\\t\\t发布日期：2019年10月10日\\n\\t\\t生效日期：2019年10月10日\\n\\t\\t更新日期：2020年5月29日\\n\\n\\t\\t亲爱的用户，本提示是告诉您，我们（示例软件工作室）关于《示例应用用户协议》和《示例应用隐私政策》进行了明确的约定和规范。请您仔细阅读，在需要时，根据相关文本的指引，做出您认为适当的选择。\\n\\n        《示例应用用户协议》和《示例应用隐私政策》明确阐述了示例应用将如何处理您的个人信息和隐私信息，并申明了示例应用对于保护您个人隐私信息的承诺：\\n\\n\\t\\t示例应用不会滥用用户信息。示例应用一直严格按照《中华人民共和国网络安全法》、《信息安全技术个人信息安全规范》等相关法律法规执行。用户隐私一直享有示例应用的最高优先级的保障。我们将按照业界成熟的安全标准，采取相应的安全保护措施来保护用户的个人信息。保护用户隐私是示例应用一切业务目标发展的底线，我们会在充分尊重用户知情权的基础上，坚决保用户的信息安全。同时，您同意接受隐私政策不代表示例应用即开始收集和使用您的个人信息，只有当您使用相关业务时，示例应用才会根据实际业务需要进行相关信息的收集和使用，以便向您提供平台服务。\\n\\n\\t\\t示例应用重视未成人的个人信息保护。若您是18周岁以下的未成年人，请您的父母或监护人仔细阅读《示例应用隐私政策》，并请您在已征得您父母或监护人的同意后使用我们服务或向我们提供个人信息。\\n\"," +
                "\"url\":\"https://web.app.example/h5/#/privacy-policy/2\"}";
        return PrivacyPolicyParser2.parsePrivacyPolicyResponse(new JsonString(jsonString).toJsonObject());
    }

    /**
     * Posts agreement for a version to the same path that fetchPrivacyPolicy reads, without a
     * token.
     */
    public Observable<BooleanResponse> agreePrivacyPolicy(final String version) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "protocol/policy/" + version;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public void afterParse(final HttpResponseData data) {
                // The local agree flag is set in afterParse without looking at the response code,
                // so it is recorded whenever a response is parsed, even one that fromCodeApi later
                // reads as a failure.
                CacheManager.getInstance().setPrivacyAgree(version, true);
            }

            @Override
            public boolean requiresToken() {
                return false;
            }
        }.send().map(d -> BooleanResponse.fromCodeApi(d.getJsonObject()));
    }

    public void clearLocalData() {
        // Wipes everything CacheManager holds, including the preferences that gate the honorary
        // and privacy-policy calls above.
        CacheManager.getInstance().clearAll();
    }

    public boolean hasCachedSession() {
        // Whether a session is kept is decided only by preference 11 in CacheManager.
        return CacheManager.getInstance().isPreference11();
    }

    /**
     * 是不是二维码登录或者授权的路径
     *
     * @param url 二维码链接
     */
    public boolean isQrCodeLoginUrl(String url) {
        // A plain substring test anywhere in the string; url must not be null.
        return url.contains("/qrcode-login/");
    }

    /**
     * 是不是二维码查看作业的路径
     *
     * @param url 二维码链接
     */
    public boolean isQrCodeDocUrl(String url) {
        // Both markers are needed, for example ".../qrcode-login/abc?action=doc" returns true.
        return isQrCodeLoginUrl(url) && url.contains("action=doc");
    }

    /**
     * 解析二维码原始字符串的各个字段
     *
     * @param target 二维码原始字符串
     * @return 各个字段
     */
    public Map<String, String> parseQueryParams(String target) {
        Map<String, String> map = new HashMap<>();
        // Every "?" becomes ";", and the text after the first ";" is taken as the query. Anything
        // after a further "?" or ";" is dropped.
        target = target.replace("?", ";");
        if (!target.contains(";")) return map;
        // Trailing empty pieces are dropped by split, so "abc?" becomes "abc;", splits to ["abc"]
        // and returns an empty map.
        String query = target.split(";").length > 1 ? target.split(";")[1] : null;
        if (query != null) {
            for (String param : query.split("&")) {
                // For "x?platform=pc&action=doc" the map is {platform=pc, action=doc}. A parameter
                // with no "=" maps to "", "a=b=c" keeps only "b", a repeated key keeps its last
                // value, and nothing is URL-decoded.
                String[] array = param.split("=");
                map.put(array[0], array.length > 1 ? array[1] : "");
            }
        }
        return map;
    }

    /**
     * 解析二维码登录或者授权的各个字段
     *
     * @param target 链接
     * @return 各个字段
     */
    public QrCodeLoginInfo parseQrCodeLoginInfo(String target) {
        // Without the marker, the returned info keeps whatever values its constructor gave it.
        QrCodeLoginInfo qrCodeLoginInfo = new QrCodeLoginInfo();
        if (target.contains("/qrcode-login/")) {
            // 14 is the length of "/qrcode-login/", and lastIndexOf uses the final occurrence. For
            // "h/qrcode-login/abc?platform=pc" this yields "abc?platform=pc", which the next step
            // cuts to "abc".
            String path = target.substring(target.lastIndexOf("/qrcode-login/") + 14);
            if (path.contains("?")) {
                path = path.replace("?", ";").split(";")[0];
            }
            qrCodeLoginInfo.setCode(path);
            // Platform.from receives null when the query has no platform parameter.
            String s = parseQueryParams(target).get("platform");
            qrCodeLoginInfo.setPlatform(QrCodeLoginInfo.Platform.from(s));
        }
        return qrCodeLoginInfo;
    }

    /**
     * 获取老师教学科目,
     */
    public String getTeacherSubject() {
        // 取我在老师的班级中首个不为空的科目
        if (Myself.get().getRole() != User.Role.TEACHER) {
            // Anyone who is not a teacher gets an empty string, without any lookup.
            return "";
        }
        List<Classroom> classrooms = ClassroomFacade.getInstance().getClassroomsByRoles(Arrays.asList(Classroom.Role.ADMIN, Classroom.Role.MANAGER), false);
        List<String> subjects = new ArrayList<>();
        for (Classroom classroom : classrooms) {
            User user = getUserByIdAndClassroom(Myself.get().getUserId(), classroom.getId());
            if (user != null && StringUtils.isNotEmpty(user.getSubject())) {
                subjects.add(user.getSubject());
            }
        }
        if (!subjects.isEmpty()) {
            return subjects.get(0);
        } else {
            // When no classroom record has a subject, the subject on Myself's own user is used,
            // which may itself be empty.
            return Myself.get().toUser().getSubject();
        }
    }

    /**
     * Parses the data object of "live/auth" into a LivePermission, using the packet's default
     * method.
     */
    public Observable<LivePermission> fetchLivePermission() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "live/auth";
            }
        }.send().map(d -> LivePermission.parse(d.getDataJsonObject()));
    }

    /**
     * 获取弹窗列表
     */
    public Observable<XpPopupListResponse> getXpPopupList(final XpPopupListResponse.PopModeType popMode) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                // The type is appended as a query parameter to the path, taken from the enum
                // constant's typeValue.
                return "popup/list?type=" + popMode.typeValue;
            }
        }.send().map(d -> XpPopupListResponse.parser(d.getDataJsonArray()));
    }

    /**
     * 获取学生详情
     *
     * @param studentId 学生id
     */
    public Observable<StudentDetailResponse> getStudentDetail(final String studentId) {
        // Posts the student id in the body and parses the data object into a
        // StudentDetailResponse.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject params = new JSONObject();
                try {
                    params.put("studentId", studentId);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return params;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "user/student/detail";
            }
        }.send().map(d -> StudentDetailResponse.parse(d.getDataJsonObject()));
    }

    /**
     * 获取我的孩子
     */
    public Observable<List<Student>> getChildrenStudents() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                // The current user's id from Myself goes into the uid query parameter, read when
                // the path is built.
                return "classroom/user/childrens?uid=" + Myself.get().getUserId();
            }
        }.send().map(d -> {
            JSONArray array = d.getDataJsonArray();
            List<Student> students = new ArrayList<>();
            // Unlike getAppraisalRights, no element is skipped here, so the list has one Student
            // per array element.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = SafeJson.optJsonObject(array, i);
                Student student = Student.parse(jsonObject);
                students.add(student);
            }
            return students;
        });
    }

    /**
     * 获取我家孩子的班级列表
     */
    public Observable<List<Classroom>> getStudentClassrooms(final String sid) {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                // Both the current user id and the given sid are concatenated into the query
                // without encoding.
                return "classroom/student/class?uid=" + Myself.get().getUserId() + "&sid=" + sid;
            }
        }.send().map(d -> {
            JSONArray array = d.getDataJsonArray();
            List<Classroom> students = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = SafeJson.optJsonObject(array, i);
                Classroom classroom = ClassroomParser.parseClassroom(jsonObject);
                students.add(classroom);
            }
            return students;
        });
    }

    /**
     * 更新孩子详情
     */
    public Observable<BooleanResponse> updateChildInfo(final Student student) {
        // Sends the child's fields under snake_case keys. With org.json, putting a null value
        // removes the key, so a null getter result leaves that field out of the body.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject data = new JSONObject();
                try {
                    data.put("sid", student.getId());
                    data.put("name", student.getName());
                    data.put("avatar", student.getAvatar());
                    data.put("school_number", student.getSchoolNumber());
                    data.put("identity_number", student.getIdentityNumber());
                    data.put("gender", student.getGender());
                    data.put("address", student.getAddress());
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return data;
            }

            @Override
            public String getPath() {
                return "classroom/user/children/update";
            }
        }.send().map(data -> BooleanResponse.fromCodeApi(data.getJsonObject()));
    }

    /**
     * 获取学生信息(使用用户id)
     */
    public Observable<String> getStudentName() {
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                // The uid parameter is filled with getToken2(), not with the user id, and the
                // "name" field of the data object is returned.
                return "classroom/user/student/info?uid=" + getToken2();
            }
        }.send().map(data -> SafeJson.optStringOrEmpty(data.getDataJsonObject(), "name"));
    }

    /**
     * 合并学生
     */
    public Observable<BooleanResponse> mergeChildren(final String sourceSid, final String targetSid) {
        // Posts the current user id with the source and target student ids; the outcome is read by
        // fromCodeApi.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject data = new JSONObject();
                try {
                    data.put("uid", Myself.get().getUserId());
                    data.put("source_sid", sourceSid);
                    data.put("target_sid", targetSid);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return data;
            }

            @Override
            public String getPath() {
                return "classroom/user/children/merge";
            }
        }.send().map(response -> BooleanResponse.fromCodeApi(response.getJsonObject()));
    }

    /**
     * 修改学生关系
     */
    public Observable<BooleanResponse> updateStudentRelation(final String studentId, final String newRelation) {
        // Posts the student id and the new relation value; the outcome is read by fromCodeApi.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            protected JSONObject getParams() {
                JSONObject data = new JSONObject();
                try {
                    data.put("studentId", studentId);
                    data.put("newRelation", newRelation);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return data;
            }

            @Override
            public String getPath() {
                return "user/student-relation/update";
            }
        }.send().map(response -> BooleanResponse.fromCodeApi(response.getJsonObject()));
    }

    /**
     * 获取老师信息
     */
    public Observable<GetTeacherInfoResponse> getTeacherInfo() {
        // Reads the teacher info data object; error reporting is turned off for this call.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "user/teacher/info/" + getToken2();
            }

            @Override
            protected boolean isErrorReportSkipped() {
                return true;
            }
        }.send().map(d -> GetTeacherInfoResponse.parser(d.getDataJsonObject()));
    }


    /**
     * 更新老师信息
     *
     * @param name    姓名
     * @param grade   教学年级
     * @param subject 教学科目
     */
    public Observable<BooleanResponse> updateTeacherInfo(final String name, final String grade, final String subject) {
        // Unlike most calls here, the token goes in the body under "token" and the path stays
        // fixed.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject data = new JSONObject();
                try {
                    data.put("token", getToken2());
                    data.put("name", name);
                    data.put("grade", grade);
                    data.put("subject", subject);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return data;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "user/teacher/info/update";
            }
        }.send().map(response -> BooleanResponse.fromCodeApi(response.getJsonObject()));
    }

    /**
     * 删除被别人绑定的的孩子
     */
    public Observable<BooleanResponse> deleteChildRelation(final String studentId) {
        // Posts the student id under "sid" and reads the outcome with fromCodeApi.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            protected JSONObject getParams() {
                JSONObject data = new JSONObject();
                try {
                    data.put("sid", studentId);
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
                return data;
            }

            @Override
            public HttpRequestClient.Method getMethod() {
                return HttpRequestClient.Method.POST;
            }

            @Override
            public String getPath() {
                return "classroom/user/relation/delete";
            }
        }.send().map(response -> BooleanResponse.fromCodeApi(response.getJsonObject()));
    }

    /**
     * 获取功德簿权限脚手架接口
     */
    public Observable<List<AppraisalRight>> getAppraisalRights() {
        // Parses "classRights" from the data object and replaces the cached list with the result.
        // This happens only inside map, so a call with no parsed response leaves the previous list
        // in place.
        return new ServerHttpPacket<HttpResponseData>() {
            @Override
            public String getPath() {
                return "forward/appraisal-right";
            }
        }.send().map(response -> {
            JSONArray jsonArray = SafeJson.optJsonArray(response.getDataJsonObject(), "classRights");
            List<AppraisalRight> appraisalRightsData = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = SafeJson.optJsonObject(jsonArray, i);
                // Compared by reference with the SafeJson.EMPTY_OBJECT instance; elements for
                // which optJsonObject returns that instance are skipped.
                if (jsonObject != SafeJson.EMPTY_OBJECT) {
                    AppraisalRight appraisalRight = AppraisalRight.parse(jsonObject);
                    appraisalRightsData.add(appraisalRight);
                }
            }
            // The shared list is cleared and refilled in place, so hasRankAccess always reads the
            // latest parsed set.
            appraisalRights.clear();
            appraisalRights.addAll(appraisalRightsData);
            return appraisalRightsData;
        });
    }

    /**
     * 判断该班级是否有排行权限（班级成员列表）
     * 默认没有
     */
    public boolean hasRankAccess(String classId) {
        // The first entry whose classId matches and whose default indicator is non-null decides
        // the answer. Matching entries with a null indicator are passed over, and with no deciding
        // entry, or before getAppraisalRights has filled the list, the result is false.
        for (int i = 0; i < appraisalRights.size(); i++) {
            AppraisalRight appraisalRight = appraisalRights.get(i);
            if (appraisalRight != null && StringUtils.equalsNullSafe(classId, appraisalRight.getClassId())) {
                if (appraisalRight.getDefaultIndicator() != null) return appraisalRight.isRankAccess();
            }
        }
        return false;
    }

    /**
     * Lazy-initialisation holder: INSTANCE is created when getInstance first touches this class.
     */
    private static final class InstanceHolder {
        public static final ClassroomUserFacade INSTANCE = new ClassroomUserFacade();
    }
}
