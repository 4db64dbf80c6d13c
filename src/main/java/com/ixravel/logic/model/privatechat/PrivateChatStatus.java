/*
 * Says who answers a private chat, AI or HUMAN; get matches names ignoring case and falls back to
 * AI when nothing matches.
 */
package com.ixravel.logic.model.privatechat;

import com.ixravel.commons.StringUtils;

public enum PrivateChatStatus {
    AI,
    HUMAN;

    public static PrivateChatStatus get(String status) {
        for (PrivateChatStatus chattingStatus : PrivateChatStatus.values()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(chattingStatus.name(), status)) {
                return chattingStatus;
            }
        }
        return PrivateChatStatus.AI;
    }
}
