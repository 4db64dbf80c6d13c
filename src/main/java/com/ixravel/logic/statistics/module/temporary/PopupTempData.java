package com.ixravel.logic.statistics.module.temporary;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.module.TempData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start-up popup a click came from: its id.
 * Registers itself in its TempData slot, so click statistics carry it.
 */
public class PopupTempData implements TempObject {

    private final String popupId;

    public PopupTempData(String popupId) {
        this.popupId = popupId;
    }

    /** The non-empty fields as a JSON string; null when there are none. */
    public static String parse(PopupTempData data) {
        JSONObject json = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(data.popupId)) {
                json.put("popupId", data.popupId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.length() > 0 ? json.toString() : null;
    }

    @Override
    public void setObject() {
        TempData.setPopupTempData(this);
    }

    @Override
    public void clearObject() {
        TempData.setPopupTempData(null);
    }

    @Override
    public String getComponentName() {
        return TempData.COMPONENT_NAME_POPUP_TEMP_DATA;
    }
}
