package com.ixravel.logic.statistics.module.temporary;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.module.TempData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push message a click came from: message id, push id and the push and socket message types.
 * Registers itself in its TempData slot, so click statistics carry it.
 */
public class PushTempData implements TempObject {

    private final String id;
    private final String pushId;
    private final String msgType;
    private final String socketType;

    public PushTempData(String id, String pushId, String msgType, String socketType) {
        this.id = id;
        this.pushId = pushId;
        this.msgType = msgType;
        this.socketType = socketType;
    }

    /** The non-empty fields as a JSON string; null when there are none. */
    public static String parse(PushTempData data) {
        JSONObject json = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(data.id)) {
                json.put("id", data.id);
            }
            if (StringUtils.isNotEmpty(data.pushId)) {
                json.put("pushId", data.pushId);
            }
            if (StringUtils.isNotEmpty(data.msgType)) {
                json.put("msgType", data.msgType);
            }
            if (StringUtils.isNotEmpty(data.socketType)) {
                json.put("socketType", data.socketType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.length() > 0 ? json.toString() : null;
    }

    @Override
    public void setObject() {
        TempData.setPushTempData(this);
    }

    @Override
    public void clearObject() {
        TempData.setPushTempData(null);
    }

    @Override
    public String getComponentName() {
        return TempData.COMPONENT_NAME_PUSH_TEMP_DATA;
    }
}
