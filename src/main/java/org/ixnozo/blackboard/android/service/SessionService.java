package org.ixnozo.blackboard.android.service;

import org.ixnozo.blackboard.android.model.Session;

/**
 * The login session kept on the device. Registered in MainApplication.
 */
public interface SessionService {

    /** The stored session, or null when nobody has logged in on this device. */
    Session getSession();
}
