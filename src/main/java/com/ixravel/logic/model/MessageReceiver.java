package com.ixravel.logic.model;

import java.io.Serializable;
import java.util.List;

/**
 * Who in one class gets a message: the whole class, its usual members plus the listed teachers
 * (additions), or only the listed users. Sent as JSON through Gson.
 */
public class MessageReceiver implements Serializable {

    /** How the receivers of a class are chosen. */
    public enum Type {
        /** Every member of the class. */
        CLASSROOM,
        /** The speakable and common members, plus the users in additions. */
        NORMAL,
        /** Only the users in receiverIds. */
        OPTIONAL
    }

    private String classroomId;
    private Type type;
    private List<String> receiverIds;
    private List<String> additions;

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public List<String> getReceiverIds() {
        return receiverIds;
    }

    public void setReceiverIds(List<String> receiverIds) {
        this.receiverIds = receiverIds;
    }

    public List<String> getAdditions() {
        return additions;
    }

    public void setAdditions(List<String> additions) {
        this.additions = additions;
    }
}
