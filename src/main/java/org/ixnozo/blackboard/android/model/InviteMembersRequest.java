/*
 * Serializable request body carrying the classroom ids and user ids for an invitation. Both lists
 * start null and are stored exactly as passed.
 */
package org.ixnozo.blackboard.android.model;

import java.io.Serializable;
import java.util.List;

public class InviteMembersRequest implements Serializable {
    private List<String> classroomIds;
    private List<String> users;

    public List<String> getClassroomIds() {
        return classroomIds;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setClassroomIds(List<String> classroomIds) {
        this.classroomIds = classroomIds;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }
}
