package com.ixravel.logic.statistics.module.temporary;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.module.TempData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The honorary dialog button followed: its link.
 * Registers itself in its TempData slot, so click statistics carry it.
 */
public class HonoraryTempData implements TempObject {

    private final String link;

    public HonoraryTempData(String link) {
        this.link = link;
    }

    /** The non-empty fields as a JSON string; null when there are none. */
    public static String parse(HonoraryTempData data) {
        JSONObject json = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(data.link)) {
                json.put("link", data.link);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.length() > 0 ? json.toString() : null;
    }

    @Override
    public void setObject() {
        TempData.setHonoraryTempData(this);
    }

    @Override
    public void clearObject() {
        TempData.setHonoraryTempData(null);
    }

    @Override
    public String getComponentName() {
        return TempData.COMPONENT_NAME_HONORARY_TEMP_DATA;
    }
}
