/*
 * Holds two lists of user ids, handsUpList and forbiddenWhiteList, each parsed from a JSON array
 * of integers.
 */
package com.ixravel.logic.model.liveclass;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.packet.parser.ListParser;

import java.util.List;

import org.json.JSONObject;

public class LiveStatusList {

    private List<Integer> handsUpList;
    private List<Integer> forbiddenWhiteList;

    public List<Integer> getHandsUpList() {
        return handsUpList;
    }

    public void setHandsUpList(List<Integer> handsUpList) {
        this.handsUpList = handsUpList;
    }

    public List<Integer> getForbiddenWhiteList() {
        return forbiddenWhiteList;
    }

    public void setForbiddenWhiteList(List<Integer> forbiddenWhiteList) {
        this.forbiddenWhiteList = forbiddenWhiteList;
    }

    /**
     * Sets a list only when its key is present. A missing key leaves that field null rather than
     * an empty list, so callers must check for null before they iterate.
     */
    public static LiveStatusList parse(JSONObject jsonObject) {
        LiveStatusList list = new LiveStatusList();

        if (SafeJson.hasKey(jsonObject, "handsUpList")) {
            list.setHandsUpList(ListParser.parseIntegerList(SafeJson.optJsonArray(jsonObject, "handsUpList")));
        }

        if (SafeJson.hasKey(jsonObject, "forbiddenWhiteList")) {
            list.setForbiddenWhiteList(ListParser.parseIntegerList(SafeJson.optJsonArray(jsonObject, "forbiddenWhiteList")));
        }

        return list;
    }
}
