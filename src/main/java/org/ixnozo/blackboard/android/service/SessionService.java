package org.ixnozo.blackboard.android.service;

/**
 * Service of the login session kept on the device. Registered in MainApplication; its operations are added as the screens that
 * call them come into the build.
 */
public interface SessionService {
}
