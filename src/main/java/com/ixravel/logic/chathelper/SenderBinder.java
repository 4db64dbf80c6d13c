/*
 * Attaches User objects to sender-aware items by matching each item's sender id against the ids of
 * the given users.
 */
package com.ixravel.logic.chathelper;

import com.ixravel.CommonUtils;
import com.ixravel.commons.SenderAware;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.User;

import java.util.List;

public class SenderBinder {

    /**
     * Returns true if at least one item got a sender; null or empty input yields false, and items
     * with an empty or unmatched sender id are left unchanged.
     */
    public static <T extends SenderAware> boolean bindSenders(List<T> members, List<User> users) {
        boolean result = false;
        if (members != null && !members.isEmpty()) {
            for (T member : members) {
                if (StringUtils.isNotEmpty(member.getSenderId())) {
                    User user = CommonUtils.findFirstMatch(users, member.getSenderId(), User::getId);
                    if (user != null) {
                        member.setSender(user);
                        result = true;
                    }
                }
            }
        }
        return result;
    }


}
