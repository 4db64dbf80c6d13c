package org.ixnozo.blackboard.android.service;

/**
 * Service of the user's contacts. Registered in MainApplication; its operations are added as the screens that
 * call them come into the build.
 */
public interface ContactService {
}
