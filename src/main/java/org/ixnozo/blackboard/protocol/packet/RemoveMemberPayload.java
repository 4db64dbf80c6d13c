/*
 * Packet body naming a classroom and the member taken out of it; the constructor stamps the type
 * with the same text as PayloadTypes.REMOVE_MEMBER_FROM_CLASSROOM.
 */
package org.ixnozo.blackboard.protocol.packet;

import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.model.UserView;

public class RemoveMemberPayload extends BlackboardPayload {

    private ClassroomView classroom;

    private UserView member;

    public RemoveMemberPayload() {
        setType("remove-member");
    }

    public ClassroomView getClassroom() {
        return (classroom);
    }

    public UserView getMember() {
        return (member);
    }

    public void setClassroom(ClassroomView classroom) {
        this.classroom = classroom;
    }

    public void setMember(UserView member) {
        this.member = member;
    }
}
