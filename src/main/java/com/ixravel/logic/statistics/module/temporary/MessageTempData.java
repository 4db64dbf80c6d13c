package com.ixravel.logic.statistics.module.temporary;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.module.TempData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message card a click came from: message id and category number.
 * Registers itself in its TempData slot, so click statistics carry it.
 */
public class MessageTempData implements TempObject {

    private final String messageId;
    private final int category;

    public MessageTempData(String messageId, int category) {
        this.messageId = messageId;
        this.category = category;
    }

    /** The non-empty fields as a JSON string; null when there are none. */
    public static String parse(MessageTempData data) {
        JSONObject json = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(data.messageId)) {
                json.put("messageId", data.messageId);
            }
            json.put("category", data.category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.length() > 0 ? json.toString() : null;
    }

    @Override
    public void setObject() {
        TempData.setMessageTempData(this);
    }

    @Override
    public void clearObject() {
        TempData.setMessageTempData(null);
    }

    @Override
    public String getComponentName() {
        return TempData.COMPONENT_NAME_MESSAGE_TEMP_DATA;
    }
}
