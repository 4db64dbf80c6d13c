/*
 * A message content that holds two lists of UsersItem, one for those who have not joined and one
 * for those who have joined. parse builds both lists from the "unJoin" and "joined" JSON arrays,
 * delegating each element to UsersItem.parse.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.SafeJson;
import com.ixravel.logic.http.response.MessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserJoinView extends MessageContent {
    private List<UsersItem> unJoin;
    private List<UsersItem> joined;

    /**
     * Both lists are new ArrayLists, so they are set even when an array is empty. Elements keep
     * the array order and are added without any null filtering, unlike the catalog parsing in
     * TestPaper.
     */
    public static UserJoinView parse(JSONObject object) {
        UserJoinView opt = new UserJoinView();
        List<UsersItem> unJoin = new ArrayList<>();
        JSONArray unJoinArray = SafeJson.optJsonArray(object, "unJoin");
        for (int i = 0; i < unJoinArray.length(); i++) {
            unJoin.add(UsersItem.parse(SafeJson.optJsonObject(unJoinArray, i)));
        }
        opt.setUnJoin(unJoin);
        List<UsersItem> joined = new ArrayList<>();
        JSONArray joinedArray = SafeJson.optJsonArray(object, "joined");
        for (int i = 0; i < joinedArray.length(); i++) {
            joined.add(UsersItem.parse(SafeJson.optJsonObject(joinedArray, i)));
        }
        opt.setJoined(joined);
        return opt;
    }

    public List<UsersItem> getUnJoin() {
        return unJoin;
    }

    public void setUnJoin(List<UsersItem> unJoin) {
        this.unJoin = unJoin;
    }

    public List<UsersItem> getJoined() {
        return joined;
    }

    public void setJoined(List<UsersItem> joined) {
        this.joined = joined;
    }
}
