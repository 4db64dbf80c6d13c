package org.ixnozo.blackboard.android.service.support;

import org.ixnozo.blackboard.android.service.SessionService;

/**
 * The SessionService that MainApplication registers as a singleton.
 */
public class DefaultSessionService implements SessionService {
}
