/*
 * Packet body for a request to join a classroom, carrying the classroom, the requesting user and
 * their verification text.
 */
package org.ixnozo.blackboard.protocol.packet;

import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.model.UserView;

public class ApplyJoinClassroomPayload extends BlackboardPayload {

    private ClassroomView classroom;

    private UserView proposer;

    private String verifyMessage;

    public ApplyJoinClassroomPayload() {
        // The type string equals PayloadTypes.APPLY_JOIN_CLASSROOM but is written out; change both
        // together, or receivers matching on the constant will miss it.
        setType("apply-join");
    }

    public ClassroomView getClassroom() {
        return (classroom);
    }

    public UserView getProposer() {
        return (proposer);
    }

    public String getVerifyMessage() {
        return (verifyMessage);
    }

    public void setClassroom(ClassroomView classroom) {
        this.classroom = classroom;
    }

    public void setProposer(UserView proposer) {
        this.proposer = proposer;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }
}
