package com.ixravel.logic.http.response;

import com.ixravel.core.response.HttpResponseData;

import java.util.List;

/**
 * The options a user chose in a vote (one key, or several for a multiple choice).
 */
public class UserVoteOptionResponse extends HttpResponseData {

    private String userId = "";
    private String optionKey = "";
    private List<String> optionKeys;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOptionKey() {
        return optionKey;
    }

    public void setOptionKey(String optionKey) {
        this.optionKey = optionKey;
    }

    public List<String> getOptionKeys() {
        return optionKeys;
    }

    public void setOptionKeys(List<String> optionKeys) {
        this.optionKeys = optionKeys;
    }
}
