/*
 * Groups topic data under one topic id: messages, ids, names, labels and a count. Each factory
 * fills a single list, and filterMessages returns the messages only to a caller asking about the
 * same topic.
 */
package com.ixravel.logic.present;

import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.topic.TopicMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicMessageBatch {
   private List<TopicMessage>messages;
   private List<String>ids;
   private List<String>names;
   private List<String>labels;
    private int count=0;
    /**
     * Decides in filterMessages whether the messages are returned.
     */
    private String topicId;

    /**
     * Every list starts empty and count starts at 0.
     */
    public TopicMessageBatch(String topicId){
        this.messages = new ArrayList<>();
        this.ids = new ArrayList<>();
        this.names = new ArrayList<>();
        this.labels = new ArrayList<>();
        this.count = 0;
        this.topicId = topicId;
    }
    public static TopicMessageBatch ofMessage(String topicId, TopicMessage message) {
        TopicMessageBatch value = new TopicMessageBatch(topicId);
        value.topicId = topicId;
        value.messages.add(message);
        return value;
    }
    public static TopicMessageBatch ofName(String topicId, String name) {
        TopicMessageBatch value = new TopicMessageBatch(topicId);
        value.topicId = topicId;
        value.names.add(name);
        return value;
    }
    public static TopicMessageBatch ofLabel(String topicId, String label) {
        TopicMessageBatch value = new TopicMessageBatch(topicId);
        value.topicId = topicId;
        value.labels.add(label);
        return value;
    }
    /**
     * Stores the given list without copying it, so the batch shares the caller's list.
     */
    public static TopicMessageBatch ofIds(String topicId, List<String>ids) {
        TopicMessageBatch value = new TopicMessageBatch(topicId);
        value.topicId = topicId;
        value.ids =ids;
        return value;
    }
    /**
     * Count is stored as given and is not derived from messages.size().
     */
    public static TopicMessageBatch ofMessages(String topicId, List<TopicMessage> messages, int count) {
        TopicMessageBatch value = new TopicMessageBatch(topicId);
        value.topicId = topicId;
        value.messages = messages;
        value. count = count;
        return value;
    }
    public int getCount(){
        return count;
    }
    public void setMessages(List<TopicMessage> messages) {
        this.messages = messages;
    }
    public List<TopicMessage> getMessages(){
        return messages;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public List<String>getIds() { return  ids;}

    public List<String> getNames() {
        return this. names;
    }

    public List<String> getLabels() {
        return labels;
    }

    /**
     * Returns the live messages list when the ids match, otherwise an immutable empty list. For
     * example, a batch for topic "t1" asked for "t2" yields the empty list.
     */
    public List<TopicMessage> filterMessages(String id) {
        return StringUtils.equalsNullSafe(topicId, id) ? messages : Collections.emptyList();
    }

}
