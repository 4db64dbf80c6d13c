package org.ixnozo.blackboard.android.service;

/**
 * Service of notices pushed to the user. Registered in MainApplication; its operations are added as the screens that
 * call them come into the build.
 */
public interface NoticeService {
}
