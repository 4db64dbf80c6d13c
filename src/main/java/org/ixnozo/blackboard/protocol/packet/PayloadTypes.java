/*
 * Type strings that the payload constructors stamp on each packet; interface fields are implicitly
 * public static final constants.
 */
package org.ixnozo.blackboard.protocol.packet;

public interface PayloadTypes {

    String APPLY_JOIN_CLASSROOM = "apply-join";

    String AUDI_JOIN_CLASSROOM = "audit-join";

    String CLASSROOM_REMOVED = "classroom-removed";
    
    String MESSAGE = "message";

    String OPINION = "opinion";

    String PAPERSLIP = "paperslip";

    String RECEIPT = "message-receipt";

    String REMOVE_MEMBER_FROM_CLASSROOM = "remove-member";
}
