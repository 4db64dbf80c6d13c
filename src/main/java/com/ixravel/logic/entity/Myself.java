/*
 * Keeps the signed-in user's session in one process-wide instance that get builds lazily and fills
 * from a stored JSON row on first use. The setters change memory only. save serializes every
 * field, including the raw token JSON and the socket addresses as host:port strings, and writes
 * the row; load reads the same keys back, so the two key sets must stay aligned. getAuthorization
 * hands the parsed access token only to URLs under the app's configured service roots.
 */
package com.ixravel.logic.entity;

import com.ixravel.commons.AppConfig;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpServerConfig;
import com.ixravel.core.socket.ServerAddress;
import com.ixravel.db.entity.DaoSession;
import com.ixravel.db.entity.PreferenceTable;
import com.ixravel.db.entity.PreferenceTableDao;
import com.ixravel.logic.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The logged-in user: id, token, role and profile, the auth tokens and the socket addresses. Kept in
 * memory and saved as one JSON row of the preference table (index 0), so a restart keeps the session
 * and CacheManager.clearAll (logout) removes it.
 */
public class Myself {

    /**
     * This is the row key of the preference row this class uses; save writes it and load queries
     * it.
     */
    private static final long PREFERENCE_INDEX = 0L;
    private static Myself instance;

    private String userId = "";
    private String token = "";
    private User.Role role = User.Role.PARENT;
    private String realname = "";
    private String mobile = "";
    private String avatar = "";
    private String school = "";
    private long createTime;
    private boolean tester;
    private boolean mute;
    /**
     * Holds the token JSON exactly as given, so that save can store it. tokens is the parsed form
     * and is null whenever this string is empty.
     */
    private String tokensString = "";
    private Tokens tokens;
    private final List<ServerAddress> socketAddress = new ArrayList<>();

    /**
     * load runs only on the first call. If no database session exists then, the instance starts
     * with default values, and later calls return it without reloading.
     */
    public static synchronized Myself get() {
        if (instance == null) {
            instance = new Myself();
            instance.load();
        }
        return instance;
    }

    /** Sets the session from a login response; the caller saves. */
    public void setLogin(String userId, String token, String role) {
        this.userId = userId;
        this.token = token;
        this.role = User.Role.from(role);
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public boolean isLogin() {
        return !StringUtils.isEmpty(userId) && !StringUtils.isEmpty(token);
    }

    public boolean isTeacher() {
        return role == User.Role.TEACHER;
    }

    public boolean isMe(String id) {
        // An empty id never matches, even when no user is logged in and userId is also empty.
        return !StringUtils.isEmpty(id) && StringUtils.equals(id, userId);
    }

    public User.Role getRole() {
        return role;
    }

    public void setRole(User.Role role) {
        this.role = role;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTester(boolean tester) {
        this.tester = tester;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public Tokens getTokens() {
        return tokens;
    }

    /** Takes the token JSON as the server sends it (access_token, refresh_token, expiries). */
    public void setTokens(String json) {
        // null becomes empty, and an empty string clears the parsed tokens instead of parsing
        // them; clear relies on this.
        tokensString = json == null ? "" : json;
        tokens = StringUtils.isEmpty(tokensString) ? null : new Tokens(tokensString);
    }

    /**
     * The access token for the app's own service hosts; empty for any other host, so the token
     * never goes to outside servers.
     */
    public String getAuthorization(String url) {
        if (tokens == null || StringUtils.isEmpty(tokens.getAccessToken()) || url == null
                || AppConfig.instance == null || AppConfig.instance.serverConfig() == null) {
            return "";
        }
        HttpServerConfig config = AppConfig.instance.serverConfig();
        String[] roots = {config.getServiceUrlRoot(), config.getGrowthServiceUrlRoot(),
                config.getGrowthActivityUrl(), config.getTraceHostUrl()};
        for (String root : roots) {
            // Empty roots are skipped because startsWith with an empty prefix is true for every
            // URL, which would hand the token to any host.
            if (!StringUtils.isEmpty(root) && url.startsWith(root)) {
                return tokens.getAccessToken();
            }
        }
        return "";
    }

    public List<ServerAddress> getSocketAddress() {
        // Returns the live list, so changes made by callers change the session and reach the next
        // save.
        return socketAddress;
    }

    public void resetAddress(List<ServerAddress> addresses) {
        socketAddress.clear();
        // Replaces the list in memory only; the caller has to call save for the new addresses to
        // survive a restart.
        socketAddress.addAll(addresses);
    }

    /** Removes the own user id from a list of receivers. */
    public void filterMyUserId(Collection<String> userIds) {
        if (userIds != null) {
            // Collection.remove drops at most one occurrence of the own id.
            userIds.remove(userId);
        }
    }

    public User toUser() {
        // id and userId both take the own user id. tester, mute, tokens and addresses are not
        // carried over.
        User user = new User();
        user.setId(userId);
        user.setUserId(userId);
        user.setRole(role);
        user.setRealname(realname);
        user.setMobile(mobile);
        user.setAvatar(avatar);
        user.setSchool(school);
        user.setCreateTime(createTime);
        return user;
    }

    public void clear() {
        userId = "";
        token = "";
        role = User.Role.PARENT;
        realname = "";
        mobile = "";
        avatar = "";
        school = "";
        createTime = 0;
        tester = false;
        mute = false;
        setTokens("");
        socketAddress.clear();
        // Saving the reset fields overwrites the stored row with empty values instead of deleting
        // it, so the next start loads a logged-out state.
        save();
    }

    public void save() {
        JSONObject o = new JSONObject();
        try {
            o.put("userId", userId);
            o.put("token", token);
            o.put("role", role.name());
            o.put("realname", realname);
            o.put("mobile", mobile);
            o.put("avatar", avatar);
            o.put("school", school);
            o.put("createTime", createTime);
            o.put("tester", tester);
            o.put("mute", mute);
            o.put("tokens", tokensString);
            JSONArray addresses = new JSONArray();
            for (ServerAddress address : socketAddress) {
                // Each address is stored as host:port; load turns these strings back into
                // ServerAddress objects.
                addresses.put(address.getHost() + ":" + address.getPort());
            }
            o.put("addresses", addresses);
        } catch (JSONException e) {
            // On a JSON error, nothing is written and the stored row keeps its previous content.
            return;
        }
        DaoSession session = session();
        if (session != null) {
            // Writes the index-0 row through insertOrReplace; without a session, the state stays
            // in memory only.
            session.getPreferenceTableDao().insertOrReplace(new PreferenceTable(PREFERENCE_INDEX, o.toString()));
        }
    }

    private void load() {
        DaoSession session = session();
        if (session == null) {
            return;
        }
        List<PreferenceTable> tables = session.getPreferenceTableDao().queryBuilder()
                .where(PreferenceTableDao.Properties.Index.eq(PREFERENCE_INDEX)).list();
        // When there is no stored row or its value is empty, the defaults set at the field
        // declarations remain.
        if (tables.isEmpty() || StringUtils.isEmpty(tables.get(0).getValue())) {
            return;
        }
        JSONObject o = SafeJson.parseObject(tables.get(0).getValue());
        userId = SafeJson.optStringOrEmpty(o, "userId");
        token = SafeJson.optStringOrEmpty(o, "token");
        role = User.Role.from(SafeJson.optStringOrEmpty(o, "role"));
        realname = SafeJson.optStringOrEmpty(o, "realname");
        mobile = SafeJson.optStringOrEmpty(o, "mobile");
        avatar = SafeJson.optStringOrEmpty(o, "avatar");
        school = SafeJson.optStringOrEmpty(o, "school");
        createTime = SafeJson.optLong2(o, "createTime", 0L);
        // optBoolean gives false for a missing key, which matches the field defaults.
        tester = o.optBoolean("tester");
        mute = o.optBoolean("mute");
        setTokens(SafeJson.optStringOrEmpty(o, "tokens"));
        JSONArray addresses = SafeJson.optJsonArray(o, "addresses");
        for (int i = 0; i < addresses.length(); i++) {
            // Entries for which ServerAddress.parse returns null are skipped, so a malformed
            // address drops only that entry.
            ServerAddress address = ServerAddress.parse(addresses.optString(i));
            if (address != null) {
                socketAddress.add(address);
            }
        }
    }

    private static DaoSession session() {
        if (AppConfig.instance == null || AppConfig.instance.daoMaster() == null) {
            return null;
        }
        // Opens a new session on each call, and returns null when the app config or its DAO master
        // is not yet set up.
        return (DaoSession) AppConfig.instance.daoMaster().newSession();
    }
}
