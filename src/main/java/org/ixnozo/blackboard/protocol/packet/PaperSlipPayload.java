/*
 * Packet body carrying a message view addressed to one participant, named by participantId, along
 * with the slip's own id.
 */
package org.ixnozo.blackboard.protocol.packet;

import org.ixnozo.blackboard.protocol.model.MessageView;

public class PaperSlipPayload extends BlackboardPayload {

    private String id;

    private MessageView messageView;

    private String participantId;

    public PaperSlipPayload() {
        // Same text as PayloadTypes.PAPERSLIP, which has no hyphen unlike the multi-word types;
        // keep the two in step.
        setType("paperslip");
    }

    public String getId() {
        return (id);
    }

    public MessageView getMessageView() {
        return (messageView);
    }

    public String getParticipantId() {
        return (participantId);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessageView(MessageView messageView) {
        this.messageView = messageView;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }
}
