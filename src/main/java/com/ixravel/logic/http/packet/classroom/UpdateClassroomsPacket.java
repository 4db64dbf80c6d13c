/*
 * Syncs the cached classroom list with the server in one of two modes. Change mode GETs the events
 * since a timestamp, and check mode POSTs the cached ClassCheckModel list. Either way the response
 * becomes a ResponseData that does three things: it sorts events into upsert and delete lists,
 * reads the next timestamp, and starts member refetches for classrooms the server flags.
 * afterParse then writes the timestamp and both lists to CacheManager.
 */
package com.ixravel.logic.http.packet.classroom;

import com.ixravel.commons.JsonConverter;
import com.ixravel.commons.JsonString;
import com.ixravel.commons.Logger2;
import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;
import com.ixravel.core.network.HttpRequestClient;
import com.ixravel.core.packet.ServerHttpPacket;
import com.ixravel.core.response.HttpResponseData;
import com.ixravel.db.entity.ClassroomCacheTable;
import com.ixravel.logic.cache.CacheManager;
import com.ixravel.logic.entity.DeltaDataType;
import com.ixravel.logic.facade.ClassroomFacade;
import com.ixravel.logic.http.packet.parser.classroom.ClassroomCacheMapper;
import com.ixravel.logic.model.ClassCheckModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateClassroomsPacket extends ServerHttpPacket {

    /**
     * Used only in change mode, where it is appended unchanged as the timestamp query parameter.
     */
    private long timestamp;
    /**
     * Picks the endpoint, the HTTP method and the body together, so all three always agree.
     */
    private boolean checkMode;

    @Override
    public HttpResponseData parseResponse(JsonString json) {
        // Returns the inner ResponseData, which the cast in afterParse relies on.
        return parseResponse9(json);
    }

    @Override
    public void afterParse(HttpResponseData data) {
        applyResponse((UpdateClassroomsPacket.ResponseData) data);
    }

    public UpdateClassroomsPacket(long timestamp, boolean checkMode) {
        this.timestamp = timestamp;
        this.checkMode = checkMode;
    }

    @Override
    protected JSONObject getParams() {
        if (!checkMode) {
            // Change mode is a GET, so the body is left to the base class's default.
            return super.getParams();
        }

        JSONObject object = new JSONObject();
        List<ClassCheckModel> models = CacheManager.getInstance().getClassCheckModels();
        try {
            // If the put fails it is only logged, and an empty object is posted without "checks".
            object.put("checks", JsonConverter.toJsonArray(models));
        } catch (JSONException e) {
            Logger2.logStackTrace(e);
        }
        return object;
    }

    @Override
    public String getPath() {
        if (checkMode) {
            return "user/classrooms/check/" + getToken2();
        }
        else {
            // For example, timestamp 1500 gives "user/classrooms/change/<token>?timestamp=1500".
            return "user/classrooms/change/" + getToken2() + "?timestamp=" + timestamp;
        }
    }

    @Override
    public HttpRequestClient.Method getMethod() {
        if (checkMode) {
            return HttpRequestClient.Method.POST;
        }
        return HttpRequestClient.Method.GET;
    }

    public ResponseData parseResponse9(JsonString json) {
        return new ResponseData(json);
    }

    public void applyResponse(ResponseData data) {
        long lastTimestamp = data.getLastTimestamp();
        // 保存最后更新时间戳
        if (lastTimestamp > 0) {
            CacheManager.getInstance().setPreference2(lastTimestamp);
        }

        // 保存更新的班级
        if (!data.getUpdateClassrooms().isEmpty()) {
            CacheManager.getInstance().upsertClassrooms(data.getUpdateClassrooms());
        }

        // 删除被删除的班级
        if (!data.getDeleteClassrooms().isEmpty()) {
            CacheManager.getInstance().deleteClassrooms(data.getDeleteClassrooms());
        }
    }

    @Override
    protected boolean isErrorReportSkipped() {
        return true;
    }

    /**
     * Parses the whole response in its constructor, including the side effect of starting member
     * refetches. So building one also triggers network work.
     */
    public class ResponseData extends HttpResponseData {
        List<ClassroomCacheTable> updateClassrooms = new ArrayList<>();
        List<ClassroomCacheTable> deleteClassrooms = new ArrayList<>();
        long lastTimestamp;
        boolean hasMore;

        ResponseData(JsonString json) {
            super(json);

            JSONObject jsonObject = json.toJsonObject();
            JSONArray events = SafeJson.optJsonArray(jsonObject, "events");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = SafeJson.optJsonObject(events, i);
                // Every event is mapped, even one without a classroomView. The table is then
                // filled in only as far as the event allows.
                ClassroomCacheTable classroom = ClassroomCacheMapper.toTable(
                        SafeJson.optJsonObject(event, "classroomView"));

                if (!SafeJson.hasKey(event, "classroomView")) {
                    // Without a view, only the room id is set from classroomId, which is enough to
                    // identify a classroom to delete.
                    classroom.setRoomId(SafeJson.optStringOrEmpty(event, "classroomId"));
                }

                String type = SafeJson.optStringOrEmpty(event, "type");
                // ADD, SETTING and UPDATE all become upserts and DELETE becomes a delete. Any
                // other type is dropped.
                switch (DeltaDataType.from(type)) {
                    case ADD:
                    case SETTING:
                    case UPDATE:
                        updateClassrooms.add(classroom);
                        break;
                    case DELETE:
                        deleteClassrooms.add(classroom);
                        break;
                    default:
                        break;
                }
            }

            // 缺省值为 -2
            lastTimestamp = SafeJson.optLong(jsonObject, "lastTimestamp", -2);
            // Defaults to false when absent. It is only exposed through hasMore(), and nothing in
            // this class acts on it.
            hasMore = SafeJson.optBoolean(jsonObject, "hasMore", false);

            // 重新拉取成员信息有误的班级的成员
            JSONArray array = SafeJson.optJsonArray(jsonObject, "classroomMemberWrong");
            // The set removes duplicates, so an id listed twice is fetched once. Empty ids are
            // skipped.
            Set<String> classIds = new HashSet<>();
            for (int j = 0; j < array.length(); j++) {
                try {
                    // Any element is turned into a string with toString, so numeric ids are
                    // accepted too.
                    String classId = array.get(j).toString();
                    if (!StringUtils.isEmpty(classId)) {
                        classIds.add(classId);
                    }
                } catch (JSONException e) {
                    Logger2.logStackTrace(e);
                }
            }
            if (!classIds.isEmpty()) {
                // Runs during parsing, before afterParse applies the cache changes.
                ClassroomFacade.getInstance().fetchAllClassroomMembers(getToken2(), new ArrayList<>(classIds));
            }
        }

        public List<ClassroomCacheTable> getUpdateClassrooms() {
            return updateClassrooms;
        }

        public List<ClassroomCacheTable> getDeleteClassrooms() {
            return deleteClassrooms;
        }

        public long getLastTimestamp() {
            return lastTimestamp;
        }

        public boolean hasMore() {
            return hasMore;
        }
    }
}
