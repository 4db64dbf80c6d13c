package org.ixnozo.blackboard.android.service.support;

import org.ixnozo.blackboard.android.service.ClassService;

/**
 * The ClassService that MainApplication registers as a singleton.
 */
public class DefaultClassService implements ClassService {
}
