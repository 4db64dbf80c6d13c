package org.ixnozo.blackboard.android.service;

/**
 * Service of classes and their members. Registered in MainApplication; its operations are added as the screens that
 * call them come into the build.
 */
public interface ClassService {
}
