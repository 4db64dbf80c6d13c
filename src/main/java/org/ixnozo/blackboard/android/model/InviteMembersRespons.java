/*
 * Response holding the invited members and the classrooms involved. Both lists start empty rather
 * than null, so callers can iterate before any setter runs. The setters replace a list with the
 * one given, even if it is null.
 */
package org.ixnozo.blackboard.android.model;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.protocol.response.Response;

public class InviteMembersRespons implements Response {

    private List<User> memberList = new ArrayList<>();
    private List<Classroom> classroomList = new ArrayList<>();

    public List<Classroom> getClassroomList() {
        return classroomList;
    }

    public List<User> getMemberList() {
        return memberList;
    }

    public void setClassroomList(List<Classroom> classroomList) {
        this.classroomList = classroomList;
    }

    public void setMemberList(List<User> memberList) {
        this.memberList = memberList;
    }
}
