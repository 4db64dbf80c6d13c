/*
 * Holds only the list of user ids, kept by reference without copying or checks; it stays null
 * until setParticipantIds is called.
 */
package com.ixravel.logic.http.request.privatechat;

import com.ixravel.logic.http.request.AbstractRequest;

import java.util.List;

/**
 * Removes the private chats with the listed users.
 */
public class RemovePrivateChatConversationRequest extends AbstractRequest {

    private List<String> participantIds;

    public List<String> getParticipantIds() {
        return participantIds;
    }

    public void setParticipantIds(List<String> participantIds) {
        this.participantIds = participantIds;
    }
}
