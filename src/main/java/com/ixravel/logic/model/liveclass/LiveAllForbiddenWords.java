/*
 * Carries a room-wide mute value as a raw string alongside a list of per-user mute entries, and
 * its nested enum turns such strings into a status constant.
 */
package com.ixravel.logic.model.liveclass;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveAllForbiddenWords {

    private String all;
    private ArrayList<LiveForbiddenWords> users;

    public ArrayList<LiveForbiddenWords> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<LiveForbiddenWords> users) {
        this.users = users;
    }

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    /**
     * Each constant wraps the exact string that from matches against.
     */
    public enum AllForbiddenWordsStatus implements Serializable {

        EMPTY(""),
        CANCEL("cancel"),//取消禁言
        FORBIDDEN("forbidden");//禁言

        private String typeName;

        AllForbiddenWordsStatus(String s) {
            this.typeName = s;
        }

        public String getTypeName() {
            return typeName;
        }

        /**
         * Returns the first constant whose typeName matches s. For example, "forbidden" gives
         * FORBIDDEN, "" gives EMPTY, and "mute" matches nothing and falls through to the default
         * below.
         */
        public static LiveAllForbiddenWords.AllForbiddenWordsStatus from(String s){
            //无匹配时，默认为取消禁言
            for (LiveAllForbiddenWords.AllForbiddenWordsStatus status : values()) {
                if(StringUtils.equalsNullSafe(s, status.typeName)){
                    return status;
                }
            }
            return CANCEL;
        }
    }
}
