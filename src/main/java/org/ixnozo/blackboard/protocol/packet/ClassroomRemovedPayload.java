/*
 * Packet body telling that a classroom was removed; it carries only that classroom, and the
 * constructor fixes the type to the text of PayloadTypes.CLASSROOM_REMOVED.
 */
package org.ixnozo.blackboard.protocol.packet;

import org.ixnozo.blackboard.protocol.model.ClassroomView;

public class ClassroomRemovedPayload extends BlackboardPayload {

    private ClassroomView classroom;

    public ClassroomRemovedPayload() {
        setType("classroom-removed");
    }

    public ClassroomView getClassroom() {
        return (classroom);
    }

    public void setClassroom(ClassroomView classroom) {
        this.classroom = classroom;
    }
}
