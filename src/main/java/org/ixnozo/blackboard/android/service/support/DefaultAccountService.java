package org.ixnozo.blackboard.android.service.support;

import org.ixnozo.blackboard.android.service.AccountService;

/**
 * The AccountService that MainApplication registers as a singleton.
 */
public class DefaultAccountService implements AccountService {
}
