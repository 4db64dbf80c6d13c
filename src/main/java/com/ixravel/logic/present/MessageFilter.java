/*
 * Carries filter criteria for messages, such as flagged state, tags, ids, periods and an enabled
 * switch, and can narrow its messages to one classroom. Factories start from an empty id list and
 * fill a single field. filter copies the stored messages and removes entries whose classroom does
 * not match, routing each removal through applyRemoval with a Task.
 */
package com.ixravel.logic.present;

import com.ixravel.commons.StringUtils;
import com.ixravel.commons.Task;
import com.ixravel.logic.entity.PeriodsWithFilterCategory;
import com.ixravel.logic.model.Classroom;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MessageFilter {

    private Long id;
    private boolean flagged = false;
    private List<Message> messages = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    private List<String> ids = new ArrayList<>();
    /**
     * Default period selection uses the NEWS_WEEKLY category with no periods.
     */
    private PeriodsWithFilterCategory periods = new PeriodsWithFilterCategory(Message.Category.NEWS_WEEKLY, new ArrayList<>());
    private boolean enabled = false;

    public MessageFilter(List<String> ids) {
        if (ids != null) {
            // Copies the argument, so later changes to the caller's list do not reach the filter.
            // A null argument keeps the empty default.
            this.ids = new ArrayList<>(ids);
        }
    }

    public MessageFilter(boolean flagged, List<Message> messages, List<String> tags) {
        this.flagged = flagged;
        if (messages != null) this.messages = new ArrayList<>(messages);
        if (tags != null) this.tags = new ArrayList<>(tags);
    }

    public static MessageFilter ofMessage(Message message) {
        // Every factory below goes through the id constructor with an empty list, so ids is always
        // a fresh empty ArrayList for them.
        MessageFilter result = new MessageFilter(Collections.emptyList());
        result.messages.add(message);
        return result;
    }

    public static MessageFilter ofTags(List<String> tags) {
        MessageFilter result = new MessageFilter(Collections.emptyList());
        if (tags != null) result.tags = new ArrayList<>(tags);
        return result;
    }

    public static MessageFilter ofMessages(List<Message> messages) {
        MessageFilter filter = new MessageFilter(Collections.emptyList());
        if (messages != null) filter.messages = new ArrayList<>(messages);
        return filter;
    }

    public static MessageFilter ofPeriods(PeriodsWithFilterCategory periods) {
        MessageFilter filter = new MessageFilter(Collections.emptyList());
        // Unlike the list setters, this stores the given object as-is and may set it to null.
        filter.periods = periods;
        return filter;
    }

    public List<Message> filter(String classroomId) {
        // With no classroom id the stored list itself is returned, not a copy, so changes by the
        // caller alter this filter.
        if (StringUtils.isEmpty(classroomId)) return messages;
        // Works on a copy so removals leave the stored messages untouched.
        ArrayList<Message> remainedMessages = new ArrayList<>(messages);
        for (Iterator iterator = remainedMessages.iterator(); iterator.hasNext(); ) {
            Message message = (Message) iterator.next();
            switch (message.getCategory()) {
                // A topic message with a null topic skips the check and is always kept; the same
                // holds for an activity message with a null activity.
                case TOPIC_MESSAGE: {
                    if (message.getTopic() != null) {
                        applyRemoval(classroomId, message.getClassroom(), () -> iterator.remove());
                    }
                }
                break;
                case ACTIVITY: {
                    if (message.getActivity() != null) {
                        applyRemoval(classroomId, message.getClassroom(), IteratorRemover.of(iterator));
                    }
                }
                break;
                default: {
                    applyRemoval(classroomId, message.getClassroom(), IteratorRemoveTask.of(iterator));
                }
                break;
            }
        }
        return remainedMessages;
    }

    /**
     * Runs the task when the classroom is null or its id differs from classroomId. For example,
     * with classroomId "a", a message in classroom "b" or with no classroom is removed, and one in
     * "a" is kept.
     */
    private void applyRemoval(String classroomId, Classroom classroom, Task task) {
        if (classroom != null) {
            if (!StringUtils.equalsNullSafe(classroom.getId(), classroomId)) {
                task.execute();
            }
        } else {
            task.execute();
        }
    }

    public PeriodsWithFilterCategory getPeriods() {
        return this.periods;
    }

    public void setMessages(List<Message> messages) {
        // A null argument is ignored and keeps the previous list; otherwise a copy is stored.
        if (messages != null) this.messages = new ArrayList<>(messages);
    }

    public List<Message> getMessages() {
        return this.messages;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getIds() {
        return ids;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
