package org.ixnozo.blackboard.android.service;

/**
 * Service of paper slips (private notes between teachers and parents). Registered in MainApplication; its operations are added as the screens that
 * call them come into the build.
 */
public interface SlipService {
}
