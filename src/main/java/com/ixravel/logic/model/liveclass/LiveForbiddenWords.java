/*
 * Records one user's mute state, built from a JSON object that holds the keys forbiddenWord and
 * userId.
 */
package com.ixravel.logic.model.liveclass;

import com.ixravel.commons.SafeJson;
import com.ixravel.commons.StringUtils;

import org.json.JSONObject;

public class LiveForbiddenWords {

    private boolean forbiddenWord; //禁言状态
    private String userId; //用户id

    public boolean isForbiddenWord() {
        return forbiddenWord;
    }

    public void setForbiddenWord(boolean forbiddenWord) {
        this.forbiddenWord = forbiddenWord;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Compares only userId, so two entries for the same user are equal even when their mute flags
     * differ. List methods such as contains or remove therefore find a user whatever that user's
     * state.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof LiveForbiddenWords)){
            return false;
        }
        return StringUtils.equalsNullSafe(this.userId,((LiveForbiddenWords)obj).userId);
    }

    /**
     * Builds the entry from a single JSON object and reads each key through SafeJson.
     */
    public static LiveForbiddenWords parse(JSONObject userInfo) {
        LiveForbiddenWords liveForbiddenWords = new LiveForbiddenWords();
        liveForbiddenWords.setForbiddenWord(SafeJson.optBoolean(userInfo,"forbiddenWord"));
        liveForbiddenWords.setUserId(SafeJson.optStringOrEmpty(userInfo,"userId"));

        return liveForbiddenWords;
    }
}
