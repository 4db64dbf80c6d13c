package org.ixnozo.blackboard.android.service;

import java.util.List;

import org.ixnozo.blackboard.android.model.User;
import org.ixnozo.blackboard.protocol.model.UserView;

/**
 * The user's contacts: the people paper slips can be sent to. Registered in MainApplication.
 */
public interface ContactService {

    List<UserView> getContacts();

    /** The users the user can send messages to. */
    List<User> getContactUsers();

    /** The contacts that can still be invited into the class. */
    List<User> getInvitableContacts(String classroomId);
}
