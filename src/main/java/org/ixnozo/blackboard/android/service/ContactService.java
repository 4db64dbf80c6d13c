package org.ixnozo.blackboard.android.service;

import java.util.List;

import org.ixnozo.blackboard.protocol.model.UserView;

/**
 * The user's contacts: the people paper slips can be sent to. Registered in MainApplication.
 */
public interface ContactService {

    List<UserView> getContacts();
}
