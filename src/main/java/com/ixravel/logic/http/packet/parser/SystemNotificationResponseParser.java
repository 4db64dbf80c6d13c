package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.SystemNotificationResponse;
import com.ixravel.logic.model.SystemNotification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemNotificationResponseParser {

    public static SystemNotificationResponse parse(JSONObject packet){
        SystemNotificationResponse systemNotificationResponse = new SystemNotificationResponse();

        // hasMore passes false as its default, and the timestamp and total size pass 0.
        systemNotificationResponse.setHasMore(SafeJson.optBoolean(packet,"hasMore",false));
        systemNotificationResponse.setLastTimestamp(SafeJson.optLong2(packet,"lastTimestamp",0));
        systemNotificationResponse.setTotalSize(SafeJson.optInt2(packet,"totalSize",0));

        List<SystemNotification> systemNotificationList = new ArrayList<>();
        JSONArray array = SafeJson.optJsonArray(packet,"systemNotices");
        // Elements are parsed in array order, so the list keeps the order the packet gives.
        for(int i = 0; i < array.length(); i++){
            JSONObject pkt = SafeJson.optJsonObject(array,i);
            SystemNotification systemNotification = SystemNotificationParser.parse(pkt);
            systemNotificationList.add(systemNotification);
        }

        systemNotificationResponse.setSystemNotices(systemNotificationList);
        // code passes 0 as its default.
        systemNotificationResponse.setCode(SafeJson.optInt2(packet,"code",0));
        systemNotificationResponse.setMessage(SafeJson.optStringOrEmpty(packet,"message"));

        return systemNotificationResponse;
    }

}
