package com.ixravel.logic.statistics.module.temporary;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.module.TempData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The operation card a click came from: its grade and subject.
 * Registers itself in its TempData slot, so click statistics carry it.
 */
public class OperationCardTempData implements TempObject {

    private final String grade;
    private final String subject;

    public OperationCardTempData(String grade, String subject) {
        this.grade = grade;
        this.subject = subject;
    }

    /** The non-empty fields as a JSON string; null when there are none. */
    public static String parse(OperationCardTempData data) {
        JSONObject json = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(data.grade)) {
                json.put("grade", data.grade);
            }
            if (StringUtils.isNotEmpty(data.subject)) {
                json.put("subject", data.subject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.length() > 0 ? json.toString() : null;
    }

    @Override
    public void setObject() {
        TempData.setOperationCardTempData(this);
    }

    @Override
    public void clearObject() {
        TempData.setOperationCardTempData(null);
    }

    @Override
    public String getComponentName() {
        return TempData.COMPONENT_NAME_OPERATION_TEMP_DATA;
    }
}
