/*
 * Pairs a classroom id with the ids of receivers in that classroom, as a serializable value
 * holder.
 */
package com.ixravel.logic.model;

import java.io.Serializable;
import java.util.List;

public class ReceiversOfClassrooms implements Serializable {
    private List<String> receiverIds;

    private String classroomId;

    /**
     * Leaves both fields null until the setters are called.
     */
    public ReceiversOfClassrooms() {

    }

    /**
     * Stores the given list by reference rather than copying it.
     */
    public ReceiversOfClassrooms(List<String> receiverIds, String classroomId) {
        this.receiverIds = receiverIds;
        this.classroomId = classroomId;
    }

    public List<String> getReceiverIds() {
        return receiverIds;
    }

    public void setReceiverIds(List<String> receiverIds) {
        this.receiverIds = receiverIds;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public void setClassroomId(String classroomId) {
        this.classroomId = classroomId;
    }
}
