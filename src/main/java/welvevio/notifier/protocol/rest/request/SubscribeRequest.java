/*
 * Request body naming a topic and a set of subscriber ids; the set holds no duplicate ids, and the
 * setter keeps the caller's set itself, not a copy.
 */
package welvevio.notifier.protocol.rest.request;

import java.util.Set;

public class SubscribeRequest  {

    private String topicId;
    private Set<String> subscribers;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public Set<String> getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(Set<String> subscribers) {
        this.subscribers = subscribers;
    }

}
