package com.ixravel.logic.http.packet.parser;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.model.SystemNotification;

import org.json.JSONObject;

public class SystemNotificationParser {

    public static SystemNotification parse(JSONObject packet){
        SystemNotification systemNotification = new SystemNotification();

        systemNotification.setId(SafeJson.optStringOrEmpty(packet,"id"));
        systemNotification.setUserId(SafeJson.optStringOrEmpty(packet,"userId"));
        systemNotification.setUrl(SafeJson.optStringOrEmpty(packet,"url"));
        systemNotification.setType(SafeJson.optStringOrEmpty(packet,"type"));
        systemNotification.setTitle(SafeJson.optStringOrEmpty(packet,"title"));
        systemNotification.setContent(SafeJson.optStringOrEmpty(packet,"content"));
        // createTime passes 0 as its default.
        systemNotification.setCreateTime(SafeJson.optLong2(packet,"createTime",0));

        return  systemNotification;
    }

}
