package com.ixravel.logic.statistics.module.temporary;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.module.TempData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The banner a click came from: its id.
 * Registers itself in its TempData slot, so click statistics carry it.
 */
public class BannerTempData implements TempObject {

    private final String bannerId;

    public BannerTempData(String bannerId) {
        this.bannerId = bannerId;
    }

    /** The non-empty fields as a JSON string; null when there are none. */
    public static String parse(BannerTempData data) {
        JSONObject json = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(data.bannerId)) {
                json.put("bannerId", data.bannerId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.length() > 0 ? json.toString() : null;
    }

    @Override
    public void setObject() {
        TempData.setBannerTempData(this);
    }

    @Override
    public void clearObject() {
        TempData.setBannerTempData(null);
    }

    @Override
    public String getComponentName() {
        return TempData.COMPONENT_NAME_BANNER_DATA;
    }
}
