/*
 * Fetches one page of member changes made after a given time and applies it to the user cache. The
 * constructor's timestamp is sent as a query parameter. ResponseData sorts each event by its type:
 * ADD, SETTING and UPDATE go into the users to save, and DELETE into the users to remove. It also
 * records the class ids touched and reads lastTimestamp and hasMore. afterParse saves the updated
 * users in one transaction, removes deleted users one by one by class and user id, and keeps a
 * positive lastTimestamp as preference1. hasMore and getChangedRoomIds are exposed on the response
 * but are not used by afterParse.
 */
package com.ixravel.logic.http.packet.user;

import com.ixravel.commons.JsonString;
import com.ixravel.commons.SafeJson;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.UserCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.DeltaDataType;
import com.ixravel.logic.http.packet.parser.classroom.UserCacheMapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 增量更新用户。One page of changes to the members of the user's classes since a time: added or
 * changed members are saved, removed ones deleted, and the page's time kept for the next page.
 * A lastTimestamp of -1 means the server has no increments and a full fetch is needed.
 */
public class UpdateUsersPacket extends ServerHttpPacket<UpdateUsersPacket.ResponseData> {

    /**
     * Start of the change window, sent as the timestamp query parameter.
     */
    private final long timestamp;

    public UpdateUsersPacket(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getPath() {
        return "user/users/change/" + getToken2() + "?timestamp=" + timestamp;
    }

    @Override
    public ResponseData parseResponse(JsonString jsonString) {
        return new ResponseData(jsonString);
    }

    @Override
    public void afterParse(ResponseData data) {
        // Skips the save transaction when the page has no added or changed users.
        if (!data.updateUsers.isEmpty()) {
            CacheManager.getInstance().saveUsersInTx(data.updateUsers);
        }
        // Each removal is keyed by the event's classroomId together with the mapped user id.
        for (UserCacheTable user : data.deleteUsers) {
            CacheManager.getInstance().deleteUser(user.getRoomId(), user.getUserId());
        }
        // Neither -1 (no increments, full fetch needed) nor the -2 missing-field default is
        // positive, so neither one overwrites the stored sync time.
        if (data.getLastTimestamp() > 0) {
            CacheManager.getInstance().setPreference1(data.getLastTimestamp());
        }
    }

    @Override
    protected boolean isErrorReportSkipped() {
        return true;
    }

    public class ResponseData extends HttpResponseData {
        final List<UserCacheTable> updateUsers = new ArrayList<>();
        final List<UserCacheTable> deleteUsers = new ArrayList<>();
        private final Set<String> changedRoomIds = new LinkedHashSet<>();
        private final long lastTimestamp;
        private final boolean hasMore;

        public ResponseData(JsonString json) {
            super(json);
            JSONObject jsonObject = json.toJsonObject();
            JSONArray events = SafeJson.optJsonArray(jsonObject, "events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = SafeJson.optJsonObject(events, i);
                // An event with no classroomId gets an empty string, which is still used as the
                // row's room and recorded among the changed room ids.
                String classroomId = SafeJson.optStringOrEmpty(event, "classroomId");
                UserCacheTable user = UserCacheMapper.fromJson(SafeJson.optJsonObject(event, "userView"), classroomId);
                // Any type that DeltaDataType.from maps to another value falls to default, and
                // that event is ignored.
                switch (DeltaDataType.from(SafeJson.optStringOrEmpty(event, "type"))) {
                    case ADD:
                    case SETTING:
                    case UPDATE:
                        updateUsers.add(user);
                        // The LinkedHashSet keeps each class only once, in first-seen order:
                        // events for classes A, B, A give [A, B].
                        changedRoomIds.add(classroomId);
                        break;
                    case DELETE:
                        deleteUsers.add(user);
                        changedRoomIds.add(classroomId);
                        break;
                    default:
                        break;
                }
            }
            lastTimestamp = SafeJson.optLong(jsonObject, "lastTimestamp", -2);
            hasMore = SafeJson.optBoolean(jsonObject, "hasMore", false);
        }

        public List<String> getChangedRoomIds() {
            // Returns a fresh list, so changing it leaves the response's set untouched.
            return new ArrayList<>(changedRoomIds);
        }

        public long getLastTimestamp() {
            return lastTimestamp;
        }

        public boolean hasMore() {
            return hasMore;
        }
    }
}
