package org.ixnozo.blackboard.android.service;

/**
 * Service of users' profiles. Registered in MainApplication; its operations are added as the screens that
 * call them come into the build.
 */
public interface UserService {
}
