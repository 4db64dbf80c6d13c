/*
 * EventPayload pairing a topic and a member under an event name, with a flag for discussion
 * topics. marshall passes the whole object to the shared JSON marshaller. It has the same fields
 * as SubscribeEvent.
 */
package welvevio.notifier.protocol.packet.payload.extension;

import welvevio.marshaller.WelvevioMarshaller;
import welvevio.notifier.protocol.model.Device;
import welvevio.notifier.protocol.packet.payload.EventPayload;

public class UnSubscribeEvent implements EventPayload {

    private String event;
    /**
     * The id of the topic being left.
     */
    private String topicId;
    /**
     * The id of the member leaving the topic.
     */
    private String memberId;
    /**
     * false by default, so a topic is not a discussion unless setDiscussion(true) is called.
     */
    private boolean discussion;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public boolean isDiscussion() {
        return discussion;
    }

    public void setDiscussion(boolean discussion) {
        this.discussion = discussion;
    }

    @Override
    public String marshall() {
        return WelvevioMarshaller.JSON.stringify(this);
    }

}
