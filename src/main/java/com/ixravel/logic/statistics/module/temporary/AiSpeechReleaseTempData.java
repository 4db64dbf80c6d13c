package com.ixravel.logic.statistics.module.temporary;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.module.TempData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AI speech homework being published: template id and text id.
 * Registers itself in its TempData slot, so click statistics carry it.
 */
public class AiSpeechReleaseTempData implements TempObject {

    private final String templateId;
    private final String hanlinId;

    public AiSpeechReleaseTempData(String templateId, String hanlinId) {
        this.templateId = templateId;
        this.hanlinId = hanlinId;
    }

    /** The non-empty fields as a JSON string; null when there are none. */
    public static String parse(AiSpeechReleaseTempData data) {
        JSONObject json = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(data.templateId)) {
                json.put("templateId", data.templateId);
            }
            if (StringUtils.isNotEmpty(data.hanlinId)) {
                json.put("hanlinId", data.hanlinId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.length() > 0 ? json.toString() : null;
    }

    @Override
    public void setObject() {
        TempData.setAiSpeechReleaseTempData(this);
    }

    @Override
    public void clearObject() {
        TempData.setAiSpeechReleaseTempData(null);
    }

    @Override
    public String getComponentName() {
        return TempData.COMPONENT_NAME_AI_SPEECH_RELEASE;
    }
}
