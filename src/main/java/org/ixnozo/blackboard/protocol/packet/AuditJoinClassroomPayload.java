/*
 * Packet body answering a join request: the classroom, the requesting user and whether the request
 * was agreed.
 */
package org.ixnozo.blackboard.protocol.packet;

import org.ixnozo.blackboard.protocol.model.ClassroomView;
import org.ixnozo.blackboard.protocol.model.UserView;

public class AuditJoinClassroomPayload extends BlackboardPayload {

    /**
     * Primitive, so it reads false until setAgree is called.
     */
    private boolean agree;

    private ClassroomView classroom;

    private UserView proposer;

    public AuditJoinClassroomPayload() {
        // Matches PayloadTypes.AUDI_JOIN_CLASSROOM; keep the two literals equal.
        setType("audit-join");
    }

    public ClassroomView getClassroom() {
        return (classroom);
    }

    public UserView getProposer() {
        return (proposer);
    }

    public boolean isAgree() {
        return (agree);
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }

    public void setClassroom(ClassroomView classroom) {
        this.classroom = classroom;
    }

    public void setProposer(UserView proposer) {
        this.proposer = proposer;
    }
}
