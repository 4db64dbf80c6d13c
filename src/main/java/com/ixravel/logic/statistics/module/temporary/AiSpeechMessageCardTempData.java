package com.ixravel.logic.statistics.module.temporary;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.statistics.module.TempData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AI speech card a click came from: book id and article id.
 * Registers itself in its TempData slot, so click statistics carry it.
 */
public class AiSpeechMessageCardTempData implements TempObject {

    private final String bookId;
    private final String articleId;

    public AiSpeechMessageCardTempData(String bookId, String articleId) {
        this.bookId = bookId;
        this.articleId = articleId;
    }

    /** The non-empty fields as a JSON string; null when there are none. */
    public static String parse(AiSpeechMessageCardTempData data) {
        JSONObject json = new JSONObject();
        try {
            if (StringUtils.isNotEmpty(data.bookId)) {
                json.put("bookId", data.bookId);
            }
            if (StringUtils.isNotEmpty(data.articleId)) {
                json.put("articleId", data.articleId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.length() > 0 ? json.toString() : null;
    }

    @Override
    public void setObject() {
        TempData.setAiSpeechMessageCardTempData(this);
    }

    @Override
    public void clearObject() {
        TempData.setAiSpeechMessageCardTempData(null);
    }

    @Override
    public String getComponentName() {
        return TempData.COMPONENT_NAME_AI_SPEECH_MESSAGE_CARD;
    }
}
