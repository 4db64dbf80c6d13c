package org.ixnozo.blackboard.android.service.support;

import org.ixnozo.blackboard.android.service.UserService;

/**
 * The UserService that MainApplication registers as a singleton.
 */
public class DefaultUserService implements UserService {
}
