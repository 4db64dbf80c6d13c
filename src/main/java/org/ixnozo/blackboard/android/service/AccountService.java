package org.ixnozo.blackboard.android.service;

/**
 * Service of the signed-in account: log in, log out, password. Registered in MainApplication; its operations are added as the screens that
 * call them come into the build.
 */
public interface AccountService {
}
