/*
 * Answer holding one topic id, read-only, with neither a setter nor a constructor that fills it.
 */
package welvevio.notifier.protocol.rest.response;

public class TopicAddResponse {

    private String topicId;

    public String getTopicId() {
        return topicId;
    }
}
