/*
 * Packet body carrying a message view posted as an opinion under a topic, with its own id and the
 * id of that topic.
 */
package org.ixnozo.blackboard.protocol.packet;

import org.ixnozo.blackboard.protocol.model.MessageView;

public class OpinionPayload extends BlackboardPayload {

    private String id;

    private MessageView messageView;

    private String topicId;

    public OpinionPayload() {
        // Same text as PayloadTypes.OPINION; both must change together.
        setType("opinion");
    }

    public String getId() {
        return (id);
    }

    public MessageView getMessageView() {
        return (messageView);
    }

    public String getTopicId() {
        return (topicId);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessageView(MessageView messageView) {
        this.messageView = messageView;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
